/*
 * Common base for the app's activities. It holds the logged-in account, a lazily created DBManage,
 * image loader options and a shared string map, and it finds the title bar views. addBroadcast
 * registers one receiver that passes every matching intent to the overridable broadcastReceiver
 * hook. onDestroy unregisters that receiver and releases the map. The static image helpers are
 * also used outside activities, for example by banner holders.
 */
package com.netease.sixteenhours.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.json.JsonParse;
import com.netease.sixteenhours.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The what value that subclasses' handlers use to recognise HTTP reply messages.
	 */
	public static final int HTTP_REQ_RESULT = 100;
	public static final int JSON_PARSE_REQ_RESULT = 101;
	
	/**
	 * Set only after addBroadcast registers the receiver, so onDestroy does not unregister one
	 * that was never registered.
	 */
	private boolean isBroadcastRegister = false;
	public ImageLoader mImageLoader ;
	public DisplayImageOptions options;
	/**
	 * After onDestroy this field is null, so subclasses must not use it from late callbacks.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	public DBManage dbManage = null;
	public LoginAccount loginAccount = null;
	
	/*
	 * Title show
	 */
	protected ImageView imageButton1;
	protected ImageView imageButton2;
	
	protected TextView imageTitleIcon;
	protected TextView textTitle;
	
	protected TextView textUnreadMessage;
	protected LinearLayout linearTitle;
	
	protected TextView textGroupMoreUnreadMsg = null;
	protected TextView textActionBarTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginAccount = LoginAccount.getInstance();
	}
	
	/**
	 * Must run after setContentView with a layout that has all of these ids; the two image buttons
	 * send their clicks to onClick.
	 */
	public void getTitleViews(){
		textGroupMoreUnreadMsg = (TextView)findViewById(R.id.textGroupMoreUnreadMsg);
		textActionBarTitle = (TextView)findViewById(R.id.textActionBarTitle);
		linearTitle = (LinearLayout)findViewById(R.id.linearTitle);
		imageButton1 = (ImageView)findViewById(R.id.imageButton1);
		imageButton2 = (ImageView)findViewById(R.id.imageButton2);
		imageTitleIcon=(TextView)findViewById(R.id.app_title);
		textUnreadMessage = (TextView)findViewById(R.id.textUnreadMessage);
		textTitle = (TextView)findViewById(R.id.textTitle);	
		imageButton1.setOnClickListener(this);
		imageButton2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
	}
	
	/**
	 * Adds every action string to one filter; calling it a second time registers the same receiver
	 * object again under a new filter.
	 */
	public void addBroadcast(String ...action){
		IntentFilter filter = new IntentFilter();
	    for(int i = 0; i < action.length; i++){
	    	filter.addAction(action[i]);
	    }
	    isBroadcastRegister = true;
	    super.registerReceiver(receiver,filter);
	}
	
	/**
	 * Empty hook; subclasses override it to react to the actions passed to addBroadcast.
	 */
	public void broadcastReceiver(String intentString,Intent intent){  
		
	}  
	
	 private BroadcastReceiver receiver = new BroadcastReceiver(){  
		  
	     @Override  
	     public void onReceive(Context context, Intent intent) {  
	         String intentString = intent.getAction();  
	         // Passes the action along with the intent so overrides can switch on the action
	         // without reading the intent themselves.
	         broadcastReceiver(intentString,intent);
	         
	     }  
	 }; 
	 
	 
	@Override
	protected void onDestroy() {
		if(receiver != null && isBroadcastRegister){
			unregisterReceiver(receiver);
		}
		map.clear();
		map = null;
		super.onDestroy();
	}
	 
	/**
	 * Creates the DBManage on first use and returns that same instance on later calls.
	 */
	public DBManage initDBManage() {
		if(dbManage == null){
			dbManage = new DBManage(this);
		}
		return dbManage;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Uses the same JSON success test that handlers apply to req_msg before they parse data.
	 */
	public boolean isSuccess(String res){
		return JsonParse.isSuccess(res);
	}
	
	/**
	 * Uses default_16img as the placeholder, the empty-URI image and the failure image.
	 */
	public void initUniversalImage(){
		mImageLoader = initImageLoader();
		options = initImageOptions(R.drawable.default_16img, R.drawable.default_16img, R.drawable.default_16img);
	}
	
	public void initUniversalImage(int stubImageRes, int imageRes, int imageFail){
		mImageLoader = initImageLoader();
		options = initImageOptions(stubImageRes,imageRes,imageFail);
	}
	
	/**
	 * Always returns the loader's process-wide singleton, so no per-activity loader exists.
	 */
	public static ImageLoader initImageLoader(){
		return ImageLoader.getInstance();
	}
	
	/**
	 * Caches images both in memory and on disk, so repeated URLs do not download again.
	 */
	public static DisplayImageOptions initImageOptions(int stubImageRes, int imageRes, int imageFail){
		  DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(stubImageRes)
			.showImageForEmptyUri(imageRes)
			.showImageOnFail(imageFail)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		return options;
	}
	
	/**
	 * Hides the soft keyboard before the activity closes, for every subclass.
	 */
	@Override
	public void finish() {
		Utils.keyboardHide(this);
		super.finish();
	}
	
}
