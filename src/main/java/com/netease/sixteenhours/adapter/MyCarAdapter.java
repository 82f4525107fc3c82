/*
 * Binds MyCarList entries to list rows showing order date, name and plate, caching each row's
 * views in a ViewHolder stored in the row's tag. Rows with status 0 show an evaluation icon;
 * tapping it opens a rating dialog whose confirmed rating is sent as a "ServiceEvaluate" request
 * through AsyncHttpReq. The reply reaches mHandler, which closes the loading dialog and on success
 * calls MyCarActivity.updateList, so the host activity must be a MyCarActivity.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.MyCarActivity;
import com.netease.sixteenhours.dialog.CommentDialog;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.entity.MyCarList;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCarAdapter extends BaseAdapter {
	private Activity mContext;  
	private List<MyCarList> mData;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private AsyncHttpReq asyncHttpReq;
	/**
	 * Shared by all submissions and cleared before each, so it holds only the latest request's
	 * fields.
	 */
	private  Map<String,String> map = new HashMap<String,String>();
	/**
	 * Reassigned on every getView call to point at the holder of the row being bound.
	 */
	private ViewHolder holder;
	
	public MyCarAdapter(Activity context,  
            List<MyCarList> data, ImageLoader imageLoader, DisplayImageOptions options) {  
        mData = data;  
        this.mContext = context; 
        this.mImageLoader = imageLoader;
        this.options = options;
        // The inflater is fetched once here and reused for every new row.
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    } 
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyCarList myCarList = mData.get(position);
		// A new row gets its views looked up once and stored in its tag; a recycled row gets them
		// back from the tag.
		if (convertView == null) { 
			convertView = mInflater.inflate(R.layout.mycarlist_adapter, null); 
			holder = new ViewHolder();
			holder.mycar_date = (TextView) convertView.findViewById(R.id.mycar_date);
			holder.mycar_name = (TextView) convertView.findViewById(R.id.mycar_name);
			holder.mycar_plate = (TextView) convertView.findViewById(R.id.mycar_plate);
			holder.mycar_evaluation = (TextView) convertView.findViewById(R.id.mycar_evaluation);
			holder.mycar_unevaluation = (ImageView) convertView.findViewById(R.id.mycar_unevaluation);
			convertView.setTag(holder); 
        }else {
        	holder = (ViewHolder) convertView.getTag();  
        }
		holder.mycar_date.setText(mData.get(position).getMycar_date());
		holder.mycar_name.setText(mData.get(position).getMycar_name());
		holder.mycar_plate.setText(mData.get(position).getMycar_plate());
		int myCarStatus = mData.get(position).getMycar_status();
		// Status 0 shows the evaluation icon and hides the evaluated text; any other value does
		// the reverse.
		if(myCarStatus==0){
			holder.mycar_evaluation.setVisibility(View.GONE);
			holder.mycar_unevaluation.setVisibility(View.VISIBLE);
		}else
		{
			holder.mycar_evaluation.setVisibility(View.VISIBLE);
			holder.mycar_unevaluation.setVisibility(View.GONE);
		}
		// Set on every bind so a recycled row always evaluates its current entry; while the icon
		// is hidden it cannot be tapped.
		holder.mycar_unevaluation.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			View commentView = mContext
						.getLayoutInflater()
						.inflate(
								R.layout.comment_dialog,
								null);
				final RoundImageView imageHead = (RoundImageView) commentView
						.findViewById(R.id.roundImageView1);
				final TextView textName = (TextView) commentView
						.findViewById(R.id.textName);
				final TextView textCarCode = (TextView) commentView
						.findViewById(R.id.textCarCode);
				final RatingBar ratingBar = (RatingBar) commentView
						.findViewById(R.id.ratingbar);
				final EditText editText = (EditText) commentView
						.findViewById(R.id.editText);
				final Button btnDetermine = (Button) commentView
						.findViewById(R.id.btnDetermine);
				Button btnCancel = (Button) commentView
						.findViewById(R.id.btn_cancel);
				// The confirm button starts grey; the touch listener below enables it once the
				// rating string is no longer "0.0", and returning false lets the RatingBar still
				// handle the touch.
				btnDetermine
						.setBackgroundColor(mContext
								.getResources()
								.getColor(R.color.color_999999));
				ratingBar.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						String star = String.valueOf(ratingBar.getRating());
						if ("0.0".equals(star)) {
							btnDetermine
							.setEnabled(false);
							btnDetermine
									.setBackgroundColor(mContext
											.getResources()
											.getColor(
													R.color.color_999999));
						}else
						{
							btnDetermine
							.setEnabled(true);
							btnDetermine
									.setBackgroundColor(mContext
											.getResources()
											.getColor(
													R.color.color_277DB2));
						}
						return false;
					}
				});
				textName.setText(myCarList.getMycar_name());
				textCarCode.setText(myCarList.getMycar_plate());
				// The stored head image path is appended to the fixed server base.
				mImageLoader
						.displayImage(
								"http://service.app-host.example:9527"+mData.get(position).getMycar_headimg(),
								imageHead, options);
				final CommentDialog commentDialog = new CommentDialog();
				commentDialog.createCommentDialog(mContext,
						true, commentView);
				btnDetermine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String star = String.valueOf(ratingBar.getRating());
						// The rating is checked again here, so zero never submits; for example 4.0
						// stars sends EvaluateScore "4.0" with this row's order id and the typed
						// text.
						if (!"0.0".equals(star)) {
							commentDialog.cancelDialog();
							LoadingDialog.createLoadingDialog(
									mContext,
									"正在提交评价", false);
							map.clear();
							map.put("OrderID", mData.get(position).getMycar_orderid());
							map.put("EvaluateScore",String.valueOf(ratingBar.getRating()));
							map.put("EvaluateContent",editText.getText().toString());
							String reqJson = JsonJoint.httpReqDataJoint("ServiceEvaluate",map);
							// Each submission creates a new request whose reply is posted to
							// mHandler with code 100.
							asyncHttpReq = new AsyncHttpReq(mHandler,reqJson);
							asyncHttpReq.execute("");
						}
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						commentDialog.cancelDialog();
					}
				});
    		}
    	});
		
		return convertView; 
         
	}
	
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * adapter; only code 100 is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null
						&& bundle.getString("req_state").equals(
								"success")) {
					String res = bundle.getString("req_msg");
					// On success a toast is shown and the host reloads its list, which rebinds the
					// rows with their new status.
					if (JsonParse.isSuccess(res)) {
						ToastUtils.showToast("评价成功,谢谢");
						((MyCarActivity) mContext).updateList();
					} 
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/** 
     * ListView Item设置 
     */  
    private class ViewHolder {  
        TextView mycar_date;//订单日期
        TextView mycar_name;//开过的车
        TextView mycar_plate;//车牌号
        TextView mycar_evaluation;//是否评论
        ImageView mycar_unevaluation;//评论按钮
    }  

}
