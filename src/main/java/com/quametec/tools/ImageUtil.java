/*
 * Image helpers. getAlbumImagePath turns a picked uri into a readable file path.
 * compressAndAddWatermark shrinks that file, stamps WATERMARK in the corner and writes a JPEG
 * beside it. smartLoadImg shows a network image through Picasso. Both file methods return null
 * instead of throwing on the failures they catch, so callers must check for null.
 */
package com.quametec.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

	/** 压缩后长边的最大像素 */
	private static final int MAX_SIDE = 1024;
	private static final String WATERMARK = "仅供注册使用";

	/** 加载网络图片；url 为空时清掉该控件的请求 */
	public static void smartLoadImg(String url, ImageView iv) {
		Picasso.with(iv.getContext()).load(TextUtils.isEmpty(url) ? null : url).into(iv);
	}

	/**
	 * 相册返回的 uri → 文件路径: file: uris give their path; content: uris the MediaStore DATA
	 * column, or, when the provider has none, a copy of the stream in the cache dir.
	 */
	public static String getAlbumImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// An empty cursor or a provider without the DATA column leaves path null, which falls
			// through to the copy below.
			if (c != null && c.moveToFirst()) {
				int i = c.getColumnIndex(MediaStore.Images.Media.DATA);
				if (i >= 0) {
					path = c.getString(i);
				}
			}
		} catch (RuntimeException e) {
			path = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (path != null) {
			return path;
		}
		// Uses one fixed cache name, so each pick overwrites the previous copy.
		File copy = new File(context.getCacheDir(), "album_pick.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return copy.getPath();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 压缩图片并添加水印: writes "<name>_c.jpg" beside path (long side at most MAX_SIDE, JPEG 80)
	 * and returns its path; null when path is no readable image.
	 */
	public static String compressAndAddWatermark(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size while the long side, halved once more, stays at least MAX_SIDE.
		// A 4000 px long side gives 2, because 4000/4 = 1000 < 1024, so about 2000 px is decoded.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		// An exact scale on top of sampling: 2000x1500 gives 0.512 and 1024x768. Images already
		// under the limit keep scale 1.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(Bitmap.createScaledBitmap(src, w, h, true), 0, 0, null);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(160, 255, 255, 255));
		// Text size is a twentieth of the width and at least 12, so 51 at 1024 px.
		paint.setTextSize(Math.max(12, w / 20));
		paint.setShadowLayer(2, 1, 1, Color.argb(160, 0, 0, 0));
		float tw = paint.measureText(WATERMARK);
		// The text is right-aligned with a margin of w/40, and its baseline sits h/40 above the
		// bottom. The x is clamped at 0 when the text is wider than the image.
		canvas.drawText(WATERMARK, Math.max(0, w - tw - w / 40f), h - h / 40f, paint);

		File file = new File(path);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// photo.png becomes photo_c.jpg in the same folder. A name whose only dot comes first
		// keeps it, so .img becomes .img_c.jpg. An existing file of that name is overwritten.
		File dst = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_c.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dst);
			if (!out.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} finally {
			close(fos);
		}
		return dst.getPath();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
