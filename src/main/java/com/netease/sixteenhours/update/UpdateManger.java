/*
 * Drives an in-app update: a notice dialog offers the update, and accepting it opens a progress
 * dialog and downloads the APK to a fixed cache path. The FileDownloadManage callbacks post
 * message codes to mHandler, which updates the progress bar, launches the installer when the file
 * is non-empty and closes the progress dialog. A failed download reopens the notice dialog with a
 * retry title and the stored mustupdate flag. An optional OnUpdateListener is told of each stage.
 */
package com.netease.sixteenhours.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.talterio.imagebrowse.download.FileDownloadManage;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.base.ActivityGroupActivity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.NumberProgressBar;

import java.io.File;

public class UpdateManger implements FileDownloadManage.OnDownloadFileListener {
	private String updateMsg = "有最新的软件包，请下载！";
	private String apkUrl = null;

	private Dialog noticeDialog;

	private Dialog downloadDialog;

	private NumberProgressBar mProgress;

	/**
	 * Message codes posted by the download callbacks and handled in order by mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_DISMISS_DIALOG = 3;
	/**
	 * Stored by showNoticeDialog so that downError can reopen the dialog with the same
	 * exit-or-postpone choice.
	 */
	private boolean mustupdate;

	/**
	 * Latest percentage written by downProgress and read when a DOWN_UPDATE message is handled, so
	 * several queued messages all show the newest value.
	 */
	private int progress;

	private static final String savePath = FileManage.getSDPath("cache") + "16hour.apk";

	private Context mContext;
	private OnUpdateListener onUpdateListener;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs UpdateManger, so
	 * progress, install and dismiss work runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				File file = new File(savePath);
				// downloadApk deletes the old file first, so a file left from an earlier run
				// cannot pass this check.
				if (file.exists() && file.length() > 0) {
					installApk();
				} else {
					ToastUtils.showToast("下载出错!");
				}
				break;
			case DOWN_DISMISS_DIALOG:
				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public UpdateManger(Context context, String updateMsg, String ApkUrl) {
		this.mContext = context;
		this.apkUrl = ApkUrl;
		this.updateMsg = updateMsg;
	}

	public void checkUpdateInfo(final Context context, boolean mustupdate) {
		showNoticeDialog(mustupdate, context, "检测到新版本!");
	}

	private void showNoticeDialog(boolean mustupdate, final Context context, String title) {
		this.mustupdate = mustupdate;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setCancelable(false);
		if (updateMsg != null) {
			builder.setMessage(updateMsg);
		}
		// A forced update offers only quitting, and the cast in that button needs the passed
		// context to be an ActivityGroupActivity; otherwise the user may postpone.
		if (mustupdate) {
			builder.setNeutralButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					((ActivityGroupActivity) context).exit();
				}
			});

		} else {
			builder.setNeutralButton("以后再说", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Postponing broadcasts this action and, when mContext is an
					// ActivityGroupActivity, calls its dismess.
					Intent intent = new Intent("action.unread.server.message");
					mContext.sendBroadcast(intent);

					if (mContext instanceof ActivityGroupActivity) {
						((ActivityGroupActivity) mContext).dismess();
					}

				}
			});
		}

		builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (onUpdateListener != null) {
					onUpdateListener.start();
				}

				// The notice dialog closes before the progress dialog opens, and opening that
				// dialog also starts the download.
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		// mProgress is only set here, so DOWN_UPDATE handling depends on this dialog having been
		// shown.
		mProgress = (NumberProgressBar) v.findViewById(R.id.mNumberProgressBar);
		builder.setCancelable(false);
		builder.setView(v);
		downloadDialog = builder.create();
		downloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {

		File file = new File(savePath);
		file.delete();
		FileDownloadManage fileDownloadManage = new FileDownloadManage(apkUrl, savePath, "");
		fileDownloadManage.startDownload();
		fileDownloadManage.setOnDownloadFileListener(this);

	}

	protected void installApk() {
		File apkfile = new File(savePath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the APK MIME type asks the system to open the package installer for the
		// saved file.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	@Override
	public void downSuccess(String url, String msgUUid) {

		// DOWN_OVER is queued before DOWN_DISMISS_DIALOG, so the installer is launched before the
		// progress dialog closes.
		mHandler.sendEmptyMessage(DOWN_OVER);
		mHandler.sendEmptyMessage(DOWN_DISMISS_DIALOG);
		if (onUpdateListener != null) {
			onUpdateListener.success();
		}

	}

	@Override
	public void downError(String msg, String url, String msgUUid) {
		mHandler.sendEmptyMessage(DOWN_DISMISS_DIALOG);
		ToastUtils.showToast("下载出错!");
		if (onUpdateListener != null) {
			onUpdateListener.error();
		}
		// Reopens the offer with a retry title and the earlier mustupdate choice; accepting it
		// again starts a fresh download.
		showNoticeDialog(mustupdate, mContext, "重新更新版本!");

	}

	@Override
	public void downProgress(int progress) {
		this.progress = progress;

		mHandler.sendEmptyMessage(DOWN_UPDATE);

		if (onUpdateListener != null) {
			onUpdateListener.progress(progress);
		}

	}

	@Override
	public void downOver() {

		mHandler.sendEmptyMessage(DOWN_DISMISS_DIALOG);
		if (onUpdateListener != null) {
			onUpdateListener.Over();
		}

	}

	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}

	public interface OnUpdateListener {

		void start();

		void progress(int progress);

		void success();

		void error();

		void Over();
	}

}
