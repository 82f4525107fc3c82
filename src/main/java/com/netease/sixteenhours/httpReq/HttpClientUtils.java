/*
 * Sends HTTP requests over HttpURLConnection in two ways: a blocking JSON POST on the caller's
 * thread, and a multipart file upload that runs on a new thread and reports back through a
 * Handler. Both paths write the request body and then call readResponse. readResponse turns any
 * non-2xx status into an IOException and otherwise returns the body decoded as UTF-8. The upload
 * reports with the message code and Bundle keys of AsyncHttpReq, so a handler written for those
 * requests also handles uploads. Every connection is disconnected in a finally block, whether the
 * request succeeds or fails.
 */
package com.netease.sixteenhours.httpReq;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * HTTP请求工具
 * </p>
 */
public class HttpClientUtils {

	/** 连接超时(毫秒) */
	private static final int CONNECT_TIMEOUT = 10000;
	/** 读取超时(毫秒) */
	private static final int READ_TIMEOUT = 20000;
	/** 与AsyncHttpReq相同的handler.what */
	private static final int HANDLE_WHAT = 100;

	/**
	 * 同步POST请求,以UTF-8发送JsonJoint拼接的JSON文本
	 * 
	 * @param url
	 *            请求地址
	 * @param param
	 *            请求内容
	 * @return 服务器返回的内容
	 * @throws Exception
	 *             网络出错或返回码不是2xx
	 */
	public static String sendPost(String url, String param) throws Exception {
		// Must not run on the main thread, because connecting and reading block for up to the
		// connect and read timeouts.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes("UTF-8"));
			// Closing the output stream finishes the body before readResponse asks for the status.
			out.close();
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 文件上传(multipart/form-data),在后台线程执行。The result goes to the handler as what 100
	 * with the same Bundle as AsyncHttpReq: req_state "success"/"fail", req_msg the reply or
	 * the error text, and tagId.
	 * 
	 * @param url
	 *            上传地址
	 * @param params
	 *            上传的文件
	 * @param handler
	 * @param context
	 * @param tagId
	 */
	public static void httpPostRequest(final String url, final AjaxParams params,
			final Handler handler, Context context, final int tagId) {
		// Starts one new thread per upload. A message is sent on success and on failure alike, so
		// the handler always hears back exactly once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String state;
				String msg;
				try {
					msg = upload(url, params.getFileParams());
					state = AsyncHttpReq.REQ_STATE_SUCCESS;
				} catch (Exception e) {
					Log.e("http", "上传出错:" + e.getMessage());
					// For a bad status this is text such as "HTTP 404". For an exception without a
					// message, req_msg holds null.
					msg = e.getMessage();
					state = AsyncHttpReq.REQ_STATE_FAIL;
				}
				Message message = new Message();
				message.what = HANDLE_WHAT;
				Bundle bundle = new Bundle();
				bundle.putString(AsyncHttpReq.BUNDLE_REQ_STATE, state);
				bundle.putString(AsyncHttpReq.BUNDLE_REQ_MSG, msg);
				bundle.putInt(AsyncHttpReq.BUNDLE_TAG, tagId);
				message.setData(bundle);
				// The handler processes the message on its own looper's thread, not on this worker
				// thread.
				handler.sendMessage(message);
			}
		}).start();
	}

	private static String upload(String url, Map<String, File> files) throws Exception {
		// A random UUID without dashes is 32 hex characters, which makes it unlikely to appear
		// inside file bytes, so it can delimit the parts.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// Each map entry becomes one part: the key is the form field name and the file's own
			// name is sent as filename. An empty map sends only the closing boundary.
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// CRLF ends the file bytes, so the next boundary starts on a line of its own.
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The trailing "--" after the boundary marks the end of the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Example: 204 passes, while 302 or 404 throws IOException("HTTP 404") before any body is
		// read.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
