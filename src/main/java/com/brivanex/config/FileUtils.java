/*
 * Gives the external-storage photo folder and shrinks images before upload. setSmallPic first
 * reads only the image bounds. It then decodes with a power-of-two sample size that keeps the long
 * side at 800 or more, scales exactly to 800 when the image is still larger, and writes a JPEG at
 * quality 85. When the source cannot be read, it leaves no output.
 */
package com.brivanex.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片目录和上传前的压缩。
 */
public class FileUtils {

	/**
	 * 存照片的目录（外部存储下的 yunfu/），带结尾的分隔符，调用的地方自己 mkdirs。
	 */
	public static String getPhotoPath() {
		// Only a path string is built here; the folder may not exist yet.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yunfu" + File.separator;
	}

	/**
	 * 把 src 的图片缩小到长边不超过 800 像素，存成 JPEG 到 dest。原图读不出来时不生成 dest。
	 */
	public static void setSmallPic(String src, String dest) {
		if (!new File(src).isFile()) {
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int iLong = Math.max(opts.outWidth, opts.outHeight);
		// The bounds are not positive when the file cannot be decoded as an image, and then
		// nothing is written.
		if (iLong <= 0) {
			return;
		}
		// 先按 2 的倍数缩小解码（不小于 800），再精确缩到 800
		int iSample = 1;
		// For example, with a long side of 4000: 4000/2 = 2000 and 4000/4 = 1000 are both at least
		// 800, but 4000/8 = 500 is not, so iSample is 4 and decoding gives about 1000 px.
		while (iLong / (iSample * 2) >= 800) {
			iSample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = iSample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null) {
			return;
		}
		int iWidth = bitmap.getWidth();
		int iHeight = bitmap.getHeight();
		if (Math.max(iWidth, iHeight) > 800) {
			// Both sides use the same factor: 1000×750 times 0.8 gives 800×600.
			float fScale = 800f / Math.max(iWidth, iHeight);
			// Math.max(1, ...) keeps very thin images at least 1 px wide or tall.
			Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(iWidth * fScale)),
					Math.max(1, Math.round(iHeight * fScale)), true);
			// createScaledBitmap can return the same bitmap, and recycling that one would destroy
			// the image about to be saved.
			if (small != bitmap) {
				bitmap.recycle();
				bitmap = small;
			}
		}

		File fDest = new File(dest);
		if (fDest.getParentFile() != null) {
			fDest.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fDest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
		} catch (IOException e) {
			// On a write error, the partly written file is deleted.
			fDest.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Once decoding succeeds, the bitmap is recycled whether or not the write succeeds.
			bitmap.recycle();
		}
	}
}
