/*
 * Singleton that posts the app's status-bar notifications and wakes the screen. Each show method
 * builds an intent to MainActivity carrying a "type" extra, wraps it in a PendingIntent with its
 * own request code, and posts under a fixed id. The ids are 20 for voice chat, 1 for orders, 2 for
 * messages, 3 for server messages and 21 for group messages, so a newer notification replaces the
 * older one of the same kind. groupMessageNotify posts only when the screen was off or the chat
 * screen is not on top.
 */
package com.netease.sixteenhours.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.activity.MainActivity;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.entity.ChatMsgEntity;

public class NotifyManage {

	private Context context;

	private NotificationManager nm;
	
	private PendingIntent pd;

	/**
	 * Fixed ids: 20 is used by noticeMessage and 21 by groupMessageNotify, and the same ids are
	 * passed to cancelNotify by callers.
	 */
	public static int messageNotifyId = 20;
	public static int groupMessageNotifyId = 21;

	private static NotifyManage mNotifyManage;

	/**
	 * Keeps the first caller's Context for all later intents and system services.
	 */
	private NotifyManage(Context c) {
		this.context = c;
		nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	public static NotifyManage getInstance(Context c) {
		if (mNotifyManage == null) {
			mNotifyManage = new NotifyManage(c);
		}
		return mNotifyManage;
	}

	public void noticeMessage(ChatMsgEntity mChatMsgEntity) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent from this
		// method and replaces it. The result is kept in the pd field.
		pd = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Built through the old public Notification fields and setLatestEventInfo rather than the
		// builder used by the other methods.
		Notification baseNF = new Notification();
		baseNF.icon = R.drawable.logo_icon; // 通知显示图标
		baseNF.tickerText = mChatMsgEntity.getStrName();
		// 自定义声音
		baseNF.sound = Uri.parse("android.resource://"
				+ SixteenHoursApplication.getInstance().getPackageName()
				+ "/2131034116");

		baseNF.defaults |= Notification.DEFAULT_LIGHTS;

		// Plain assignment drops any flags set earlier; auto-cancel is then added so that a tap
		// removes the notification.
		baseNF.flags = Notification.FLAG_ONGOING_EVENT;

		// 自定义震动
		baseNF.defaults |= Notification.DEFAULT_VIBRATE;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;

		// Only voice messages (type "2") are posted; for any other type this method builds a
		// Notification but shows nothing.
		if (mChatMsgEntity.getType().equals("2")) {
			String notifyText = "[语音]";
			showLightScreen();
			baseNF.setLatestEventInfo(context, mChatMsgEntity.getStrName(),
					notifyText, pd);
			nm.notify(messageNotifyId,  baseNF);
		} 
	}

	/**
	 * 取消某个通知
	 * 
	 * @param id
	 */
	public void cancelNotify(int id) {
		if (nm != null) {
			nm.cancel(id);
		}
	}

	/**
	 * 取消所有通知
	 */
	public void cancelAllNotify() {
		if (nm != null) {
			nm.cancelAll();
		}
	}

	/***
	 * 显示新订单通知
	 */
	public void showCallNotification() {

		Intent intent = new Intent(context, MainActivity.class);
		//在Activity的最顶层，如果存在有该实例的Activity的实例，则直接将该实例置于
		//最顶部，同时如果在入栈的路径上有其它实例，都被全部移除堆栈。
		//Task+启动模式：多实例推荐为“singleInstance”，而“singleInstance”
		//是采用独立Task存储方式，不存在入栈出栈问题，所以自然不需要FLAG_ACTIVITY_SINGLE_TOP的设置。
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The "type" extra tells MainActivity which notification was tapped. The request code
		// differs per method because pending intents that differ only in extras would otherwise be
		// merged, and FLAG_UPDATE_CURRENT would overwrite the other one's extra.
		intent.putExtra("type", "order");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentTitle("新订单")
				.setContentText("您收到新的订单，请注意处理").setTicker("新订单")
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
				.setAutoCancel(true).setSmallIcon(R.drawable.logo_icon).setPriority(Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_VIBRATE);
		Notification notification = builder.build();

		// 发通知
		nm.notify(1, notification);
		
		showLightScreen();
	}
	
	
	/**
	 * 显示消息通知
	 */
	public void showMessageNotification(){

		Intent intent = new Intent(context, MainActivity.class);
		//在Activity的最顶层，如果存在有该实例的Activity的实例，则直接将该实例置于
		//最顶部，同时如果在入栈的路径上有其它实例，都被全部移除堆栈。
		//Task+启动模式：多实例推荐为“singleInstance”，而“singleInstance”
		//是采用独立Task存储方式，不存在入栈出栈问题，所以自然不需要FLAG_ACTIVITY_SINGLE_TOP的设置。
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", "message");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 2,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle("新消息").setContentText("您收到新的消息,请注意查看").setTicker("新消息")
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
				.setAutoCancel(true).setSmallIcon(R.drawable.logo_icon)
				.setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_VIBRATE);
		Notification notification = builder.build();

