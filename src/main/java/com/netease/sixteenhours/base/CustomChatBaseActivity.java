/*
 * A base for the tab chat screens that adds picture sending, location messages and the group
 * badge. A tap on the picture button opens the picker, and the result comes back through
 * onActivityResult. That method saves the picture to a file and posts it as an upload. The reply
 * arrives in pictureHandler, which reads the stored path from the JSON and hands it to the
 * subclass's sendPicture.
 */
package com.netease.sixteenhours.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.image.ImageHelper;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.ResizeLayout;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.jivesoftware.smack.chat.Chat;
import org.json.JSONObject;

/**
 * Tab页聊天界面(客户、宇航员、经纪人)的基类: the text / voice input bar of TabChatBaseActivity, plus
 * group picture upload, location messages and the group button in the title.
 */
public abstract class CustomChatBaseActivity extends TabChatBaseActivity{

	/**
	 * 群聊图片上传的tag
	 */
	private static final int UPLOAD_PICTURE = 123;
	
	/**
	 * 发送图片按钮view,只在群聊时显示
	 */
	protected View sendPic;
	/**
	 * 监听软键盘弹出/收起的布局
	 */
	protected ResizeLayout relativeChat;
	
	/**
	 * 图片上传成功后发送, fileType "1" 图片
	 */
	protected abstract void sendPicture(String url,String fileType);
	
	/**
	 * 把聊天界面传递过来的组件获取. Needs the content view set first.
	 */
	@Override
	protected void getChatImportView(){
		super.getChatImportView();
		sendPic = findViewById(R.id.sendPic);
		// The root of the customer and driver chat layouts; the broker layout has its own.
		relativeChat = (ResizeLayout)findViewById(R.id.driver_chat_layout);
		// 图片发送: 相册 或 拍照
		sendPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageHelper.selectPicture(CustomChatBaseActivity.this, sendPic);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result ends here, so no file is written and no upload
		// starts.
		if(resultCode != RESULT_OK || data == null){
			return;
		}
		// The chosen picture is written to the image directory first, then uploaded.
		File picFile;
		try {
			picFile = ImageHelper.savePicture(this, requestCode, data);
		} catch (Exception e) {
			ToastUtils.showToast("读取图片失败");
			return;
		}
		// Without a network only a toast is shown, and the picture is not queued for later.
		if(NetworkUtil.isNetworkConnected(this)){
			AjaxParams params = new AjaxParams();
			try {
				params.put("Filestream", picFile);
			} catch (Exception e) {
				ToastUtils.showToast("图片发送失败!");
				return;
			}
			// UPLOAD_PICTURE is the tag that pictureHandler matches against the bundle's tagId,
			// which routes this reply back to the upload.
			HttpClientUtils.httpPostRequest(HttpUtils.UPLOAD_GROUP_CHAT, params, pictureHandler, this, UPLOAD_PICTURE);
		}else{
			ToastUtils.showToast(getString(R.string.netError));
		}
	}
	
	/**
	 * 发送消息(位置消息 type "3"): sent only, never stored or shown.
	 */
	protected void sendChatMessage(Chat chat, String type, String latitude, String longitude){
		// The whole entity is serialized into one JSON string as the message body. The receiver
		// reads type, coordinates, avatar and name from it.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setLatitude(latitude);
		chatMsgEntity.setLongitude(longitude);
		chatMsgEntity.setType(type);
		chatMsgEntity.setStrIcon(LoginAccount.getInstance().getHeadUrl());
		chatMsgEntity.setStrName(LoginAccount.getInstance().getRealName());
		MessageUtil.sendMessage(chat, JSON.toJSONString(chatMsgEntity));
	}
	
	/**
	 * 展示群列表未读消息总数(标题栏群按钮上): the stored unread group messages plus the counts kept
	 * in the driver chat map while the chat window is hidden, for every group of the user.
	 */
	protected void setTextGroupMoreUnreadMsgNum(){
		// Example: group A has 3 stored unread and map count "5", and group B has 0 stored and no
		// map entry; the badge shows 8. A total of 100 or more shows an ellipsis instead.
		int total = 0;
		Map<String,String> driverChatMap = SixteenHoursApplication.getInstance().getDriverChatMap();
		List<GroupLine> mLines = loginAccount.getmLines();
		for(int i = 0; i < mLines.size(); i++){
			String jid = mLines.get(i).getGroupLineJid();
			total += Integer.parseInt(dbManage.queryGroupChatUnreadMsg(jid));
			String num = driverChatMap.get(jid);
			// A missing or empty map entry adds nothing.
			if(num != null && !num.equals("")){
				total += Integer.parseInt(num);
			}
		}
		if(total > 0){
			if(total >= 100){
				textGroupMoreUnreadMsg.setText("···");
			}else{
				textGroupMoreUnreadMsg.setText(total + "");
			}
			textGroupMoreUnreadMsg.setVisibility(View.VISIBLE);
		}else{
			textGroupMoreUnreadMsg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 群列表变化后更新标题栏群按钮: shown only when the user has groups.
	 */
	protected void updateGroupIcon(){
		List<GroupLine> mLines = loginAccount.getmLines();
		// A null list and an empty list both hide the button.
		if(mLines != null && mLines.size() > 0){
			imageButton1.setVisibility(View.VISIBLE);
		}else{
			imageButton1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 图片上传结果: data.ResultMsg is the stored picture path
	 */
	private Handler pictureHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Only HTTP results tagged UPLOAD_PICTURE are handled here. Any state other than
			// success is reported to the user as a timeout.
			if(msg.what == BaseActivity.HTTP_REQ_RESULT){
				Bundle bundle = msg.getData();
				if(bundle != null && bundle.getInt("tagId") == UPLOAD_PICTURE){
					if(bundle.getString("req_state").equals("success")){
						String res = bundle.getString("req_msg");
						if(isSuccess(res)){
							try {
								// Any parse failure, including a reply without a data object,
								// lands in the catch below, and then no picture message is sent.
								String url = new JSONObject(res).optJSONObject("data").optString("ResultMsg");
								if(url != null){
									sendPicture(url,"1");
								}
							} catch (Exception e) {
							}
						}
					}else{
						ToastUtils.showToast("请求超时!");
					}
				}
			}
			super.handleMessage(msg);
		};
	};
}
