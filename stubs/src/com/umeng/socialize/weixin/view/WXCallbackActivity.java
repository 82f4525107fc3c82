/*
 * Stand-in for the Umeng share SDK, which no registry serves: the screen WeChat calls back into
 * after a share. No share goes out here, so it has nothing to handle.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
