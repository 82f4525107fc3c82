/*
 * Hosts a WebView that loads the url extra under a title taken from the titleName extra. Handler
 * messages drive a progress dialog: 1 replaces any open dialog with a new one, and 2 dismisses it.
 * Each navigation sends 1, and the chrome client sends 2 at 100 percent. On API 17 and up the
 * activity's public methods are exposed to page script as favorlife, and the ones that load pages
 * post their work to the handler. The back key returns to the first history entry or closes the
 * screen.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;

public class WebActivity extends BaseActivity {

	private WebView mWebView = null;
	private ProgressDialog mDialog = null;
	private String titleName = null;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// Message 1 is queued now and handled on the main looper after onCreate returns, which
		// creates the dialog that chromeClient later updates.
		handler.sendEmptyMessage(1);
		titleName = intent.getStringExtra("titleName");
		setContentView(R.layout.web_activity);
		this.getTitleViews();
		mWebView = (WebView) findViewById(R.id.webView);
		initWebView(mWebView);
		setTitle(titleName);
		imageTitleIcon.setVisibility(View.GONE);
		textActionBarTitle.setVisibility(View.VISIBLE);
		textActionBarTitle.setText(titleName);
		imageButton2.setVisibility(View.GONE);
		imageButton1.setVisibility(View.VISIBLE);
		mWebView.getSettings().setBuiltInZoomControls(true);  
		mWebView.getSettings().setSupportZoom(true);  
		mWebView.getSettings().setUseWideViewPort(true); 
		mWebView.getSettings().setLoadWithOverviewMode(true);
		 
		
		mWebView.setWebChromeClient(new chromeClient());
	
		mWebView.loadUrl(url);
		// A WebView holds one WebViewClient, so this one replaces the client set in initWebView,
		// and that client's onPageFinished no longer runs.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every non-null URL is loaded in this WebView with a fresh progress dialog, and
				// returning true stops the WebView from handling it itself.
				if (url != null) {
					handler.sendEmptyMessage(1);
					view.loadUrl(url);
				}
				return true;
			}
		});
	}
	private void initWebView(WebView mWebView) {  
		WebSettings webSettings = mWebView.getSettings();
		
		// Saving of passwords and form data is turned off.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// 启用JS
		webSettings.setJavaScriptEnabled(true);
		// 缓存模式

		setCacheMode(webSettings);

		// 调用JS方法.安卓版本大于17,加上注解 @JavascriptInterface
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, "favorlife");
		}
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
					setTitle(title);
				Log.e("Test", "on page Finished...");
			}

		});
	}	
	
	/**
	 * Steps back one page when possible and reports whether it did, and any exception yields
	 * false.
	 */
	protected boolean onSysBackClick() {
		boolean consumed = false;
		try {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				consumed = true;
			}
		} catch (Exception e) {
		}
		return consumed;
	}

	/**
	 * 设置标题,方便JS调用
	 * @param title
	 */
	public void setTitle(final String title) {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	/**
	 * 弹出二维码
	 * @param code
	 */
	public void showCode(String code) {
	
	}
	/**
	 * 跳转到另一个页面
	 * @param url
	 */
	public void gotoUrl(final String url) {
		final String u = url;
		// Posting moves the load onto the handler's thread, because script calls arrive on a
		// WebView background thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(u);
				mWebView.requestFocus();
			}
		});
	}

	/**
	 * 重新登陆
	 */
	public void relogin() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	/**
	 * 跳转到发送消息
	 * @param phone
	 * @param msg
	 */
	public void sendSms(String phone, String msg) {
		// Opens the messaging app with phone as the recipient and msg as the body, and
		// sendSms(msg) passes an empty phone.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", msg);
		startActivity(mIntent);
	}

	/**
	 * 跳转到发送消息
	 * @param msg
	 */
	public void sendSms(String msg) {
		sendSms("", msg);
	}

	/**
	 * 显示商家
	 * @param merchant
	 */
	public void showMap(String merchant) {
	}

	/**
	 * 显示房主地图
	 * @param longitude
	 * @param latitude
	 * @param shopName
	 * @param contacts
	 * @param tel
	 */
	public void showShopOwner(String longitude, String latitude,
			String shopName, String contacts, String tel) {
		
	}

	/**
	 * 显示一个提示
	 * @param info
	 */
	public void showInfo(final String info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Test", "WebViewActivity is Running...");
	}

	/**
	 * 设置缓存模式
	 * @param setting
	 */
	public void setCacheMode(WebSettings setting) {


	}
	@Override
	protected void onDestroy() {
		
		// The WebView is destroyed before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
	        // Jump straight back to the first page in the history
	        int index = 1 - mWebBackForwardList.getSize();
	        // Example: with 4 entries and the last one current, index is -3 and lands on entry 0.
	        // If the current entry is not the last, the step goes out of range and
	        // goGoBackOrForward does nothing.
	        boolean isback = mWebView.canGoBack();
	        if (isback) {
	        	mWebView.goBackOrForward(index);
	        	
	        } else
	            finish();
	        // Every first back press is consumed, and other keys return false.
	        return true;
	    }
	    return false;
	}

	class chromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 42 shows as "42%", and at 100 message 2 dismisses the dialog.
			mDialog.setMessage((new StringBuilder(String.valueOf(newProgress))
				.toString())
				+ "%");
			if (newProgress == 100)
				handler.sendEmptyMessage(2);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The old dialog is dismissed first, so repeated navigations leave only one dialog
				// on screen.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = new ProgressDialog(WebActivity.this);
				mDialog.show();
				break;
			case 2:
				mDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			finish();
			break;
		default:
			break;
		}
	}
}
