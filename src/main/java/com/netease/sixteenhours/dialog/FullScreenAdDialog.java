/*
 * Shows a full-screen, non-cancelable ad picture with a countdown, and refreshes the stored ad
 * from the server. createAd must run before showAd so that the dialog and its views exist. showAd
 * reads the current ad from the database, picks a picture by a rotating position kept in the
 * launchCount preferences, starts the countdown and, when online, requests the latest ad. The
 * handler parses the reply, saves the picture count and downloads each picture, and the download
 * listener writes the ad to the database.
 */
package com.netease.sixteenhours.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talterio.imagebrowse.download.FileDownloadManage;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.countDownTimer.CountDownTimerManage;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FullScreenAdDialog implements CountDownTimerManage.OnCountDownTimerListener, FileDownloadManage.OnDownloadFileListener {
	private Activity activity;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private TextView textShowText;
	private ImageView imageAdPrice;
	private long adShowTime = 0;
	private CountDownTimerManage countDownTimerManage = null;
	private Dialog dialog = null;
	private List<Map<String, String>> adList;
	private DBManage dbManage;

	public FullScreenAdDialog(Activity activity, DBManage dbManage) {
		this.activity = activity;
		this.dbManage = dbManage;
		mImageLoader = BaseActivity.initImageLoader();
		options = BaseActivity.initImageOptions(R.drawable.default_16img, R.drawable.default_16img, R.drawable.default_16img);
	}

	public void createAd() {
		dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		View v = activity.getLayoutInflater().inflate(R.layout.full_screen_ad_dialog_view, null);
		textShowText = (TextView) v.findViewById(R.id.textShowTime);
		imageAdPrice = (ImageView) v.findViewById(R.id.imageAdPrice);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		imageAdPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only user type 1 on page tag 2 gets the broadcast; the countdown field is set in
				// showAd, so this tap path expects showAd to have started the timer.
				if(LoginAccount.getInstance().getUserType()==1&&SixteenHoursApplication.getInstance().getPageTag()==2){
					activity.sendBroadcast(new Intent("action.deiver.ad.dismiss"));
				}
				countDownTimerManage.onCancel();
				dialog.dismiss();
				
			}
		});
	}

	public void showAd() {

		SharedPreferences sp = activity.getSharedPreferences("launchCount", Activity.MODE_PRIVATE);
		// The position is 1-based and defaults to 1; adTotalSize is the picture count saved from
		// the last server reply, or 0 before any reply.
		int curShowAdPosition = sp.getInt("adCurPosition", 1);
		int adTotalSize = sp.getInt("adTotalSize", 0);
		Map<String, String> curShowMap = dbManage.queryCurrentAd();
		SharedPreferences.Editor editor = sp.edit();
		if (curShowMap != null && curShowMap.size() > 0) {
			// The stored imageUrl holds a JSON array of picture paths.
			List<String> picsList = (List) JSON.parse(curShowMap.get("imageUrl"));
			if (picsList != null && picsList.size() > 0) {
				// One is added to the stored seconds, so "5" becomes 6 and the countdown built
				// next runs 6000 ms in 1000 ms steps.
				adShowTime = Long.valueOf(curShowMap.get("showTime")) + 1;
				countDownTimerManage = new CountDownTimerManage(0, adShowTime * 1000, 1000);
				countDownTimerManage.setOnCountDownTimerListener(this);
				countDownTimerManage.start();
				if (dialog != null) {
					dialog.show();
				}
				// A stored position past this ad's picture list restarts at 1; for example,
				// position 4 with 3 pictures shows picture 1.
				if (curShowAdPosition > picsList.size()) {
					curShowAdPosition = 1;
				}
				String url = "http://media.example:9527" + picsList.get(curShowAdPosition - 1);
				File file = new File(url);
				// The cached copy is looked up by the picture's file name in the image folder, the
				// name the downloads write to; a file of 10 bytes or fewer counts as absent, and
				// the remote URL is loaded instead.
				File file1 = new File(FileManage.getSDPath("image") + file.getName());
					if (file1.exists() && file1.length()>10) {
						Uri uri = Uri.fromFile(file1);
						mImageLoader.displayImage(uri.toString(), imageAdPrice);
					} else {
						mImageLoader.displayImage(url, imageAdPrice);
					}
				// The next position wraps to 1 once the current one reaches adTotalSize, so 3
				// pictures rotate 1, 2, 3, 1; with adTotalSize 0 it stays at 1.
				int saveShowAdPosition = curShowAdPosition + 1;
				if (curShowAdPosition >= adTotalSize) {
					saveShowAdPosition = 1;
				}
				editor.putInt("adCurPosition", saveShowAdPosition);
				editor.commit();
			} else {
				// With no stored ad or no pictures, the rotation restarts at 1 and no dialog is
				// shown.
				editor.putInt("adCurPosition", 1);
				editor.commit();

			}
		} else {
			editor.putInt("adCurPosition", 1);
			editor.commit();

		}
		// The refresh runs after the local ad is handled, whether or not one was shown; the reply
		// comes back to handler.
		if (NetworkUtil.isNetworkConnected(activity)) {
			String reqJson = JsonJoint.httpReqDataJoint("GetActivity", null);
			new AsyncHttpReq(handler, reqJson).execute(new String[] { "" });
		}
	}

	@Override
	public void onFinish(Long sendInfoTag) {

	}

	@Override
	public void onCountDownTimerTick(long millisUntilFinished, String day, String hour, String minute, Long sendInfoTag) {
		// A value of 1 is taken as the last tick, and the dialog closes one second after it.
		textShowText.setText(millisUntilFinished + "");
		if (millisUntilFinished == 1) {
			textShowText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(LoginAccount.getInstance().getUserType()==1&&SixteenHoursApplication.getInstance().getPageTag()==2){
						activity.sendBroadcast(new Intent("action.deiver.ad.dismiss"));
					}
					countDownTimerManage.onCancel();
					dialog.dismiss();					
				}
			}, 1000);
		}
	}

	@Override
	public void downSuccess(String url, String msgUUid) {
		// only the download tagged as the last picture stores the ad
		if (msgUUid.equals("完成")) {
			if (dbManage != null) {
				Log.i("nnn", "广告下载完成");
				dbManage.insertAd(adList);
			}
		}
	}

	@Override
	public void downError(String msg, String url, String msgUUid) {
	}

	@Override
	public void downProgress(int progress) {

	}

	@Override
	public void downOver() {
	}

	 /**
	  * Replies from AsyncHttpReq are parsed only for what 100, req_state success, tagId 100 and a
	  * body that JsonParse reports as successful.
	  */
	 Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Bundle b = msg.getData();
				if (b != null) {
					String flag = b.getString("req_state");
					if (flag.equals("success")) {
						int tag = b.getInt("tagId");
						String jsonStr = b.getString("req_msg");
						if (JsonParse.isSuccessNoToast(jsonStr)) {
							if (tag == 100) {
								try {
									Log.i("nnn", "返回");
									adList = new ArrayList<Map<String, String>>();
									JSONObject jsonObject = new JSONObject(jsonStr);
									// The data field is itself JSON text, and its Pics entry is a
									// JSON array of picture paths.
									JSONObject json = new JSONObject(jsonObject.getString("data"));
									String ShowTime = json.getString("ShowTime");
									String KeyID = json.getString("KeyID");
									String ActivityName = json.getString("ActivityName");
									String Pics = json.getString("Pics");
									List<String> picsList = (List) JSON.parse(Pics);
									if (picsList != null) {

										SharedPreferences sp = SixteenHoursApplication.getInstance().getContext().getSharedPreferences("launchCount", Activity.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										// Saving the count lets showAd wrap its rotation at the
										// right picture.
										editor.putInt("adTotalSize", picsList.size());
										editor.commit();
										if (picsList.size() > 0) {
											for (int i = 0; i < picsList.size(); i++) {
												FileDownloadManage fileDownloadManage = null;
												File file = new File(picsList.get(i));
												// Each picture is saved under its file name in the
												// image folder, where showAd looks for it; the last
												// argument tags only the final picture.
												if (i == picsList.size() - 1) {
													fileDownloadManage = new FileDownloadManage("http://media.example:9527" + picsList.get(i), FileManage.getSDPath("image") + file.getName(), "完成");
												} else {
													fileDownloadManage = new FileDownloadManage("http://media.example:9527" + picsList.get(i), FileManage.getSDPath("image") + file.getName(), "");
												}
												fileDownloadManage.setOnDownloadFileListener(FullScreenAdDialog.this);
												fileDownloadManage.startDownload();
											}
										} else {
											// With an empty picture list, the still-empty adList
											// is stored at once and the break leaves the switch,
											// skipping the map built below.
											dbManage.insertAd(adList);
											break;
										}
									}
									// The ad's fields go into adList, which downSuccess writes to
									// the database when the tagged download succeeds.
									Map<String, String> map = new HashMap<String, String>();
									map.put("Pics", Pics);
									map.put("ShowTime", ShowTime);
									map.put("KeyId", KeyID);
									map.put("ActivityName", ActivityName);
									adList.add(map);
									Log.i("nnn", " 保存广告");


								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
