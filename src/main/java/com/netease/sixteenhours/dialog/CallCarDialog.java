/*
 * Keeps at most one loading-style dialog for the whole app in a static field, showing the caller's
 * view stretched to fill it; each new request first dismisses the one already shown.
 */
package com.netease.sixteenhours.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.sixteenhour.activity.R;

/**
 * 进度动画提示框
 */
public class CallCarDialog {
	private static Dialog loadingDialog;
	public static void createLoadingDialog(Context context, boolean cancel, View v){
		// Clearing first means a second create never leaves an earlier dialog on screen with no
		// reference to close it.
		cancelDialog();
		loadingDialog = new Dialog(context, R.style.setting_dialog);
		loadingDialog.setCancelable(cancel);
						
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		loadingDialog.show();
	}
	 
	public static void cancelDialog(){
		try {   
			// Nulling the field after dismiss makes repeated calls do nothing; exceptions from
			// dismiss are swallowed.
			if(loadingDialog!=null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
        } catch(Exception e) {
        } 
	 }
}
