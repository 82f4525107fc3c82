package com.netease.sixteenhours.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * WeXin回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
