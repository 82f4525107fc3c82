/*
 * Robolectric tests open the older chat, wait, more, question and recommend screens directly by
 * intent and drive them with clicks, dialogs and direct handler calls. The local servers are
 * started once before the tests. MessagesSettingsJobsTest helpers create customers, orders and
 * middlemen on them, and TestSupport.login sets the current account. Results are read from the
 * last toast, the database or the list rows.
 */
package com.netease.sixteenhours.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.TestSupport;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens kept from the older version, which nothing opens any more. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/**
	 * Runs once for the class, before any test.
	 */
	@BeforeClass
	public static void servers() {
		TestSupport.startServers();
	}

	/**
	 * Each chat screen reads a ChatMsgEntity under "chatData", holding the peer id, the order id
	 * (null when there is none) and a display name.
	 */
	private static Intent chat(Class<?> screen, String with, String order) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setStrId(with);
		entity.setOrderID(order);
		entity.setStrName("对方");
		return new Intent().setClassName("com.netease.sixteenhours", screen.getName()).putExtra("chatData", entity);
	}

	@Test
	public void eachOpensWithItsLayout() {
		TestSupport.login("13900000001", "123456");
		Activity wait = Robolectric.buildActivity(CarWaitCallActivity.class).setup().get();
		assertNotNull(wait.findViewById(R.id.mapview));
		// With no stored chat for this account, the button only reports that there are no records.
		wait.findViewById(R.id.imageButton2).performClick();
		assertEquals("无聊天记录!", TestSupport.lastToast());

		Activity carChat = Robolectric.buildActivity(CarChatActivity.class, chat(CarChatActivity.class, "13800000001", null))
				.setup().get();
		carChat.findViewById(R.id.imageHead).performClick();
		// Tapping the head shows the order management panel, and its start button is checked next.
		assertEquals(View.VISIBLE, carChat.findViewById(R.id.linearOrdersManage).getVisibility());
		carChat.findViewById(R.id.textStartOrders).performClick();
		// no order is stored for this chat
		assertEquals("无效的订单!", TestSupport.lastToast());

		Activity massChat = Robolectric.buildActivity(MassChatActivity.class, chat(MassChatActivity.class, "13900000001", null))
				.setup().get();
		assertNotNull(massChat.findViewById(R.id.textClientCanceltOrders));

		Activity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		assertNotNull(more.findViewById(R.id.imageButton1));
		Robolectric.buildActivity(TabQuestionsActivity.class).setup();
		Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertNotNull(test.findViewById(R.id.toggleButton1));
	}

	/** A finish or cancel lost on the way leaves the driver's chat with the customer in place. */
	@Test
	public void carChatKeepsItsMessagesWhenFinishOrCancelFails() {
		TestSupport.login("13900000001", "123456");
		String customer = "13800000001";
		// One stored message for the customer, so the count afterwards shows whether the chat was
		// cleared.
		ChatMsgEntity message = new ChatMsgEntity();
		message.setStrId(customer);
		message.setStrContent("我在门口");
		message.setType("0");
		message.setIsOwn("2");
		message.setHistory("1");
		DBManage db = new DBManage(SixteenHoursApplication.getInstance());
		db.insertMessageRecord(message, "客户", "");
		CarChatActivity carChat = Robolectric.buildActivity(CarChatActivity.class, chat(CarChatActivity.class, customer, null))
				.setup().get();
		// Each tag gets a failure reply on message what 100; handleMessage is called directly, so
		// it runs at once without the looper.
		for (int tag : new int[] { 401, 402 }) {
			Bundle reply = new Bundle();
			reply.putString(AsyncHttpReq.BUNDLE_REQ_STATE, AsyncHttpReq.REQ_STATE_FAIL);
			reply.putInt(AsyncHttpReq.BUNDLE_TAG, tag);
			Message failed = carChat.mhandler.obtainMessage(100);
			failed.setData(reply);
			carChat.mhandler.handleMessage(failed);
		}
		// The single message is still there after both failures.
		assertEquals(1, db.queryChatMessages(customer, 0, false).size());
	}

	@Test
	public void oldCustomerChatCancelsTheOrder() {
		String customer = MessagesSettingsJobsTest.newCustomer();
		// CalloutCar then AcceptOrder gives a real order for driver 13900000001, the same number
		// the chat opens with.
		String sign = MessagesSettingsJobsTest.send("CalloutCar", "TelePhone", customer, "Lon", "104.06", "Lat", "30.67")
				.getString("CallSign");
		String order = MessagesSettingsJobsTest.send("AcceptOrder", "CallSign", sign, "DriverPhone", "13900000001")
				.getString("OrderID");
		Activity chat = Robolectric.buildActivity(MassChatActivity.class, chat(MassChatActivity.class, "13900000001", order))
				.setup().get();
		chat.findViewById(R.id.imageHead).performClick();
		// The cancel is sent twice: the first time succeeds and the second is reported as already
		// cancelled, so each confirm reaches the server.
		for (String toast : new String[] { "取消成功!", "订单已取消" }) {
			chat.findViewById(R.id.textClientCanceltOrders).performClick();
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			// The neutral button is the confirm button of this dialog.
			confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertTrue(toast, TestSupport.waitFor(() -> toast.equals(TestSupport.lastToast())));
		}
	}

	/**
	 * getChildAt sees only laid-out rows, so it needs populateItems first.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void oldRecommendScreenAddsListsAndDeletes() {
		// A new number is registered as a middleman and approved before the screen opens.
		String agent = MessagesSettingsJobsTest.newCustomer();
		MessagesSettingsJobsTest.send("RegisterMiddleman", "TelePhone", agent, "RealName", "新经纪人");
		MessagesSettingsJobsTest.admin("AuditMiddleman", "TelePhone", agent, "AuditStatus", "1");
		CustomRecommendActivity screen = Robolectric.buildActivity(CustomRecommendActivity.class).setup().get();
		screen.findViewById(R.id.add_custom_btn).performClick();
		// "17" plus nine digits from nanoTime makes an 11-digit number, different for each run, so
		// the first submit is not a duplicate.
		String phone = "17" + String.format("%09d", System.nanoTime() % 1000000000L);
		((EditText) screen.findViewById(R.id.add_custom_name)).setText("欧阳王二麻子哥");
		((EditText) screen.findViewById(R.id.add_custom_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.add_custom_info)).setText("锦江花园");
		// Seven characters fail the six-character limit; the next tries fail on '#', and then "王二"
		// passes.
		screen.findViewById(R.id.submit_add_custom_btn).performClick();
		assertEquals("姓名不能超过六位", TestSupport.lastToast());
		((EditText) screen.findViewById(R.id.add_custom_name)).setText("王二#");
		screen.findViewById(R.id.submit_add_custom_btn).performClick();
		assertEquals("姓名不允许输入特殊符号", TestSupport.lastToast());
		((EditText) screen.findViewById(R.id.add_custom_name)).setText("王二");
		screen.findViewById(R.id.submit_add_custom_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "提交成功".equals(TestSupport.lastToast())));
		// A successful submit clears the phone field, so the fields are filled again before the
		// duplicate try.
		assertEquals("", ((EditText) screen.findViewById(R.id.add_custom_phone)).getText().toString());
		((EditText) screen.findViewById(R.id.add_custom_name)).setText("王二");
		((EditText) screen.findViewById(R.id.add_custom_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.add_custom_info)).setText("锦江花园");
		screen.findViewById(R.id.submit_add_custom_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> "您已经推荐了此用户".equals(TestSupport.lastToast())));

		screen.findViewById(R.id.show_custom_btn).performClick();
		ListView list = screen.findViewById(R.id.recommend_custom_listview);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
		// Lays out the adapter's rows as children so their text views can be read.
		shadowOf(list).populateItems();
		assertEquals(phone, row(list, 0, R.id.rc_show_phone));
		assertEquals("王二", row(list, 0, R.id.rc_show_name));
		assertEquals("有效", row(list, 0, R.id.rc_show_datetime));
		// The long-click listener is called directly with row 0, which opens the delete
		// confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您是否要删除王二", ((TextView) confirm.findViewById(R.id.chat_dialog_title)).getText().toString());
		confirm.findViewById(R.id.chat_dialog_sure).performClick();
		assertTrue(TestSupport.waitFor(() -> "删除成功".equals(TestSupport.lastToast())));
		// After the delete the list reloads empty.
		assertEquals(0, list.getAdapter().getCount());
	}
}
