/*
 * Copies one HTTP GET into a file in 8 KB chunks, with 10 s allowed to connect and 30 s between
 * reads. Any IOException after the connection opens deletes the target and is rethrown. The
 * connection is always disconnected.
 */
package com.talterio.imagebrowse.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件. Blocks the calling thread, so it is called from a worker thread.
 */
public class FileDownload {

	/**
	 * Downloads url to savePath, making the missing folders. A reply other than 2xx or a broken
	 * transfer throws, and leaves no file behind.
	 */
	public void download(String url, String savePath) throws IOException {
		download(url, savePath, null);
	}

	/** the same, telling progress (0-100) as it goes when the length is known */
	void download(String url, String savePath, Progress progress) throws IOException {
		// Trimmed so whitespace around the address does not break URL parsing.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		File file = new File(savePath);
		try {
			int code = conn.getResponseCode();
			// Integer division picks the status class: 204 gives 2 and passes; 304 gives 3 and 404
			// gives 4, and both throw.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + url);
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// -1 when the server sends no length; then no progress is reported.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (progress != null && total > 0) {
						// For example, a total of 200000 with 8192 done gives 4; only changes are
						// reported, so there are at most 101 calls (0 to 100).
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							progress.onProgress(percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// This also runs for the status check, so an existing file at savePath is deleted when
			// the reply is not 2xx.
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	interface Progress {
		void onProgress(int percent);
	}
}
