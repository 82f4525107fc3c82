package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;

public class ImageSelectDialog {
	private Activity activity;
	private PopupWindow mPopupWindow = null;
	private OnPopopWindowListener mListener;
	private View dependView;
	
	public ImageSelectDialog(View dependView, Activity activity) {
		this.dependView = dependView;
		this.activity = activity;
	}
	
	//观察者模式
	public void setOnPopopWindowListener(OnPopopWindowListener mListener){
		this.mListener = mListener;
	}
	
	public void showPopupWindow(){
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.photo_select_dialog_view, null);
		
		ImageView imageCancel = (ImageView)view.findViewById(R.id.imageCancel);
		TextView textGallery = (TextView)view.findViewById(R.id.textGallery);
		TextView textCamera = (TextView)view.findViewById(R.id.textCamera);
	
		mPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(dependView,Gravity.BOTTOM, 0, 0);
		
		mPopupWindow.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss() {
				if(mListener != null){
					mListener.dismiss();
				}
			}
		});
		
		imageCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		textCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.button2Click();
				}
			
				dismiss();
			}
		});
		
		textGallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.button1Click();
				}
			
				dismiss();
			}
		});
	}
	
	public void dismiss(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}
	
	public interface OnPopopWindowListener{
		void button1Click();
		void button2Click();
		void dismiss();
	}
	
}
