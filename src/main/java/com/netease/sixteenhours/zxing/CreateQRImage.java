/*
 * Encodes the content with ZXing's QRCodeWriter at high error correction, copies the BitMatrix
 * into an ARGB bitmap pixel by pixel, and optionally draws a logo scaled to a fifth of each side
 * in the centre. The bitmap is both set on the ImageView given to the constructor and returned.
 * Encoding failures reach the caller as WriterException before anything is shown.
 */
package com.netease.sixteenhours.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片并显示在传入的ImageView上
 */
public class CreateQRImage {

	/** logo边长占二维码边长的比例 */
	private static final int LOGO_SCALE = 5;

	private ImageView imageView;

	public CreateQRImage(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * 生成二维码,中间绘制logo,并显示到ImageView
	 * 
	 * @param content
	 *            二维码内容
	 * @param width
	 * @param height
	 * @param logo
	 *            居中的logo
	 * @return 生成的二维码图片
	 * @throws WriterException
	 */
	public Bitmap createQRImage(String content, int width, int height, Bitmap logo)
			throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets the code carry Chinese and other non-ASCII text.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// 高容错,中间被logo遮挡的部分仍可识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix bitMatrix = new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, width, height, hints);
		// Pixels are stored row by row, index y * width + x, which is the layout setPixels expects
		// with a stride of width.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		if (logo != null) {
			// For example, a 500x500 code gets a 100x100 logo drawn at (200, 200), keeping its
			// hidden area within what level H can recover.
			int logoWidth = width / LOGO_SCALE;
			int logoHeight = height / LOGO_SCALE;
			Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(scaledLogo, (width - logoWidth) / 2,
					(height - logoHeight) / 2, null);
		}

		// The ImageView is updated on the calling thread, so this must run on the UI thread.
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}
}
