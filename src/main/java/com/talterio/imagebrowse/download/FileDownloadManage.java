/*
 * Wraps FileDownload in a new thread for each startDownload call. It turns progress and outcome
 * into Runnables posted to one main-looper Handler, so reports reach the listener in the order the
 * worker posted them.
 */
package com.talterio.imagebrowse.download;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台下载文件. startDownload runs the download on its own thread; the listener is told on the main
 * thread: downProgress (0-100) while it goes (when the length is known), then downSuccess or
 * downError, then downOver. The listener is read when each report is delivered, so it may be set
 * after startDownload. msgUUid is the caller's tag for this download and comes back in
 * downSuccess/downError.
 */
public class FileDownloadManage {

	private final String url;
	private final String savePath;
	private final String msgUUid;
	/**
	 * Bound to the main looper whatever thread builds the object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnDownloadFileListener listener;

	public FileDownloadManage(String url, String savePath, String msgUUid) {
		this.url = url;
		this.savePath = savePath;
		this.msgUUid = msgUUid;
	}

	public void setOnDownloadFileListener(OnDownloadFileListener listener) {
		this.listener = listener;
	}

	public void startDownload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Progress arrives on the worker thread; postProgress hands it to the main
					// thread.
					new FileDownload().download(url, savePath, new FileDownload.Progress() {
						@Override
						public void onProgress(int percent) {
							postProgress(percent);
						}
					});
					// Posted after every progress post from the same thread, so on the main thread
					// success follows the last progress report.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// With no listener set when the Runnable runs, the report is dropped,
							// and downOver with it.
							if (listener != null) {
								listener.downSuccess(url, msgUUid);
								listener.downOver();
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								// String.valueOf turns a null message into the text "null".
								listener.downError(String.valueOf(e.getMessage()), url, msgUUid);
								listener.downOver();
							}
						}
					});
				}
			}
		}).start();
	}

	private void postProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.downProgress(progress);
				}
			}
		});
	}

	/** 下载监听, called on the main thread */
	public interface OnDownloadFileListener {
		void downSuccess(String url, String msgUUid);

		void downError(String errorMsg, String url, String msgUUid);

		void downProgress(int progress);

		void downOver();
	}
}
