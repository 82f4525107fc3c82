/*
 * Lets an activity pick a picture from the gallery or take one with the camera, and stores
 * pictures as files. selectPicture only shows the chooser and starts the chosen intent. The
 * activity must pass the request code and result intent from its onActivityResult to savePicture,
 * which writes the picture into the image folder under a millisecond timestamp name. saveFile
 * writes any bitmap to a given path as JPEG.
 */
package com.netease.sixteenhours.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.netease.sixteenhours.dialog.ImageSelectDialog;
import com.netease.sixteenhours.file.FileManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片保存、选择
 */
public class ImageHelper {

	/** 相册选图的请求码 */
	public static final int REQUEST_GALLERY = 1;
	/** 拍照的请求码 */
	public static final int REQUEST_CAMERA = 2;

	/**
	 * 选择图片来源：相册(button1) 或 拍照(button2); the picture comes back to the activity's
	 * onActivityResult under REQUEST_GALLERY or REQUEST_CAMERA.
	 */
	public static void selectPicture(final Activity activity, View dependView) {
		ImageSelectDialog imageSelectDialog = new ImageSelectDialog(dependView, activity);
		imageSelectDialog.setOnPopopWindowListener(new ImageSelectDialog.OnPopopWindowListener() {
			@Override
			public void button1Click() {
				// ACTION_PICK on the external images collection returns the chosen item's content
				// uri as the result's data.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				activity.startActivityForResult(intent, REQUEST_GALLERY);
			}

			@Override
			public void button2Click() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// No EXTRA_OUTPUT is set, so the camera returns only a small bitmap in the result
				// rather than writing a full-size file.
				activity.startActivityForResult(intent, REQUEST_CAMERA);
			}

			@Override
			public void dismiss() {
			}
		});
		imageSelectDialog.showPopupWindow();
	}

	/**
	 * Writes the picture of a gallery or camera result to a new file of the image directory.
	 */
	public static File savePicture(Activity activity, int requestCode, Intent data) throws Exception {
		// The file is created before the request code is checked. Any other request code leaves an
		// empty file, and that file is still returned.
		File file = new File(FileManage.getSDPath("image") + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		if (requestCode == REQUEST_GALLERY) {
			// The picked picture's bytes are copied as they are, without being decoded or
			// re-encoded.
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} else if (requestCode == REQUEST_CAMERA) {
			// Without an output uri the camera returns its picture as the "data" bitmap.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// Quality 100 is the highest JPEG setting, so the bitmap is compressed with the least
			// loss.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		out.close();
		return file;
	}

	/**
	 * 将图片以JPEG保存到指定路径,目录不存在时创建
	 * 
	 * @param bitmap
	 * @param path
	 *            完整文件路径
	 */
	public static void saveFile(Bitmap bitmap, String path) {
		File file = new File(path);
		// Parent folders are created first so the stream can open a path inside a new folder.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			// Failures are printed and not rethrown, so the caller cannot tell whether the file
			// was written.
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
}
