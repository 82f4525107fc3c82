package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;

public class SettingDialog {
	private Dialog loadingDialog;
	private Activity activity;
	private View view;
	private OnSettingChinkListener chinkListener;
	private Button btnDetermine;
	public SettingDialog(Activity activity,View view) {
		this.activity = activity;
		this.view = view;
	}

	public void goneBtnDetermine(){
		btnDetermine.setVisibility(View.GONE);
	}
	public void createSettingDialog(boolean cancelable,boolean hideTitle ) {
		cancelDialog();
		View mView = LayoutInflater.from(activity).inflate(R.layout.setting_dialog, null);
		btnDetermine = (Button)mView.findViewById(R.id.btnDetermine);
		LinearLayout layout = (LinearLayout)mView.findViewById(R.id.linearOtherView);
		ImageView ImaClose = (ImageView)mView.findViewById(R.id.ima_close);
		TextView ima_title = (TextView)mView.findViewById(R.id.ima_title);
		if(hideTitle){
			ima_title.setVisibility(View.VISIBLE);
			btnDetermine.setText("保存");
		}else{
			ima_title.setVisibility(View.INVISIBLE);
		}
		layout.addView(view);

		loadingDialog = new Dialog(activity,R.style.setting_dialog);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setContentView(mView);
		loadingDialog.show();
		
		btnDetermine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chinkListener != null){
					chinkListener.onChickButton1();
				}
				loadingDialog.dismiss();
			}
		});
		
		ImaClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					cancelDialog();
			}
		});
	}
	
	public void setOnSettingChinkListener(OnSettingChinkListener chinkListener){
		this.chinkListener = chinkListener;
	}
	
	public interface OnSettingChinkListener{
		void onChickButton1();
	}
	
	public void cancelDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {

		}
	}
}
