/*
 * Shows the logged-in account's name, avatar and a QR code made from a spread URL fetched from the
 * server, and lets the user save that QR image to the Downloads folder. findViews posts message 1
 * to the handler, which sends a "GetSpreadUrl" request through AsyncHttpReq and hands it the same
 * handler. The handler treats message 100 as the reply, and a successful reply becomes a 400x400
 * QR bitmap with a logo. That bitmap field is shared by the handler, the save action in selectItem
 * and onDestroy, which recycles it. The "more" button opens a PopupMenu or an AlertDialog list
 * depending on the SDK level, and both end in selectItem; the share-dialog rows route through
 * onClick to ShareOther.
 */
package com.netease.sixteenhours.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.dialog.LoadingDialog;
import com.netease.sixteenhours.httpReq.AsyncHttpReq;
import com.netease.sixteenhours.image.ImageHelper;
import com.netease.sixteenhours.json.JsonJoint;
import com.netease.sixteenhours.utils.DisplayUtil;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ShareUtils;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.RoundImageView;
import com.netease.sixteenhours.zxing.CreateQRImage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;

/**
 * 个人身份界面 我的名片
 * 
 * 
 */
public class MyIdentityActivity extends BaseActivity implements
		PopupMenu.OnMenuItemClickListener {
	/**
	 * Target view handed to CreateQRImage when the QR bitmap is generated.
	 */
	private ImageView imageIdentity;
	/** 菜单选项 */
	private String[] items = { "保存二维码到手机" };
	/**
	 * Rebuilt on every "more" tap on older SDKs; its only item, index 0, is passed to selectItem.
	 */
	private AlertDialog.Builder dialog;

	/** 二维码图片资源 */
	private Bitmap bitmap;

	/** 头像、姓名 资源 */
	private TextView textName;
	private RoundImageView roundImageView;
	/**
	 * The SpreadUrl from the server reply that gets encoded into the QR code; null until a
	 * successful reply arrives.
	 */
	private String QRCodeUrl;
	
	/** ---------------------------------------------------分享代码bean-------------------------------------------------------*/
	private ShareUtils mShare;
	/**
	 * Created by showShareDialog; every platform case in onClick dismisses it, so those cases rely
	 * on it having been shown.
	 */
	private Dialog mShareDialog;
	
	/**
	 * Each share layout id in onClick maps to one of these platform constants.
	 */
	private SHARE_MEDIA mPlatform_QQ = SHARE_MEDIA.QQ;
	private SHARE_MEDIA mPlatform_QZONE = SHARE_MEDIA.QZONE;
	private SHARE_MEDIA mPlatform_WXZONE = SHARE_MEDIA.WEIXIN_CIRCLE;
	private SHARE_MEDIA mPlatform_WXFRIEND = SHARE_MEDIA.WEIXIN;
	private SHARE_MEDIA mPlatform_SINA = SHARE_MEDIA.SINA;
	private SHARE_MEDIA mPlatform_TENCENT=SHARE_MEDIA.TENCENT;
	public static final String DESCRIPTOR = "com.umeng.share";
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);
	
	/** ---------------------------------------------------分享代码bean-------------------------------------------------------*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before findViews, which displays the avatar with mImageLoader and options.
		initUniversalImage(R.drawable.default_16img, R.drawable.default_16img, R.drawable.default_16img);
		super.setContentView(R.layout.myy_identity_activity);
		findViews();
	}

	private void findViews() {
		// Called before imageButton2 is used at the end of this method.
		getTitleViews();
		imageIdentity = (ImageView) findViewById(R.id.imageIdentity);
		textName = (TextView) findViewById(R.id.textName);
		roundImageView = (RoundImageView) findViewById(R.id.roundImageView1);

		textName.setText(loginAccount.getRealName());
		mImageLoader.displayImage(loginAccount.getHeadUrl(),
				roundImageView, options);

		// Queues the QR request instead of running it directly, so handler case 1 runs only after
		// onCreate has returned.
		handler.sendEmptyMessage(1);

		imageButton2.setImageResource(R.drawable.more);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.imageButton1:
			finish();
			break;
		// 更多键
		case R.id.imageButton2:

			// API 15 and above get an anchored PopupMenu; API 14 and below fall back to a dialog
			// list built from items.
			if (Build.VERSION.SDK_INT > 14) {
				PopupMenu popup = new PopupMenu(MyIdentityActivity.this, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.identity_popup_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(MyIdentityActivity.this);
				popup.show();
			} else {
				dialog = new AlertDialog.Builder(this);
				dialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index into items, so the only possible value is 0, the save
						// action.
						selectItem(which);
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
			break;


		// Each share case closes the dialog first and then starts a direct share to the matching
		// platform.
		case R.id.share_layout_weixin_friend:
			mShareDialog.dismiss();
			ShareOther(mPlatform_WXFRIEND);
			break;
		case R.id.share_layout_xinlang_weibo:
			mShareDialog.dismiss();
			ShareOther(mPlatform_SINA);
			break;
		case R.id.share_layout_qq:
			mShareDialog.dismiss();
			ShareOther(mPlatform_QQ);
			break;
		case R.id.share_layout_weixin_zone:
			mShareDialog.dismiss();
			ShareOther(mPlatform_WXZONE);
			break;
		case R.id.share_layout_qq_zone:
			mShareDialog.dismiss();
			ShareOther(mPlatform_QZONE);
			break;
		case R.id.share_layout_qq_weibo:
			mShareDialog.dismiss();
			ShareOther(mPlatform_TENCENT);
			break;
		case R.id.share_cancel:
			mShareDialog.dismiss();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the QR bitmap and nulls the field before super.onDestroy, so a later selectItem
		// sees no bitmap.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
		super.onDestroy();
	}

	/** 二维码的网络请求状态获取 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 发送请求二维码网络连接
				if (NetworkUtil.isNetworkConnected(MyIdentityActivity.this)) {
					LoadingDialog.createLoadingDialog(MyIdentityActivity.this,
							"正在生成二维码...",true);
					// Fills the inherited request map with the account's phone, name and user
					// type, with the type converted to a string.
					map.put("TelePhone", loginAccount.getTelePhone());
					map.put("RealName", loginAccount.getRealName());
					map.put("UserType", String.valueOf(loginAccount.getUserType()));
					String reqJson = JsonJoint.httpReqDataJoint("GetSpreadUrl",
							map);
					// Gives AsyncHttpReq this same handler so the reply comes back into case 100
					// below.
					AsyncHttpReq asyncHttpReq = new AsyncHttpReq(handler,
							reqJson);
					asyncHttpReq.execute("");
				}else {
					ToastUtils.showToast(MyIdentityActivity.this.getString(R.string.netError));
				}
				break;
			case 100:
				// The loading dialog is closed first, whatever the outcome of the request.
				LoadingDialog.cancelDialog();
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// Any req_state other than "success" shows the network-error toast and builds
					// no QR code.
					if (bundle.getString("req_state").equals("success")) {// 网络返回成功
						int tag = bundle.getInt("tagId");// 获取请求ID

						String res = bundle.getString("req_msg");// 获取请求回来的数据
						// The QR code is built only when isSuccess accepts the body and the tag is
						// 100; in any other case nothing is shown.
						if (isSuccess(res)) {// 如果返回的是200
							if (tag == 100) {
								// 二维码的产生
								try {
									JSONObject jsonObject = new JSONObject(res);
									// Reads data.SpreadUrl; an exception thrown anywhere in this
									// try block is caught and ignored, so bitmap keeps its
									// previous value.
									QRCodeUrl = jsonObject.optJSONObject("data")
											.optString("SpreadUrl");
									CreateQRImage createQRImage = new CreateQRImage(
											imageIdentity);

									// The QR image is 400 by 400 pixels, with the identity logo
									// decoded from resources passed in as the centre image.
									bitmap = createQRImage
											.createQRImage(
													QRCodeUrl,
													400,
													400,
													BitmapFactory
															.decodeResource(
																	getResources(),
																	R.drawable.identity_logo_icon));
								} catch (Exception e) {
								}

							}
						}
					} else {

						ToastUtils.showToast(getString(R.string.netError));
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	
	
	/**
	 * 分享弹出窗口
	 */
	private void showShareDialog() {
		// A new Dialog is built on each call; the row clicks below are wired to this activity's
		// onClick.
		mShareDialog = new Dialog(this);
		mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShareDialog.setContentView(R.layout.share);

		Window dialogWindow = mShareDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Setting the width to the screen width and the gravity to BOTTOM makes the dialog show as
		// a full-width sheet at the bottom of the screen.
		lp.width = DisplayUtil.getWidth(this);// 宽度
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);

		mShareDialog.setCancelable(true);
		mShareDialog.show();

		LinearLayout share_layout_weixin_friend = (LinearLayout) mShareDialog
				.findViewById(R.id.share_layout_weixin_friend);
		LinearLayout share_layout_xinlang_weibo = (LinearLayout) mShareDialog
				.findViewById(R.id.share_layout_xinlang_weibo);
		LinearLayout share_layout_qq = (LinearLayout) mShareDialog
				.findViewById(R.id.share_layout_qq);
		LinearLayout share_layout_weixin_zone = (LinearLayout) mShareDialog
				.findViewById(R.id.share_layout_weixin_zone);
		LinearLayout share_layout_qq_zone = (LinearLayout) mShareDialog
				.findViewById(R.id.share_layout_qq_zone);
		LinearLayout share_layout_qq_weibo = (LinearLayout) mShareDialog
				.findViewById(R.id.share_layout_qq_weibo);
		Button cancel = (Button) mShareDialog.findViewById(R.id.share_cancel);

		share_layout_weixin_friend.setOnClickListener(this);
		share_layout_xinlang_weibo.setOnClickListener(this);
		share_layout_qq.setOnClickListener(this);
		share_layout_weixin_zone.setOnClickListener(this);
		share_layout_qq_zone.setOnClickListener(this);
		share_layout_qq_weibo.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the SSO handler registered for this requestCode so a platform
		// login can complete; codes with no handler are ignored.
		UMSsoHandler ssoHandler = mShare.getController().getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 分享到指定平台
	 * 
	 * @param shareMedia
	 */
	private void ShareOther(SHARE_MEDIA shareMedia) {
		// onComplete treats eCode 200 as success; any other code, for example 500, gives "分享失败
		// [500]", which is only printed to standard output.
		mShare.getController().directShare(MyIdentityActivity.this,
				shareMedia, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText = "分享成功";
						if (eCode != 200) {
							showText = "分享失败 [" + eCode + "]";
						}
						System.out.println(">>>>>>>>>" + showText);
					}
				});
	}

	/** 菜单选项处理 */
	private void selectItem(int position) {
		switch (position) {
		case 0:
			if (bitmap != null) {
				// The file goes to the public Downloads directory under the account's phone
				// number, for example phone 123 gives .../Download/123.jpg.
				String savePath = android.os.Environment
						.getExternalStoragePublicDirectory(
								android.os.Environment.DIRECTORY_DOWNLOADS)
						+ "/" + loginAccount.getTelePhone() + ".jpg";
				ImageHelper
						.saveFile(bitmap, savePath);
				ToastUtils.showToast("保存成功" + savePath);
			} else {
				ToastUtils.showToast("二维码不存在");
			}
			break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// The savePhone item maps to index 0; true is returned for every item, so the click always
		// counts as handled.
		switch (item.getItemId()) {
		case R.id.savePhone:
			selectItem(0);
			break;
		}
		return true;
	}
}
