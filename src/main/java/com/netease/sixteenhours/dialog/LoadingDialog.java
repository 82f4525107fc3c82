/*
 * Keeps at most one loading dialog in a static field. Every create dismisses the previous one
 * first, so calls from different screens replace each other instead of stacking.
 */
package com.netease.sixteenhours.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;

/**
 * 加载中对话框. Only one is open at a time: creating one closes the previous one, and
 * cancelDialog may be called when none is open.
 */
public class LoadingDialog {

	private static Dialog loadingDialog = null;

	/**
	 * @param context
	 * @param msg 提示文字
	 * @param cancelable 返回键是否可以关闭
	 */
	public static void createLoadingDialog(Context context, String msg, boolean cancelable) {
		cancelDialog();
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		// The static field holds the dialog, and through it the context, until cancelDialog runs.
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setContentView(layout);
		loadingDialog.show();
	}

	public static void cancelDialog() {
		// Any error from dismiss is swallowed, and the field is cleared either way, so the next
		// create starts with no dialog.
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
		loadingDialog = null;
	}
}
