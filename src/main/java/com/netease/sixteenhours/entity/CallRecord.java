/*
 * Persists small pieces of call and chat state in SharedPreferences through the application
 * context. A lazily created singleton maps a phone number to an order ID string through
 * PreferenceUtils, using the number as the key. Separately, it keeps a single chat-contact
 * snapshot in the "chatRecord" file. saveChatRecord writes the non-null fields of a ChatMsgEntity,
 * getChatReocrd rebuilds an entity from whichever keys exist, and clearChatReocrd empties that
 * file.
 */
package com.netease.sixteenhours.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.preference.PreferenceUtils;

import java.util.Map;

public class CallRecord {
	private static CallRecord callRecord;

	/*
	 * 获取CallRecord单例
	 */
	public final static CallRecord getInstance() {
		// Creates the instance on the first call; after onDestory resets it, the next call builds
		// a new one.
		if (callRecord == null) {

			callRecord = new CallRecord();
		}

		return callRecord;
	}

	/**
	 * Passes an empty string as the fallback for a number that has no saved order.
	 */
	public String getCallOrdersId(String telPhone) {
		String ordersId = PreferenceUtils.getPrefString(
				SixteenHoursApplication.getInstance().getContext(), telPhone,
				"");
		return ordersId;
	}

	/**
	 * Each phone number keeps one order ID; a second call for the same number overwrites the
	 * first.
	 */
	public void setCallRecord(String telPhone, String ordersId) {
		PreferenceUtils.setPrefString(SixteenHoursApplication.getInstance()
				.getContext(), telPhone, ordersId);
	}

	public void onDestory() {
		callRecord = null;
	}

	// 保存聊天记录
	public void saveChatRecord(ChatMsgEntity chatMsgEntity) {
		SharedPreferences sh = SixteenHoursApplication.getInstance()
				.getContext()
				.getSharedPreferences("chatRecord", Context.MODE_PRIVATE);
		Editor editor = sh.edit();
		// Null fields are skipped, so a value saved earlier under that key stays in the file
		// instead of being cleared.
		if (chatMsgEntity.getStrIcon() != null) {
			editor.putString("icon", chatMsgEntity.getStrIcon());

		}
		if (chatMsgEntity.getStrId() != null) {
			editor.putString("strId", chatMsgEntity.getStrId());

		}
		if (chatMsgEntity.getStrName() != null) {
			editor.putString("strName", chatMsgEntity.getStrName());

		}
		if (chatMsgEntity.getCarNo() != null) {
			editor.putString("CarNo", chatMsgEntity.getCarNo());

		}
		if (chatMsgEntity.getLatitude() != null) {
			editor.putString("Lat", chatMsgEntity.getLatitude());

		}
		if (chatMsgEntity.getLongitude() != null) {
			editor.putString("Lon", chatMsgEntity.getLongitude());

		}
		if (chatMsgEntity.getOrderID() != null) {
			editor.putString("OrderID", chatMsgEntity.getOrderID());

		}

		// commit writes synchronously and returns only after the save finishes.
		editor.commit();
	}
	// 取聊天记录
	public  ChatMsgEntity getChatReocrd(){
		SharedPreferences sh = SixteenHoursApplication.getInstance()
				.getContext()
				.getSharedPreferences("chatRecord", Context.MODE_PRIVATE);
		Map<String, String>  map = (Map<String, String> ) sh.getAll();
		ChatMsgEntity chatMsgEntity = null;
		// An empty file yields null rather than an empty entity, so callers must null-check the
		// result.
		if(map.size()>0){
			chatMsgEntity=new ChatMsgEntity();
			if(map.containsKey("icon")){
				chatMsgEntity.setStrIcon(map.get("icon"));
			}
			if(map.containsKey("strId")){
				chatMsgEntity.setStrId(map.get("strId"));
			}
			if(map.containsKey("strName")){
				chatMsgEntity.setStrName(map.get("strName"));
			}
			if(map.containsKey("CarNo")){
				chatMsgEntity.setCarNo(map.get("CarNo"));
			}
			if(map.containsKey("OrderID")){
				chatMsgEntity.setOrderID(map.get("OrderID"));
			}
			if(map.containsKey("Lon")){
				chatMsgEntity.setLongitude(map.get("Lon"));
				
			}
			if(map.containsKey("Lat")){
				chatMsgEntity.setLatitude(map.get("Lat"));
			}
		}
		
		return chatMsgEntity;
		
	}
	public void clearChatReocrd(){
		SharedPreferences sh = SixteenHoursApplication.getInstance()
				.getContext()
				.getSharedPreferences("chatRecord", Context.MODE_PRIVATE);
		Editor editor = sh.edit();
		editor.clear();
		editor.commit();
	
		
	}

}
