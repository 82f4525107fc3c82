/*
 * Collects device, process and package queries used across screens. Several methods ask
 * ActivityManager for the running tasks, processes or services and match them by class or package
 * name. The version helpers read this package's info through the application instance's context.
 * When the lookup fails, they fall back to 0 or an empty string.
 */
package com.netease.sixteenhours.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.netease.sixteenhours.application.SixteenHoursApplication;

import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {

	/**
	 * 隐藏软键盘
	 * 
	 * @param activity
	 */
	public static void keyboardHide(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no keyboard to hide.
		View view = activity.getCurrentFocus();
		if (view != null) {
			// Flags 0 places no restriction, so the keyboard is hidden whether it was shown
			// implicitly or explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 获取设备的机器码,登录时作为MachineID上传。The telephony device id is used when the system
	 * hands it out, otherwise ANDROID_ID; either is stable for the device, and null is possible.
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws SecurityException, and the ANDROID_ID
			// fallback below is used.
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Newer systems refuse the device id to ordinary apps.
		}
		if (deviceId == null || deviceId.equals("")) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	/**
	 * 判断某个界面是否在栈顶
	 * 
	 * @param context
	 * @param activityName
	 *            界面类的简单类名,如 "MassChatActivity"
	 * @return
	 */
	public static boolean isTopActivity(Context context, String activityName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the top task only. On newer systems this list may contain only the caller's own
		// tasks.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		String className = tasks.get(0).topActivity.getClassName();
		// Compares the simple name only: "a.b.MassChatActivity" matches "MassChatActivity". A name
		// without a dot also works, because lastIndexOf gives -1 and the substring starts at 0.
		return className.substring(className.lastIndexOf('.') + 1).equals(
				activityName);
	}

	/**
	 * 判断应用是否在前台(栈顶)
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTopPackage(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo process : processes) {
			// Matches the process whose name equals the package name exactly. Processes with a
			// suffix such as ":remote" are not considered.
			if (process.processName.equals(packageName)) {
				// Only IMPORTANCE_FOREGROUND counts, so a process that is visible but not in the
				// foreground reports false.
				return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 判断服务是否在运行
	 * 
	 * @param className
	 *            服务的完整类名
	 * @param context
	 * @return
	 */
	public static boolean isWorked(String className, Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no cap can leave one out.
		List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (RunningServiceInfo service : services) {
			// The ComponentName's class name is fully qualified, so a simple class name never
			// matches.
			if (service.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取版本号(versionCode)
	 * 
	 * @return
	 */
	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// 0 marks a failed lookup, not a real version code.
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 获取版本名(versionName)
	 * 
	 * @return
	 */
	public static String getVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		Context context = SixteenHoursApplication.getInstance().getContext();
		try {
			// Flags 0 asks only for basic package info, which already includes versionCode and
			// versionName.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
