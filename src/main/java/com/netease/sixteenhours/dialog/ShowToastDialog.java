package com.netease.sixteenhours.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.utils.DisplayUtil;

public class ShowToastDialog {
	private Dialog mDialog;
	private OnDialogDissmissListener mDialogDissmissListener;
	
	public void showDialog(String toastMsg,String buttonText,Boolean cncelable,Context activity){
		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.chat_dialog_for_custom);
		mDialog.setCancelable(cncelable);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = DisplayUtil.getWidth(activity) - 40;
		dialogWindow.setAttributes(lp);
		mDialog.show();
		
        TextView ttitle = (TextView)mDialog.findViewById(R.id.chat_dialog_title);
        Button sure = (Button) mDialog.findViewById(R.id.custom_chat_sure);

        ttitle.setText(toastMsg);
        sure.setText(buttonText);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.cancel();
            	if(mDialogDissmissListener != null) {
        			mDialogDissmissListener.onDissmiss();
        		}
            }
        });
	}
	
	public void setOnDialogDissmissListener(OnDialogDissmissListener onDialogDissmissListener) {
		mDialogDissmissListener = onDialogDissmissListener;
	}
	
	public interface OnDialogDissmissListener {
		public void onDissmiss();
	}
	
}
