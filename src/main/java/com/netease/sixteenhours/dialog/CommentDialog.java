/*
 * Wraps one dialog per instance that shows the given view almost as wide as the screen and ignores
 * taps outside it; showing again first dismisses the previous dialog.
 */
package com.netease.sixteenhours.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.utils.DisplayUtil;

public class CommentDialog {
	private Dialog loadingDialog;

	public void createCommentDialog(Context context, boolean cancel, View v) {
		cancelDialog();
		loadingDialog = new Dialog(context, R.style.setting_dialog);
		loadingDialog.setCancelable(cancel);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		Window dialogWindow = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 40 raw pixels, not dp, come off the width DisplayUtil reports, so a reported 1080 gives
		// 1040.
		lp.width = DisplayUtil.getWidth(context) - 40;
		dialogWindow.setAttributes(lp);
		loadingDialog.show();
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
