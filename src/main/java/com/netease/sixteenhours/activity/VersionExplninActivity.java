/*
 * Shows version-update details. When the application reports a new version, it fills the panel
 * from the application's versionInfo array and enables the update button. That button opens
 * UpdateManger's download dialog if the network is connected, and otherwise shows a network error
 * toast. With no new version it only shows the current version text.
 */
package com.netease.sixteenhours.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.update.UpdateManger;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.utils.Utils;

public class VersionExplninActivity extends BaseActivity {

	private LinearLayout linearNewVersion = null;
	private TextView textCurNewVersion = null, textVersionName = null,
			textFileSize = null, textCreateTime = null,
			textUPdateContent = null;
	private Button btnUPdate = null;
	/**
	 * Indices read here: 0 is the update text, also passed to UpdateManger together with 1; 2 is
	 * the creation time; 3 is the size in MB; 4 is the version name. It is set only in the
	 * new-version branch.
	 */
	private String[] versionInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.version_explnin_activity);
		findViews();
	}

	private void findViews() {
		getTitleViews();
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("版本更新");
		textCurNewVersion = (TextView) findViewById(R.id.textCurNewVersion);
		textVersionName = (TextView) findViewById(R.id.textVersionName);
		textFileSize = (TextView) findViewById(R.id.textFileSize);
		textCreateTime = (TextView) findViewById(R.id.textCreateTime);
		textUPdateContent = (TextView) findViewById(R.id.textUPdateContent);
		btnUPdate = (Button) findViewById(R.id.btnUPdate);
		linearNewVersion = (LinearLayout) findViewById(R.id.linearNewVersion);

		if (SixteenHoursApplication.getInstance().isNewVersion()) {
			// The button listener is registered only here, so the btnUPdate case in onClick runs
			// only after versionInfo is loaded.
			btnUPdate.setOnClickListener(this);
			linearNewVersion.setVisibility(View.VISIBLE);

			versionInfo = SixteenHoursApplication.getInstance().getVersionInfo();

			textUPdateContent.setText(versionInfo[0]);

			String createTime = versionInfo[2];
			// Keeps the text before the first space when it is longer than four characters, e.g.
			// "12345 678" becomes "12345", and text with no space stays whole.
			if (!createTime.equals("") && createTime.length() > 4) {
				String str[] = createTime.split(" ");
				createTime = str[0];
			}

			textVersionName.setText(getString(com.talterio.imagebrowse.R.string.app_name) + " "
					+ versionInfo[4]);
			textFileSize.setText(versionInfo[3] + "MB");
			textCreateTime.setText(createTime + "发布");

		} else {
			textCurNewVersion.setVisibility(View.VISIBLE);
			textCurNewVersion.setText("当前版本:" + getString(com.talterio.imagebrowse.R.string.app_name)
					+ " " + Utils.getVersion() + "\n" + "您的软件已是最新版本");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// imageButton1 and btnUPdate share this handler, and imageButton1 closes the screen.
		case R.id.imageButton1:
			finish();
			break;
		case R.id.btnUPdate:
			if (NetworkUtil.isNetworkConnected(this)) {
				UpdateManger updateManger = new UpdateManger(this,
						versionInfo[0], versionInfo[1]);
				updateManger.showDownloadDialog();
			} else {
				ToastUtils.showToast(getString(R.string.netError));
			}
			break;

		default:
			break;
		}
	}

}
