/*
 * Shows the full content of one push message picked from the list screen. It reads KeyID,
 * MessageID, Title and PushTime from the launching Intent, shows a loading dialog and sends a
 * GetMessageDetails request tagged 131. The handler gets the reply as message 100 and loads its
 * HTML Content into a WebView, while the title and push time come from the Intent extras, not from
 * the reply. Pressing back returns result 321 so that the list screen redraws.
 */
package com.netease.sixteenhours.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器推送消息详情类
 */
public class MessageFromServerShowActivity extends BaseActivity {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButton1) {
            // 返回结果，通知消息列表刷新
            setResult(321);
            finish();
        }
    }

    private WebView servermessage_content_webview;
    private TextView servermessage_title_textview;
    private TextView servermessage_datetime_textview;

    private AsyncHttpReq asyncHttpReq;
    private TextView show_servermessage_detail_content;

    /**
     * These four values come from the Intent extras that the list screen puts in onItemClick;
     * KeyID and MessageID identify the message in the request.
     */
    private String KeyID;
    private String MessageID;
    private String Title;
    private String PushTime;
    private ImageView app_title;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.KeyID = intent.getStringExtra("KeyID");
        this.MessageID = intent.getStringExtra("MessageID");
        this.Title = intent.getStringExtra("Title");
        this.PushTime = intent.getStringExtra("PushTime");

        setContentView(R.layout.show_servermessage_detail_activity);
        super.getTitleViews();
        imageButton1.setOnClickListener(this);
        imageButton2.setVisibility(View.GONE);
        imageTitleIcon.setVisibility(View.GONE);
        textActionBarTitle.setVisibility(View.VISIBLE);
        textActionBarTitle.setText("消息与通知");
        this.servermessage_content_webview = (WebView) findViewById(R.id.servermessage_content_webview);
        servermessage_title_textview = (TextView) findViewById(R.id.servermessage_title_textview);
        servermessage_datetime_textview = (TextView) findViewById(R.id.servermessage_datetime_textview);

        imageButton2.setVisibility(View.GONE);

        WebSettings webSettings = this.servermessage_content_webview.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 启用js弹框
        // JavaScript and DOM storage stay on for the message HTML, but file access is turned off.
        webSettings.setAllowFileAccess(false); // 不允许访问本地文件数据
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes the WebView load its resources from the network each time, not from
        // its cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用webview缓存
        this.servermessage_content_webview.setHorizontalScrollBarEnabled(false);
        this.servermessage_content_webview.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 on, this activity is exposed to the page's scripts under the name
            // "16hour"; on older versions no interface is added.
            this.servermessage_content_webview.addJavascriptInterface(this, "16hour");
        }
        this.servermessage_content_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links, so the page always stays
                // on the message content.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each load, this script sets every img to full width with automatic height,
                // so wide images fit the single-column layout.
                view.loadUrl(
                        "javascript:var imgs = document.getElementsByTagName('img');"
                                + "for(var i = 0; i<imgs.length; i++){"
                                + "imgs[i].style.width = '100%';"
                                + "imgs[i].style.height = 'auto';"
                                + "}"
                );
                super.onPageFinished(view, url);
            }
        });
        this.servermessage_content_webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press keeps the WebView's text selection and context menu
                // from showing.
                return true;
            }
        });
        // The dialog is closed by LoadingDialog.cancelDialog when the reply reaches the handler.
        LoadingDialog.createLoadingDialog(MessageFromServerShowActivity.this, "加载中...", false);
        map.put("KeyID", KeyID);
        map.put("MessageID", MessageID);
        String reqRes = JsonJoint.httpReqDataJoint("GetMessageDetails", map);
        asyncHttpReq = new AsyncHttpReq(handler, reqRes);
        // Tag 131 is the only tag this handler renders; replies with other tags are ignored.
        asyncHttpReq.setTagId(131); // 发送tagId标识，用于区分不同的网络请求，以便不同的返回处理方式
        asyncHttpReq.execute("");
    }

    Handler handler = new Handler() {

        int tag;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reset on every message, so nothing is kept from an earlier reply.
            String content = "";
            switch (msg.what) {
                case 100:
                    LoadingDialog.cancelDialog();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        if (bundle.getString("req_state").equals("success")) {
                            tag = bundle.getInt("tagId");
                            String res = bundle.getString("req_msg");
                            if (isSuccess(res)) {
                                if (tag == 131) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(res);
                                        content = jsonObject.optJSONObject("data").optString("Content");
                                        // A null base URL means relative links or image paths in
                                        // the HTML have no base to resolve against; the content is
                                        // read as UTF-8 HTML.
                                        MessageFromServerShowActivity.this.servermessage_content_webview.loadDataWithBaseURL(null, content, "text/html", "utf-8",
                                                null);

                                        MessageFromServerShowActivity.this.servermessage_title_textview
                                                .setText(MessageFromServerShowActivity.this.Title);
                                        MessageFromServerShowActivity.this.servermessage_datetime_textview
                                                .setText(MessageFromServerShowActivity.this.PushTime + " 16小时网");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (tag == 131) {
                                    // Failure toasts show only for tag 131; the loading dialog has
                                    // already been closed above.
                                    ToastUtils.showToast("加载失败");
                                }
                            }
                        } else {
                            ToastUtils.showToast("网络不给力");
                        }

                    }
                    break;

            }
        }
    };
}
