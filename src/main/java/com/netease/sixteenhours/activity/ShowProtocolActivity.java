/*
 * Shows the registration agreement in a WebView. onCreate configures the WebView, then requests
 * GetSysParams with the key ClauseForRegisterMiddleman, tagged 400. The Handler takes data.Value
 * from the reply as HTML and loads it. When each page finishes, the WebViewClient calls the page's
 * setSize function with two pixel sizes. Closing through the title button or Back sets result code
 * 321 for the calling activity.
 */
package com.netease.sixteenhours.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowProtocolActivity extends BaseActivity {
   private AsyncHttpReq asyncHttpReq;
	private WebView protocol_content_webview;
	/**
	 * tag is a field of the handler, so the failure branch reads the value stored from this reply;
	 * when req_state is not "success" it is left unchanged.
	 */
	Handler handler = new Handler() {
		int tag;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (bundle.getString("req_state").equals("success")) {
						tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							if (tag == 400) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(res);
									String content =jsonObject.optJSONObject("data").optString("Value");
									// data.Value is loaded as HTML with a null base URL and a null
									// history URL, so relative links in it have nothing to resolve
									// against.
									protocol_content_webview.loadDataWithBaseURL(null, content, "text/html",  "utf-8", null);
								
								 						
								} catch (JSONException e) {
									e.printStackTrace();
								 }

							}
						} else {
							if (tag == 400) {
								ToastUtils.showToast("加载失败");
							}
						}
					} else {

						ToastUtils.showToast("网络不给力");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	public void onClick(View arg0) {
		 switch (arg0.getId()){
		 
		 case R.id.imageButton1:
			// The title button and Back both set 321 before finishing, so the caller gets the same
			// result code whichever way the user leaves.
			setResult(321);
			finish();
			break;
		 
		 }
	}

	
	 @Override
	 public void onBackPressed() {
		    // super is not called; this method sets the result and finishes itself.
		    setResult(321);
			finish();
	 }
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_protocol_activity);
		super.getTitleViews();
		imageButton1.setOnClickListener(this);
		imageButton2.setVisibility(View.GONE);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText("注册自由经纪人电子协议");
		protocol_content_webview=(WebView)findViewById(R.id.protocol_content_webview);
		WebSettings webSettings = protocol_content_webview.getSettings();
		//support JavaScript
        webSettings.setJavaScriptEnabled(true);
        // allow JavaScript's window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // no local file access
        webSettings.setAllowFileAccess(false);
        // open DOM Storage source
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //set layout
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // no cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // can not zoom
        webSettings.setSupportZoom(false);
        //built in zoom
        webSettings.setBuiltInZoomControls(false);
        // use wide viewport
        webSettings.setUseWideViewPort(true);
        //fit the text size   
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        //no horizontal !
        protocol_content_webview.setHorizontalScrollBarEnabled(false);
        //no vertical scrollbar either
        protocol_content_webview.setVerticalScrollBarEnabled(false);
        // add java interface
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The activity is exposed to page scripts under the name "16hour", only on API 17 and
            // later.
            protocol_content_webview.addJavascriptInterface(ShowProtocolActivity.this, "16hour");
        }
		protocol_content_webview.setWebViewClient(new WebViewClient() {
		 
			//block navigation
			@Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Returning true cancels every navigation, so links inside the agreement never
                // load.
                return true;  
            }  
	 
	 
           // page  finish
           @Override
           public void onPageFinished(WebView view, String url) {
        	   // Both values are converted by DisplayUtil.dip2px from 17 and 15 dp to pixels
        	   // before being handed to the page.
        	   int call_back_width = DisplayUtil.dip2px(ShowProtocolActivity.this, 17);
        	   int text_get_size = DisplayUtil.dip2px(ShowProtocolActivity.this, 15); // size of text
        	   // This relies on the loaded HTML defining setSize(width, size); it runs again after
        	   // every page finish.
        	   protocol_content_webview.loadUrl("javascript:setSize(" + call_back_width + "," + text_get_size + ")");
        	   super.onPageFinished(view, url);
          }
        });
        protocol_content_webview.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {
               // Consuming the long click keeps the WebView from starting text selection.
               return true;
           }
       });
		
		// The dialog stays up until the handler receives the tag-400 reply (what 100).
		LoadingDialog.createLoadingDialog(this, "加载中...", false);
		Map<String,String> getRC=new HashMap<String, String>();
		getRC.put("Key", "ClauseForRegisterMiddleman");
		// This request uses a local map instead of the inherited one, so no leftover keys are
		// included.
		String reqRes=JsonJoint.httpReqDataJoint("GetSysParams", getRC 	);
		asyncHttpReq=new AsyncHttpReq(handler, reqRes);
		asyncHttpReq.setTagId(400);
		asyncHttpReq.execute("");
	}
 
	
}
