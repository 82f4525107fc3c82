/*
 * Runs one POST of a prebuilt request body on a background thread and delivers the outcome to a
 * Handler. doInBackground sends param to WEB_HOST and packs a status string and the response text,
 * or the exception message, into a two-element array. onPostExecute runs on the UI thread and
 * copies that, with tagId, flag and page, into the Bundle, then sends it as a message whose what
 * is 100. The setters must run before execute so that their values appear in the result.
 */
package com.netease.sixteenhours.httpReq;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netease.sixteenhours.http.HttpUtils;

/**
 * <p>
 * HTTP异步请求操作
 * </p>
 */

public class AsyncHttpReq extends AsyncTask<String, String, Object[]> {

    /** 请求成功 */
    public static final String REQ_STATE_SUCCESS = "success";
    /** 请求失败 */
    public static final String REQ_STATE_FAIL = "fail";

    /** 请求URL的key */
    public static final String REQ_URL = "url";

    /** Bundle Key:请求信息 */
    public static final String BUNDLE_REQ_MSG = "req_msg";
    /** Bundle Key:请求状态 */
    public static final String BUNDLE_REQ_STATE = "req_state";
    /** Bundle Key:Tag值 */
    public static final String BUNDLE_TAG = "tagId";
    /** Bundle Key:标记 */
    public static final String BUNDLE_FLAG = "flag";
    /** Bundle Key:页码 */
    public static final String BUNDLE_PAGE = "page";

    /** httpHandler中的handler.what */
    private static final int handleWhat = 100;

    /** 回复消息存放Handler */
    private Handler handler = null;

    /** 请求的参数 */
    private String param = null;
    /** 请求的URL */
    private String url = null;
    /** 保存返回数据的Bundle */
    private Bundle bundle = new Bundle();
    /** 请求类型 */
    private String reqType;
    /** HttpHandler的Tag */
    private int tagId = handleWhat;
    
    /** 请求标记 */
    private int flag = 1;
    
    /**
     * Page number copied into BUNDLE_PAGE with the response; defaults to 1.
     */
    private int page = 1;

    public AsyncHttpReq(Handler handler, String param) {
        this.param = param;
        this.url = HttpUtils.WEB_HOST;
        this.handler = handler;
        bundle.putString(REQ_URL, url);
    }

    // 后台执行，同步方法
    @Override
    protected Object[] doInBackground(String... urls) {
        Object[] mObjects = new Object[2];
        try {
            // Posts to the url set in the constructor, whatever arguments execute received.
            String responseMsg = HttpClientUtils.sendPost(url, param);
            mObjects[0] = REQ_STATE_SUCCESS;
            mObjects[1] = responseMsg;
        } catch (Exception e) {
            mObjects[0] = REQ_STATE_FAIL;
            mObjects[1] = e.getMessage();
            Log.e("login", " 网络出错 ： " + e.getMessage());
            e.printStackTrace();
        }
        return mObjects;
    }

    // 运行在UI线程中，在doInBackground()执行完毕后执行
    @Override
    protected void onPostExecute(Object[] result) {
        Message msg = new Message();
        // what is always 100, so receivers tell requests apart by BUNDLE_TAG, which carries tagId.
        msg.what = handleWhat;
        String reState = (String) result[0];
        // On failure, result[1] holds the exception message, which may be null, and the message is
        // still sent with state fail.
        if (reState.equals(REQ_STATE_FAIL)) {
            Log.i("http", "请求出错:" + result[1]);
        }
        bundle.putString(BUNDLE_REQ_MSG, (String) result[1]);
        bundle.putString(BUNDLE_REQ_STATE, reState);
        bundle.putInt(BUNDLE_TAG, tagId);
        bundle.putInt(BUNDLE_FLAG, flag);
        bundle.putInt(BUNDLE_PAGE, page);
        msg.setData(bundle);
        handler.sendMessage(msg);
        super.onPostExecute(result);
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
