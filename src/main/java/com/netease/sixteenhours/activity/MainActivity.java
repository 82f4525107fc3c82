/*
 * Builds the bottom-bar tab host from the logged-in user's type and keeps its badges current.
 * Every tab switch goes through the radio group: setJumpToNextTab or a tap checks a button, and
 * the group listener calls changeTab. changeTab stores the page tag in the application, shows the
 * tab, updates the top-chat flag, broadcasts action.tab.change and refreshes the badges. The
 * badges are recomputed from the database and preferences on each tab change, on resume and on the
 * broadcasts registered in onCreate. The static instance, tab bar and chat button are set in
 * onCreate, so the static methods act on the latest created screen.
 */
package com.netease.sixteenhours.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.base.ActivityGroupActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.dialog.FullScreenAdDialog;
import com.netease.sixteenhours.preference.PreferenceUtils;

/**
 * 主界面: the tab host. The four tabs (tags "1".."4" = the application's page tag) depend on the
 * user type, and tab "2" is always the chat screen of that type. Login, logout and the
 * notifications reach it with CLEAR_TOP, which creates it again, so the tabs are built once in
 * onCreate.
 */
public class MainActivity extends ActivityGroupActivity {

	/**
	 * Assigned in onCreate, so getMainActivity returns the latest created instance, or null before
	 * the first one.
	 */
	private static MainActivity mainActivity = null;

	/**
	 * 底部导航栏, hidden while the keyboard is open in a chat tab
	 */
	private static RelativeLayout relativeTab;
	
	private RadioGroup main_radio;
	private RadioButton radio_button0, radio_button2, radio_button3;
	/**
	 * 聊天Tab的按钮, the chat screens place their guide image over it
	 */
	public static RadioButton radio_button1;
	
	/**
	 * 首页(呼叫)未读数
	 */
	public TextView textUnreadMessage1;
	/**
	 * 聊天未读数
	 */
	public TextView textUnreadMessage2;
	/**
	 * 系统消息 / 新版本提示
	 */
	private TextView textUnreadMessage4;
	
	private TabHost tabHost;
	private DBManage dbManage;
	/**
	 * Set when the checked tab changes, cleared after the click that changed it: a tap that
	 * changes the tab is not a tap on the tab already shown
	 */
	private boolean tabChangedByTap;

	/**
	 * The tab screens of each user type, in tab order.
	 * 我的: PersonalCenterActivity for customers and drivers, because it is the one that handles
	 * a user who is not logged in (register/login link) and the driver's exit flag in onRestart,
	 * like the other driver tabs. Brokers get PersonalMenuActicity, the only one with a broker
	 * menu (settings and identity); their fourth slot has it instead of TabUserMoreActivity,
	 * since brokers receive no server messages (push type 18 is skipped for them).
	 */
	private static final Class<?>[] TABS_MASS = { MapMassCallActivity.class,
			CustomerChatActivity.class, PersonalCenterActivity.class,
			TabUserMoreActivity.class };
	private static final Class<?>[] TABS_DRIVER = { CarCallsActivity.class,
			DriverChatActivity.class, PersonalCenterActivity.class,
			TabUserMoreActivity.class };
	private static final Class<?>[] TABS_BROKER = {
			CounselorCallsActivity.class, AgentChatActivity.class,
			BrokerCustomerListActivity.class, PersonalMenuActicity.class };

