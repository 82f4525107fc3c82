/*
 * Builds folders under the external storage root, writes text files and reads bundled assets.
 * getSDPath creates the folder if needed and returns a path ending in a separator, so callers
 * append a file name directly. fileFromBytes creates any missing parent folders before it writes.
 * getAssetsData reads an asset through the application instance's context.
 */
package com.netease.sixteenhours.file;

import android.os.Environment;

import com.netease.sixteenhours.application.SixteenHoursApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件管理。All app files live under <external storage>/16HOUR/<dir>/, next to the 16HOUR/Image
 * folder the image browser saves into.
 */
public class FileManage {

	private static final String ROOT_DIR = "16HOUR";

	/**
	 * 获取存储目录,不存在时创建
	 * 
	 * @param dir
	 *            子目录名,如 voice、image、cache
	 * @return 以分隔符结尾的目录路径,调用方直接拼接文件名
	 */
	public static String getSDPath(String dir) {
		// For dir "voice" this names <external>/16HOUR/voice.
		File file = new File(Environment.getExternalStorageDirectory(), ROOT_DIR
				+ File.separator + dir);
		if (!file.exists()) {
			// mkdirs also creates 16HOUR when it is missing, so the first call for any subfolder
			// builds the whole chain.
			file.mkdirs();
		}
		// Example: dir "image" gives ".../16HOUR/image/", so appending "1.jpg" forms a full file
		// path.
		return file.getPath() + File.separator;
	}

	/**
	 * 重命名文件,新文件与原文件在同一目录
	 * 
	 * @param oldPath
	 *            原文件完整路径
	 * @param newName
	 *            新文件名
	 */
	public static void renameFileName(String oldPath, String newName) {
		File oldFile = new File(oldPath);
		// Only the name changes, because the new File keeps the old parent directory and the file
		// is not moved.
		oldFile.renameTo(new File(oldFile.getParentFile(), newName));
	}

	/**
	 * 将字符串保存为文件
	 * 
	 * @param data
	 *            文件内容
	 * @param fullPath
	 *            文件完整路径
	 */
	public static void fileFromBytes(String data, String fullPath) {
		FileOutputStream out = null;
		try {
			File file = new File(fullPath);
			// getParentFile is null for a bare file name, so it is checked before mkdirs is
			// called.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// FileOutputStream opens without append, so any existing content is replaced.
			out.write(data.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			// On a write error the stack trace is printed and the method returns normally. Callers
			// cannot tell success from failure.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取assets下的文本文件
	 * 
	 * @param name
	 *            assets中的文件名
	 * @return 文件内容(UTF-8)
	 * @throws IOException
	 */
	public static String getAssetsData(String name) throws IOException {
		InputStream in = SixteenHoursApplication.getInstance().getContext()
				.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1 and decodes only at the end. A
			// multi-byte character split across two chunks therefore still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading throws, and an IOException from open or read
			// still reaches the caller.
			in.close();
		}
	}
}
