/*
 * Exercises the app's helpers in one screen: DBManage, broadcast registration, map location,
 * toasts, SD cache paths, FileCacheThread and an AsyncHttpReq call. Replies reach the handler as
 * message 100. A successful reply tagged 100 is handed to AppJsonParse with method name parseList,
 * which is set to report back with code 10000.
 */
package com.netease.sixteenhours.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.file.FileCacheThread;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.json.AppJsonParse;
import com.netease.sixteenhours.map.MapManage;
import com.netease.sixteenhours.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class TestActivity extends BaseActivity {

	AsyncHttpReq asyncHttpReq = null;
	AppJsonParse appJsonParse = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 100:
				// 接收服务器回传的数据
				Bundle bundle = msg.getData();
				// 判断数据是否有效
				if (bundle != null) {
					String state = bundle.getString("req_state");
					if (state.equals("success")) {
						int tag = bundle.getInt("tagId");
						String res = bundle.getString("req_msg");
						if (isSuccess(res)) {
							// Only replies tagged 100 are parsed, and other tags, such as the 1001
							// used in onCreate, stop here.
							if (tag == 100) {
								appJsonParse = new AppJsonParse("parseList", res, handler);
								appJsonParse.setWhat(10000);
								appJsonParse.start();
							}
						}
					}
				}
				break;

			case 101:
				// The cast checks only that msg.obj is a List, because element types are erased.
				@SuppressWarnings("unchecked")
				List<Map<String, String>> obj = (List<Map<String, String>>)msg.obj;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		initDBManage();
		
		addBroadcast("");
		
		// All three puts use the same key, so the inherited map ends up with one entry for it.
		map.put("", "");
		map.put("", "");
		map.put("", "");
		
		//地图定位管理类
		MapManage mapManage = MapManage.getInstance(this);
		mapManage.setMultiLocation(false);
		mapManage.startMapLocation();
		
		ToastUtils.showToast("");

		FileManage.getSDPath("cache");
		new FileCacheThread("数据", "保存名不要后缀名", "保存路径");
		
		//http请求管理类
		asyncHttpReq = new AsyncHttpReq(handler, "参数");
		// Tag 1001 comes back in the reply bundle as tagId.
		asyncHttpReq.setTagId(1001);
		asyncHttpReq.execute("");
		
		ToastUtils.showToast("");

		FileManage.getSDPath("cache");
		new FileCacheThread("数据", "保存名不要后缀名", "保存路径");

	}

	@Override
	public void broadcastReceiver(String action, Intent intent) {
		super.broadcastReceiver(action, intent);
	}

	@Override
	public void onClick(View v) {
		
	}

}
