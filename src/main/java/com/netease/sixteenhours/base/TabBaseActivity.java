/*
 * A base for the tab screens hosted inside the main tab activity. It intercepts the back key for
 * one user type, so the whole tab host goes to the background instead of the tab screen finishing.
 */
package com.netease.sixteenhours.base;

import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.HousesListManage;
import com.netease.sixteenhours.application.SixteenHoursApplication;

/**
 * MainActivity 中各个Tab页的基类. Same members as BaseActivity, plus the popup and the houses list
 * that the tab screens share.
 */
public abstract class TabBaseActivity extends BaseActivity{
	
	/**
	 * Tab页上弹出的窗口,切换/离开时由子类关闭. Static: DriverChatActivity closes it from a static
	 * method.
	 */
	protected static PopupWindow popupWindow;
	
	/**
	 * 楼盘列表管理(地图页使用)
	 */
	protected HousesListManage mHousesListManage;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 宇航员按返回键不退出程序: the tab host goes to the background and the exit flag is set,
		// so the tab screens' onRestart refreshes the unread messages when it comes back. Other
		// users leave the app as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && LoginAccount.getInstance().getUserType() == 1){
			SixteenHoursApplication.getInstance().setExitFlag(true);
			// getParent is the hosting tab activity. Moving its task back leaves the tabs in
			// place, and returning true keeps the key from reaching BaseActivity.
			getParent().moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
