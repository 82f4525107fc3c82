/*
 * Tab host activity that asks the server for a newer app version and, for users whose type is not
 * 0, keeps Wi‑Fi on under a lock and keeps the screen on. onResume starts a check only while both
 * clickHome and updateVn are true, by sending message 1 to the handler. That message sends a
 * CheckVersion request, and the reply bundle is handled under case 100. Each reply sets updateVn
 * true again after ten seconds. Results are stored on SixteenHoursApplication for other screens,
 * and updateVersionNotify is an empty hook that subclasses override to show the new version.
 */
package com.netease.sixteenhours.base;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.preference.PreferenceUtils;
import com.netease.sixteenhours.update.UpdateManger;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.utils.WifiUtils;

import org.json.JSONObject;

public class ActivityGroupActivity extends TabActivity{

	/**
	 * Delay, in milliseconds, before updateVn is set back to true after a version reply.
	 */
	private static final int delayMillis = 10000;
	private int MinVersion;
	private int NewVersion;
	
	/**
	 * 是否调用更新版本
	 */
	protected boolean clickHome = true;
	/**
	 * 是否联网请求服务器，检查软件版本号
	 */
	protected boolean updateVn = true;
	private WifiUtils wifiUtils = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any user type other than 0 turns Wi‑Fi on and holds a Wi‑Fi lock for as long as this
		// activity exists.
		if(LoginAccount.getInstance().getUserType() != 0){
			wifiUtils = new WifiUtils(this);
			wifiUtils.openWifi();
			wifiUtils.acquireWifiLock();
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:{
					// Scheduled before the reply is checked, so updateVn comes back even when the
					// request failed or parsing throws.
					handler.postDelayed(updateVersionRunnable, delayMillis);
					Bundle bundle = msg.getData();
					if(bundle != null && bundle.getString("req_state").equals("success")){
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if(JsonParse.isSuccess(res) && tag == 100){
							try {
								String data = new JSONObject(res).getString("data");
								JSONObject js = new JSONObject(data);
								NewVersion = js.getInt("NewVersion");
								MinVersion=js.getInt("MinVersion");
								// The per-version flag defaults to "1"; dismess stores "2" for
								// that version, which stops the optional update dialog from
								// showing again.
								String dialogToast=PreferenceUtils.getOtherPreferences(ActivityGroupActivity.this, "dialog"+NewVersion, "1");
								
								int curVersion = Utils.getVersionCode();
								// A reply whose NewVersion is below MinVersion is ignored
								// entirely.
								if(NewVersion >= MinVersion){
									// Optional update: for example, with NewVersion 5 and
									// MinVersion 3, installed version 4 reaches this branch.
									if((NewVersion > curVersion && curVersion >= MinVersion)){
										updateVersionNotify(String.valueOf(NewVersion));
									    if(dialogToast.equals("1")){
											UpdateManger updateManger = new UpdateManger(ActivityGroupActivity.this,js.getString("NewModifyContent"),js.getString("DownVersionUrl"));
											System.out.println(">>>>>>>DownVersionUrl>>>"+js.getString("DownVersionUrl"));
											updateManger.checkUpdateInfo(ActivityGroupActivity.this,false);//flag=false提示用户是否更新
											PreferenceUtils.setPrefInt(ActivityGroupActivity.this, "knowVersion", 2);
									    }
									    SixteenHoursApplication.getInstance().setNewVersion(true);
									    // Saves content, download URL, add time, size and name in
									    // this order, so readers of getVersionInfo depend on these
									    // indexes.
									    String[] versionInfo=new String[5];
									    versionInfo[0]=js.getString("NewModifyContent");
									    versionInfo[1]=js.getString("DownVersionUrl");
									    versionInfo[2]=js.getString("AddTime");
									    versionInfo[3]=js.getString("VersionSize");
									    versionInfo[4]=js.getString("VersionName");
									    SixteenHoursApplication.getInstance().setVersionInfo(versionInfo);
									}else if(curVersion < MinVersion){
										updateVersionNotify(String.valueOf(NewVersion));
										UpdateManger updateManger = new UpdateManger(ActivityGroupActivity.this,js.getString("NewModifyContent"),js.getString("DownVersionUrl"));
										updateManger.checkUpdateInfo(ActivityGroupActivity.this,true);
										PreferenceUtils.clearOtherPreferences(ActivityGroupActivity.this);
									}else if(curVersion >= NewVersion){
										SixteenHoursApplication.getInstance().setNewVersion(false);
										SixteenHoursApplication.getInstance().setVersionInfo(null);
									}
								}
							}catch (Exception e) {}
						}
					}
					break;
				}
				case 1:{
					// Without a network the request is skipped and updateVn is set back to true at
					// once, so the next onResume tries again.
					if(NetworkUtil.isNetworkConnected(ActivityGroupActivity.this)){
						String jsonReq = JsonJoint.httpReqDataJoint("CheckVersion", null);
						AsyncHttpReq asyncHttpReq = new AsyncHttpReq(handler, jsonReq);
						asyncHttpReq.execute("");
					}else{
						updateVn = true;
					}
					break;
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void updateVersionNotify(String string){
		
	}
	
	/**
	 * Goes through the handler so the request starts from the handler's message loop and its reply
	 * returns to the same handler.
	 */
	protected void updateVersion() {
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Called when the optional update dialog is dismissed; it records the choice under the key for
	 * the current NewVersion.
	 */
	public void dismess(){
		updateVersionNotify(String.valueOf(NewVersion));
		PreferenceUtils.setOtherPreferences(this, "dialog"+NewVersion, "2");
	}
	
	public void exit(){
		finish();
	}
	
	private Runnable updateVersionRunnable = new Runnable() {
		@Override
		public void run() {
			updateVn = true;
		}
	};
	
	@Override
	protected void onResume() {
		// clickHome is cleared here and is set again only by subclasses, so a resume without it
		// never triggers a check.
		if(clickHome && updateVn){
			updateVersion();
			updateVn = false;
			clickHome = false;
		}
		// FLAG_KEEP_SCREEN_ON is added on every resume for the same non-zero user types that hold
		// the Wi‑Fi lock.
		if(LoginAccount.getInstance().getUserType() != 0){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		}
		super.onResume();
	}
}