	/**
	 * The labels run parallel to the class arrays: index i is the label of tab i + 1.
	 */
	private static final String[] TEXTS_MASS = { "首页", "消息", "我的", "更多" };
	private static final String[] TEXTS_DRIVER = { "接单", "消息", "我的", "更多" };
	private static final String[] TEXTS_BROKER = { "接单", "消息", "客户", "我的" };

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Results of screens that a tab started through getParent().startActivityForResult are
	 * passed on to the current tab when it implements this.
	 */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_item);
		mainActivity = this;
		dbManage = new DBManage(this);
		findViews();
		initTabs();

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.update.unread.message");
		filter.addAction("action.show.chat.update");
		filter.addAction("action.chat.message.jump");
		filter.addAction("action.unread.server.message");
		filter.addAction("action.version.update");
		// Registered in onCreate and removed in onDestroy, so the badges also follow broadcasts
		// while another screen is in front.
		registerReceiver(receiver, filter);

		// 通知栏进入时跳转到对应的Tab
		String type = getIntent().getStringExtra("type");
		// Example: type "groupmessage" opens tab 2, and a missing or unknown type opens tab 1.
		if ("order".equals(type)) {
			setJumpToNextTab("1");
		} else if ("message".equals(type) || "groupmessage".equals(type)) {
			setJumpToNextTab("2");
		} else if ("servermessage".equals(type)) {
			setJumpToNextTab("4");
		} else {
			setJumpToNextTab("1");
		}

		// 全屏广告每次启动只展示一次, not again when login or logout rebuilds this screen
		if (!SixteenHoursApplication.getInstance().isShowHomeAd()) {
			SixteenHoursApplication.getInstance().setShowHomeAd(true);
			FullScreenAdDialog fullScreenAdDialog = new FullScreenAdDialog(this, dbManage);
			fullScreenAdDialog.createAd();
			fullScreenAdDialog.showAd();
		}
	}

	private void findViews() {
		relativeTab = (RelativeLayout) findViewById(R.id.relativeTab);
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
		radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		textUnreadMessage1 = (TextView) findViewById(R.id.textUnreadMessage1);
		textUnreadMessage2 = (TextView) findViewById(R.id.textUnreadMessage2);
		textUnreadMessage4 = (TextView) findViewById(R.id.textUnreadMessage4);
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Set on every check change, including those made by setJumpToNextTab, which
				// clears it again right after.
				tabChangedByTap = true;
				switch (checkedId) {
				case R.id.radio_button0:
					changeTab("1");
					break;
				case R.id.radio_button1:
					changeTab("2");
					break;
				case R.id.radio_button2:
					changeTab("3");
					break;
				case R.id.radio_button3:
					changeTab("4");
					break;
				default:
					break;
				}
			}
		});
		// 司机再次点击聊天Tab: 收起/展开聊天窗口 (the map then shows the drivers near the customer)
		radio_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace: tapping the chat button while tab 1 is shown checks it first, so the flag
				// is true and nothing is hidden. A second tap changes nothing, the flag is false,
				// and a driver (type 1) gets hideChatWindow.
				if (!tabChangedByTap && LoginAccount.getInstance().getUserType() == 1) {
					DriverChatActivity.hideChatWindow();
				}
				tabChangedByTap = false;
			}
		});
	}

	private void initTabs() {
		Class<?>[] tabs;
		String[] texts;
		int userType = LoginAccount.getInstance().getUserType();
		// Type 1 is a driver and 2 a broker; any other value, 0 included, gets the customer tabs.
		if (userType == 1) {
			tabs = TABS_DRIVER;
			texts = TEXTS_DRIVER;
		} else if (userType == 2) {
			tabs = TABS_BROKER;
			texts = TEXTS_BROKER;
		} else {
			tabs = TABS_MASS;
			texts = TEXTS_MASS;
		}
		radio_button0.setText(texts[0]);
		radio_button1.setText(texts[1]);
		radio_button2.setText(texts[2]);
		radio_button3.setText(texts[3]);
		tabHost = getTabHost();
		for (int i = 0; i < tabs.length; i++) {
			// Tab tags are the positions plus one, matching the tags that changeTab parses into
			// the page tag.
			String tag = String.valueOf(i + 1);
			tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag)
					.setContent(new Intent(this, tabs[i])));
		}
	}

	/**
	 * 跳转到指定Tab ("1".."4"); the radio bar follows, and its listener switches the tab.
	 */
	public void setJumpToNextTab(String tabTag) {
		if (tabTag.equals("1")) {
			radio_button0.setChecked(true);
		} else if (tabTag.equals("2")) {
			radio_button1.setChecked(true);
		} else if (tabTag.equals("3")) {
			radio_button2.setChecked(true);
		} else if (tabTag.equals("4")) {
			radio_button3.setChecked(true);
		}
		// A jump made in code is not a tap; if the flag were left true, the next tap on the chat
		// button would be ignored.
		tabChangedByTap = false;
	}

	private void changeTab(String tabTag) {
		int pageTag = Integer.parseInt(tabTag);
		// The page tag is set first: the tab screens read it when they are created or resumed.
		SixteenHoursApplication.getInstance().setPageTag(pageTag);
		tabHost.setCurrentTabByTag(tabTag);
		// Only the chat tab counts as the top chat. onPause clears the flag and onResume
		// recomputes it from the page tag.
		SixteenHoursApplication.getInstance().setTopChat(pageTag == 2);
		// Sent after the page tag and flag are updated, so receivers read the new tab.
		sendBroadcast(new Intent("action.tab.change"));
		if (pageTag == 1) {
			// The home badge is only hidden here; nothing in this class shows it again.
			textUnreadMessage1.setVisibility(View.GONE);
		}
		updateUnreadMessage();
		updateServerMessage();
	}

	/**
	 * 刷新底部聊天未读数: unread two-person messages plus unread messages of the open group chats,
	 * not shown while the chat tab is the current one.
	 */
	private void updateUnreadMessage() {
		// Both counts come back as strings and are parsed before adding: 60 + 45 = 105 shows
		// "···", 40 + 59 = 99 shows "99", and 0 hides the badge.
		int num = Integer.parseInt(dbManage.queryAllUnreadMsg())
				+ Integer.parseInt(dbManage.queryAllGroupListChatUnreadMsg());
		if (num > 0 && SixteenHoursApplication.getInstance().getPageTag() != 2) {
			if (num >= 100) {
				textUnreadMessage2.setText("···");
			} else {
				textUnreadMessage2.setText(num + "");
			}
			textUnreadMessage2.setVisibility(View.VISIBLE);
		} else {
			textUnreadMessage2.setVisibility(View.GONE);
		}
	}

	/**
	 * 系统消息或新版本提示: a new server message ("servermessageShow") or a new version not yet
	 * seen on the more tab ("knowVersion" 2), which is tab 4 except for brokers.
	 */
	private void updateServerMessage() {
		// With the defaults false and 1, the badge appears only once either preference has been
		// written.
		boolean show = PreferenceUtils.getPrefBoolean(this, "servermessageShow", false)
				|| PreferenceUtils.getPrefInt(this, "knowVersion", 1) == 2;
		// Brokers never get this badge, and it is hidden while tab 4 is shown.
		if (show && LoginAccount.getInstance().getUserType() != 2
				&& SixteenHoursApplication.getInstance().getPageTag() != 4) {
			textUnreadMessage4.setVisibility(View.VISIBLE);
		} else {
			textUnreadMessage4.setVisibility(View.GONE);
		}
	}

	@Override
	protected void updateVersionNotify(String string) {
		// A version notice refreshes the same badge rather than a separate one.
		updateServerMessage();
	}

	/**
	 * 隐藏底部导航
	 */
	public static void goneDaoHang() {
		// Acts on the bar found by the latest onCreate, since the field is static.
		relativeTab.setVisibility(View.GONE);
	}

	/**
	 * 显示底部导航
	 */
	public static void showDaoHang() {
		relativeTab.setVisibility(View.VISIBLE);
	}

	public void changeWindowsSoftInputMode(int mode) {
		getWindow().setSoftInputMode(mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the current tab's screen gets the result, and only if it implements the listener;
		// otherwise the result is dropped.
		Activity activity = getCurrentActivity();
		if (activity instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) activity).onTabActivityResult(requestCode, resultCode, data);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions only change the chat count, so both refresh that badge.
			if (action.equals("action.update.unread.message")
					|| action.equals("action.show.chat.update")) {
				updateUnreadMessage();
			} else if (action.equals("action.chat.message.jump")) {
				setJumpToNextTab("2");
			} else if (action.equals("action.unread.server.message")) {
				updateServerMessage();
			} else if (action.equals("action.version.update")) {
				updateVersion();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SixteenHoursApplication.getInstance().setTopChat(
				SixteenHoursApplication.getInstance().getPageTag() == 2);
		updateUnreadMessage();
		updateServerMessage();
	}

	@Override
	protected void onPause() {
		SixteenHoursApplication.getInstance().setTopChat(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; without it the receiver would outlive this screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
