/*
 * Shows one customer's details to a broker: head image, name, phone and a list of visit records
 * loaded from the server. From here the broker can set a remark name and, while OrderStatus is
 * "0", confirm a take-see order. Each server call fills the shared map, builds a request with
 * JsonJoint, runs it through AsyncHttpReq with a tag id, and shows a loading dialog. The Handler
 * routes the reply by that tag. Visit records take one more hop through AppJsonParse before they
 * reach the list adapter.
 */
package com.netease.sixteenhours.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.adapter.BrokerCustomerRecordAdapter;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.SettingDialog;
import com.netease.sixteenhours.entity.CustomerRecordList;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class BrokerCustomerDetailActivity extends BaseActivity{

	private RoundImageView customer_detail_head_img;
	private TextView customer_detail_user_name;
	private ImageView customer_detail_modify;
	private TextView customer_detail_user_phone;
	private ImageView customer_detail_take;
	private TextView customer_detail_take_text;
	private ListView customer_detail_record_list;
	/**
	 * The adapter is built on this same list instance, so later code always clears and refills it
	 * rather than replacing it; notifyDataSetChanged then redraws the rows.
	 */
	private List<CustomerRecordList> recordList = new ArrayList<CustomerRecordList>();
	private BrokerCustomerRecordAdapter brokerCustomerRecordAdapter;
	private AppJsonParse appJsonParse;
	/**
	 * These customer and order fields are copied from the launching Intent's extras in init and
	 * are not changed afterwards, except that the shown name can change on rename.
	 */
	private String GeneralUserPhone;
	private String GeneralHeadUrl;
	private String GeneralRealName;
	private String GeneralRemarkName;
	private String OrderStatus;
	private String BuildingID;
	/**
	 * The request constants are passed to AsyncHttpReq as tag ids and read back from the reply
	 * bundle as "tagId". RECORD_DATA_RESULT is the message what that the record parser posts.
	 */
	private static final int RECORD_MODIFI_NAME = 201;
	private static final int RECORD_MODIFI_NAME_RESULT = 202;
	private static final int RECORD_TO_SEE = 301;
	private static final int RECORD_TO_SEE_RESULT = 302;
	private static final int RECORD_DATA = 101;
	private static final int RECORD_DATA_RESULT = 102;
	/**
	 * Holds the name sent in the last rename request; after the server accepts it, the local chat
	 * record for this phone is renamed to it.
	 */
	private String reName;
	private String OrderID;
	private Dialog mDialog;
	private SettingDialog dialog;
	private String jsonReq;
	private AsyncHttpReq asyncHttpReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database manager is initialised here because the Handler later uses dbManage after a
		// successful rename.
		super.initDBManage();
		super.initUniversalImage(R.drawable.default_16img, R.drawable.default_16img, R.drawable.default_16img);
		super.setContentView(R.layout.customer_detail);
		init();
	}

	private void init() {
		// getExtras() must be non-null. OrderStatus and GeneralRemarkName must also be non-null,
		// because equals is called on them below.
		GeneralHeadUrl = getIntent().getExtras().getString("GeneralHeadUrl");
		GeneralRealName = getIntent().getExtras().getString("GeneralRealName");
		GeneralRemarkName = getIntent().getExtras().getString("GeneralRemarkName");
		GeneralUserPhone = getIntent().getExtras().getString("GeneralUserPhone");
		OrderStatus = getIntent().getExtras().getString("OrderStatus");
		BuildingID = getIntent().getExtras().getString("BuildingID");
		OrderID = getIntent().getExtras().getString("OrderID");

		getTitleViews();
		customer_detail_head_img = (RoundImageView)findViewById(R.id.customer_detail_head_img);
		customer_detail_user_name = (TextView)findViewById(R.id.customer_detail_user_name);
		customer_detail_modify = (ImageView)findViewById(R.id.customer_detail_modify);
		customer_detail_user_phone = (TextView)findViewById(R.id.customer_detail_user_phone);
		customer_detail_take = (ImageView)findViewById(R.id.customer_detail_take);
		customer_detail_take_text = (TextView)findViewById(R.id.customer_detail_take_text);
		customer_detail_record_list = (ListView)findViewById(R.id.customer_detail_record_list);

		// customer_detail_take gets its click listener only in the OrderStatus "0" branch below,
		// so the take-see dialog cannot open for other statuses.
		customer_detail_modify.setOnClickListener(this);

		brokerCustomerRecordAdapter = new BrokerCustomerRecordAdapter(this, recordList);
		customer_detail_record_list.setAdapter(brokerCustomerRecordAdapter);

		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.INVISIBLE);


		// The stored head path is appended to a fixed image host prefix.
		mImageLoader.displayImage("http://images.example:9527"+GeneralHeadUrl, customer_detail_head_img, options);

		// An empty remark name falls back to the real name.
		if(!GeneralRemarkName.equals("")){
			customer_detail_user_name.setText(GeneralRemarkName);
		}else{
			customer_detail_user_name.setText(GeneralRealName);
		}
		customer_detail_user_phone.setText(GeneralUserPhone);

		// The record request starts before the status branch runs; its reply arrives later on the
		// Handler.
		getCustomerRecord();

		// Status "0" masks seven phone digits. For example, "13800001111" has substring(2, 9) =
		// "8000011", and replace turns the number into "13*******11".
		if(OrderStatus.equals("0")){
			customer_detail_take.setOnClickListener(this);
			// The phone must have at least 9 characters, or substring throws
			// StringIndexOutOfBoundsException.
			String result = GeneralUserPhone.substring(2, 9);
			String text = GeneralUserPhone.replace(result, "*******");
			customer_detail_user_phone.setText(text);
			customer_detail_take_text.setVisibility(View.INVISIBLE);
			customer_detail_take.setVisibility(View.VISIBLE);
		}else{
			customer_detail_take.setVisibility(View.INVISIBLE);
			customer_detail_take_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageButton1 :
			finish();
			break;
		case R.id.customer_detail_modify :
			modifyCustomerName(customer_detail_user_name.getText().toString());
			break;
		case R.id.customer_detail_take :
			takeSee();
			break;
		}
	}

	/**
	 * 获取到访记录
	 */
	private void getCustomerRecord() {
		// This loading dialog is not cancelable; case 100 in the Handler closes it.
		LoadingDialog.createLoadingDialog(this, "正在获取数据,请稍后", false);
		map.put("GeneralUserPhone", GeneralUserPhone);
		map.put("BuildingID", BuildingID);
		jsonReq = JsonJoint.httpReqDataJoint("GetUserVisitRecord", map);
		asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
		asyncHttpReq.setTagId(RECORD_DATA);
		asyncHttpReq.execute("");
	}

	/**
	 * 修改客户姓名
	 */
	private void modifyCustomerName(String name){
		// Opens an edit dialog prefilled with the name currently shown. On confirm it sends a
		// RemarkName request to the server.
		final View view = getLayoutInflater().inflate(R.layout.alter_dialog_edittext, null);
		final EditText setting_show_message1  = (EditText)view.findViewById(R.id.setting_show_message);
		setting_show_message1.setText(name);
		Spannable spanText = setting_show_message1.getText();
		// Puts the cursor after the last character so the user can append or delete from the end.
		Selection.setSelection(spanText, spanText.length());
		dialog = new SettingDialog(this , view);	
		dialog.createSettingDialog(true, true);
		dialog.setOnSettingChinkListener(new SettingDialog.OnSettingChinkListener() {				
			@Override
			public void onChickButton1() {				
				// Only a fully empty string is rejected; whitespace-only names are sent as they
				// are.
				if(setting_show_message1.getText().toString().equals("")){
					ToastUtils.showToast("姓名不能为空!");
				}else{
					reName = setting_show_message1.getText().toString();
					LoadingDialog.createLoadingDialog(BrokerCustomerDetailActivity.this, "正在修改,请稍后", false);
					// The map is cleared first, so only these three keys go into this request.
					map.clear();
					map.put("GeneralUserPhone", GeneralUserPhone);
					map.put("BrokerPhone", loginAccount.getTelePhone());
					// The Handler later reads "RemarkName" back from the map to update the name
					// label.
					map.put("RemarkName", setting_show_message1.getText().toString());
					jsonReq = JsonJoint.httpReqDataJoint("RemarkUserName", map);
					asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
					asyncHttpReq.setTagId(RECORD_MODIFI_NAME);
					asyncHttpReq.execute("");
				}
			}
		});
	}

	/**
	 * 确认带看
	 */
	private void takeSee() {
		// Builds a yes/no confirmation dialog by hand from the chat_dialog layout. "是" sends the
		// take-see request for OrderID.
		mDialog = new Dialog(BrokerCustomerDetailActivity.this,
				R.style.Translucent_NoTitle);
		mDialog.setContentView(R.layout.chat_dialog);
		mDialog.setCancelable(true);
		mDialog.show();

		TextView ttitle = (TextView) mDialog.findViewById(R.id.chat_dialog_title);
		TextView tcontent = (TextView) mDialog.findViewById(R.id.chat_dialog_content);
		Button sure = (Button) mDialog.findViewById(R.id.chat_dialog_sure);
		Button cancel = (Button) mDialog.findViewById(R.id.chat_dialog_cancel);
		RelativeLayout linear = (RelativeLayout) mDialog.findViewById(R.id.chat_dialog_layout);

		// That layout section is hidden, leaving only the title, the warning text and the two
		// buttons.
		linear.setVisibility(View.GONE);
		ttitle.setText("确认带看");
		tcontent.setVisibility(View.VISIBLE);
		tcontent.setText("警告:虚假确认一经发现该账号将三个月不能抢单");
		sure.setText("是");
		cancel.setText("否");

		sure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The confirm dialog is closed before the loading dialog opens. This loading
				// dialog is created with true as its last argument, unlike the other requests.
				mDialog.cancel();
				LoadingDialog.createLoadingDialog(BrokerCustomerDetailActivity.this ,"正在提交,请稍后", true);
				map.clear();
				map.put("OrderID", OrderID);
				// This local variable shadows the jsonReq field, so the field keeps its previous
				// request.
				String jsonReq = JsonJoint.httpReqDataJoint("TakeSeeBrokerOrder", map);
				asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
				asyncHttpReq.setTagId(RECORD_TO_SEE);
				asyncHttpReq.execute("");
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();				
			}
		});
	}

	/**
	 * Every request callback and the parser result come back through this Handler on the main
	 * thread.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Message 100 is an HTTP reply. The loading dialog is closed first, whatever the
			// outcome, then the reply is routed by tagId.
			case 100 :
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if(bundle != null){
					String state = bundle.getString("req_state");
					int tag = bundle.getInt("tagId");
					// "req_state" must be present, or equals throws.
					if(state.equals("success")){
						String res = bundle.getString("req_msg");
						Log.e("oscar", "<<<<<res = "+res);
						if(isSuccess(res)){
							switch(tag){
							case RECORD_DATA :
								// Parsing is handed to AppJsonParse, which posts its list back to
								// this Handler as RECORD_DATA_RESULT in msg.obj.
								appJsonParse = new AppJsonParse("parseCustomerRecordList", res, handler);
								appJsonParse.setWhat(RECORD_DATA_RESULT);
								appJsonParse.start();
								break;
							case RECORD_MODIFI_NAME :
								ToastUtils.showToast("修改成功!");
								// The label shows the name sent in the request, read from the
								// shared map.
								customer_detail_user_name.setText(map.get("RemarkName"));
								// Broadcasts action.broker.client.list after a rename or a
								// take-see so the customer list can refresh.
								sendBroadcast(new Intent("action.broker.client.list"));
								dbManage.updatechatObjName(GeneralUserPhone, reName);
								break;
							case RECORD_TO_SEE :
								// The listener is removed first so a second tap cannot submit
								// again before finish() closes the screen.
								customer_detail_take.setOnClickListener(null);
								customer_detail_take.setImageResource(R.drawable.accomplish_watch_icon);
								ToastUtils.showToast("提交成功!");
								sendBroadcast(new Intent("action.broker.client.list"));
								finish();
								break;
							}
						}else{
							switch(tag){
							case RECORD_DATA :
								Log.e("record_list", "请求失败" );
								// On a server-side failure the list is reset to one entry with an
								// empty time and building name, so it is not left empty.
								recordList.clear();
								CustomerRecordList p = new CustomerRecordList();
								p.setOrderTime("");
								p.setBuildingName("");
								recordList.add(p);
								brokerCustomerRecordAdapter.notifyDataSetChanged();
								break;
							case RECORD_MODIFI_NAME :
								Log.e("record_list", "请求失败" );
								break;
							case RECORD_TO_SEE :
								Log.e("record_list", "请求失败" );
								break;
							}
						}
					}else{
						// A non-"success" state means the request itself failed. A toast is shown
						// for every tag, and the record list gets the same one-entry fallback.
						switch(tag){
						case RECORD_DATA :
							Log.e("record_list", "网络不给力" );
							ToastUtils.showToast("网络不给力");
							recordList.clear();
							CustomerRecordList p = new CustomerRecordList();
							p.setOrderTime("");
							p.setBuildingName("");
							recordList.add(p);
							brokerCustomerRecordAdapter.notifyDataSetChanged();
							break;
						case RECORD_MODIFI_NAME :
							Log.e("record_list", "网络不给力" );
							ToastUtils.showToast("网络不给力");
							break;
						case RECORD_TO_SEE :
							Log.e("record_list", "网络不给力" );
							ToastUtils.showToast("网络不给力");
							break;
						}
					}
				}
				break;
			case RECORD_DATA_RESULT :
				// A null or empty parsed list also falls back to the single blank entry. Otherwise
				// the parsed entries replace the old ones in order.
				if(recordList != null){
					List<CustomerRecordList> msgLists = (List<CustomerRecordList>) msg.obj;
					if(msgLists != null && msgLists.size()>0){
						recordList.clear();
						for(int i = 0 ; i < msgLists.size() ; i++){
							recordList.add(msgLists.get(i));
						}
						brokerCustomerRecordAdapter.notifyDataSetChanged();
					}else{
						recordList.clear();
						CustomerRecordList p = new CustomerRecordList();
						p.setOrderTime("");
						p.setBuildingName("");
						recordList.add(p);
						brokerCustomerRecordAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			// Every handled message is also passed on to the base Handler.
			super.handleMessage(msg);
		}
	};
}
