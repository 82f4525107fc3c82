/*
 * Shows the signed-in user's account (avatar, real name, balance and bound bank card) and opens
 * the detail, bank-binding and withdrawal screens. Each onResume clears the shared request map and
 * posts message 1. The handler then sends a GetUserAccountInfo request through AsyncHttpReq, and
 * the reply comes back to the same handler as message 100. That branch copies card holder, bank,
 * card number and balance into the logged-in user's general-user record and onto the screen. The
 * withdraw button later reads the bank from that record, so it only sees a card once a reply has
 * been processed.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.dialog.ShowToastDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;

import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity
{
	private Button bound_bank_card,change_bound_bank_card,see_meoney_detail, get_remaining_money;
	private ImageView account_back;
	private TextView textAccountSize;// 余额
	private RoundImageView account_roundImageView1;// 头像
	private TextView account_person_setting_name, bank_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_info);
		// The same default drawable is passed for all three image-loader states, so a missing or
		// failed avatar shows the same placeholder.
		initUniversalImage(R.drawable.default_16img, R.drawable.default_16img,R.drawable.default_16img);
		textAccountSize = (TextView) findViewById(R.id.textAccountSize);
		account_roundImageView1 = (RoundImageView) findViewById(R.id.account_roundImageView1);
		account_person_setting_name = (TextView) findViewById(R.id.account_person_setting_name);
		account_back = (ImageView) findViewById(R.id.account_back);
		see_meoney_detail = (Button) findViewById(R.id.see_meoney_detail);
		change_bound_bank_card = (Button) findViewById(R.id.change_bound_bank_card);
		bound_bank_card = (Button) findViewById(R.id.bound_bank_card);
		get_remaining_money = (Button) findViewById(R.id.get_remaining_money);
		bank_number = (TextView) findViewById(R.id.bank_number);
		account_back.setOnClickListener(this);
		see_meoney_detail.setOnClickListener(this);
		bound_bank_card.setOnClickListener(this);
		change_bound_bank_card.setOnClickListener(this);
		get_remaining_money.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Avatar and name are refreshed on every resume, so edits made on other screens show when
		// the user returns.
		mImageLoader.displayImage(loginAccount.getHeadUrl(), account_roundImageView1,options);
		account_person_setting_name.setText(loginAccount.getRealName());// 换成真实名称
		
		// The map is cleared first so keys left over from an earlier request are not sent along
		// with TelePhone and UserType.
		map.clear();
		// The account request runs on every resume, including the return from the bank-binding
		// screen, and that reload updates the card display.
		handler.sendEmptyMessage(1);
		
	}
	
	// 1:获取用户信息 100：请求标记
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (NetworkUtil.isNetworkConnected(MyAccountActivity.this))
				{
					// The bind button is hidden once a card is shown, so the loading dialog
					// appears only while no card is displayed yet.
					if(bound_bank_card.getVisibility() == View.VISIBLE)
					LoadingDialog.createLoadingDialog(MyAccountActivity.this, "请求中...", true);
					map.put("TelePhone", loginAccount.getTelePhone());
					map.put("UserType", loginAccount.getUserType() + "");
					String reqJson = JsonJoint.httpReqDataJoint(
							"GetUserAccountInfo", map);
					// AsyncHttpReq posts its reply to this handler, where case 100 picks it up.
					AsyncHttpReq asyncHttpReq = new AsyncHttpReq(handler, reqJson);
					asyncHttpReq.execute("");
				} else
					ToastUtils.showToast(getString(R.string.netError));
				break;
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					String state = bundle.getString("req_state");
					// Any state other than "success" is reported as a network error.
					if (state.equals("success"))
					{
						bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						Log.e("login", "res = " + res);
						if (isSuccess(res))
						{
							try
							{
								JSONObject jsonObject = new JSONObject(res);
								String data = jsonObject.getString("data");
								@SuppressWarnings("unchecked")
								Map<String, String> bankMap = (Map<String, String>) JSON
										.parse(data);
								// If the data object is empty, the previous values stay on screen
								// and in the user record.
								if (bankMap != null && bankMap.size() > 0)
								{
									String BankCardNo = bankMap.get("BankCardNo");
									see_meoney_detail.setVisibility(View.VISIBLE);
									// These values are stored on the logged-in user so the
									// withdraw check in onClick can read BoundBank.
									loginAccount.getGeneralUser().setCardholder(bankMap.get("Cardholder"));
									loginAccount.getGeneralUser().setBoundBank(bankMap.get("BoundBank"));
									loginAccount.getGeneralUser().setBankCardNo(BankCardNo);
									loginAccount.getGeneralUser().setAccountBalance(bankMap.get("AccountBalance"));
									// Only switches the layout when both bank name and card number
									// are present; the balance below is always set.
									setBankInfo(bankMap.get("BoundBank"), bankMap.get("BankCardNo"));
									textAccountSize.setText(bankMap.get("AccountBalance"));// 余额数据
								}
							} catch (Exception e)
							{
							}
						}
					} else
						ToastUtils.showToast(getString(R.string.netError));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.account_back:
			// Result code 431 is returned both here and from the system back key, so the caller
			// sees the same result either way.
			setResult(431);
			finish();
			break;
		
		case R.id.see_meoney_detail:
			Intent intent2 = new Intent();
			intent2.setClass(MyAccountActivity.this, AccountDetailActivity.class);
			startActivity(intent2);
			break;
		
		case R.id.bound_bank_card:// 绑定方式
			Intent intent3 = new Intent();
			intent3.setClass(MyAccountActivity.this, BoundBankActivity.class);
			// Request code 123 is not examined in onActivityResult; the card display refreshes
			// through onResume instead.
			startActivityForResult(intent3, 123);
			break;
		
		//更换，和，绑定
		case R.id.change_bound_bank_card:
			Intent intent5 = new Intent();
			intent5.setClass(MyAccountActivity.this, BoundBankActivity.class);
			startActivityForResult(intent5, 123);
			break;
		
		case R.id.get_remaining_money:
		    //没绑定
			
			if (loginAccount.getGeneralUser().getBoundBank() == null ||loginAccount.getGeneralUser().getBoundBank().equals(""))
			{
				ShowToastDialog showToastDialog = new ShowToastDialog();
				// When the dialog is dismissed, performClick on the bind button opens
				// BoundBankActivity just as a tap would.
				showToastDialog.showDialog("请绑定银行卡","确定",true,MyAccountActivity.this);
				showToastDialog.setOnDialogDissmissListener(new ShowToastDialog.OnDialogDissmissListener()
				{
					@Override
					public void onDissmiss()
					{
						bound_bank_card.performClick();
					}
				});
			}
		    //绑卡，!= null 进入
			else
			{
				Intent intent4 = new Intent();
				intent4.setClass(MyAccountActivity.this, AccountWithdrawDepositActivity.class);
				startActivity(intent4);
			}
			break;
		default:
			break;
		}
	}
	
	// 设置银行信息
	private void setBankInfo(String bankName, String bankNumber)
	{
		// A user without a card may get null for both, as the withdraw button allows. The card
		// number needs at least 4 characters: "Bank" and "6222001234" display as "Bank********1234".
		if (bankName != null && bankNumber != null && !bankName.equals("")&& !bankNumber.equals(""))
		{
			// With a card bound, the bind button is swapped for the masked number and the change
			// button.
			bound_bank_card.setVisibility(View.GONE);
			bank_number.setVisibility(View.VISIBLE);
			change_bound_bank_card.setVisibility(View.VISIBLE);
			bank_number.setText(bankName + "********"
                    + bankNumber.substring(bankNumber.length() - 4, bankNumber.length()));
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// Matches the back button above so both exits return result 431.
		setResult(431);
		finish();
	}
}