		// 发通知
		nm.notify(2, notification);
		showLightScreen();
	}
	
	
	/**
	 * 显示后台服务息通知
	 */
	public void showServerMessageNotification(String msg){

		Intent intent = new Intent(context, MainActivity.class);
		//在Activity的最顶层，如果存在有该实例的Activity的实例，则直接将该实例置于
		//最顶部，同时如果在入栈的路径上有其它实例，都被全部移除堆栈。
		//Task+启动模式：多实例推荐为“singleInstance”，而“singleInstance”
		//是采用独立Task存储方式，不存在入栈出栈问题，所以自然不需要FLAG_ACTIVITY_SINGLE_TOP的设置。
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", "servermessage");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 3,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// The title and ticker come from the app_name string in the com.talterio.imagebrowse
		// resources.
		builder.setContentTitle(context.getResources().getString(com.talterio.imagebrowse.R.string.app_name)).setContentText(msg)
		.setTicker(context.getResources().getString(com.talterio.imagebrowse.R.string.app_name))
		.setWhen(System.currentTimeMillis()).setAutoCancel(true).setSmallIcon(R.drawable.logo_icon)
		.setPriority(Notification.PRIORITY_HIGH)
		.setContentIntent(pendingIntent)
		.setDefaults(Notification.DEFAULT_VIBRATE);
		Notification notification = builder.build();

		// 发通知
		nm.notify(3, notification);
		showLightScreen();
	}
	
	
	/** 点亮屏幕 */
	public boolean showLightScreen() {
		// Returns true only when the screen was off. In that case a full wake lock with
		// ACQUIRE_CAUSES_WAKEUP turns the screen on, and the lock is released right after
		// acquiring it.
		boolean cancelScreen = false;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			PowerManager.WakeLock wakelock = pm
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"16hour");
			wakelock.acquire(); // 点亮屏幕
			wakelock.release();
			cancelScreen = true;
		}
		return cancelScreen;
	}

	public void groupMessageNotify(ChatMsgEntity chatMsgEntity) {
		// Waking runs first, and its result is used below: e.g. if the screen was on and the chat
		// screen is on top, nothing is posted.
		boolean cancelScreen=showLightScreen();
		if (cancelScreen || !SixteenHoursApplication.getInstance().isTopChat()){
			// Clears the earlier group notification before posting a new one under the same id 21.
			cancelNotify(groupMessageNotifyId);//先取消通知栏以前的通知
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("type", "groupmessage");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code equals the notification id, which is 21 and so differs from the 1,
			// 2 and 3 used above.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, groupMessageNotifyId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setTicker("群消息:" + chatMsgEntity.getStrGroupName());
			builder.setContentTitle("群消息:" + chatMsgEntity.getStrGroupName());
			// Types map to "[图片]" for "1", "[语音]" for "2" and the content text for "0"; any other
			// type leaves the content text unset.
			if (chatMsgEntity.getType().equals("1")) {
				builder.setContentText("[图片]");
			} else if (chatMsgEntity.getType().equals("2")) {
				builder.setContentText("[语音]");
			} else if (chatMsgEntity.getType().equals("0")) {
				builder.setContentText(chatMsgEntity.getStrContent());
			}
			builder.setSmallIcon(R.drawable.logo_icon);
			// Default priority, whereas the order, message and server notifications use high
			// priority.
			builder.setPriority(Notification.PRIORITY_DEFAULT);
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();

			// 发通知
			nm.notify(NotifyManage.groupMessageNotifyId, notification);
		}
	}
}
