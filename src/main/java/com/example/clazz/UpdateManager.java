/*
 * Downloads a package file from the given URL on a background thread and shows progress in a
 * dialog. When done, it hands the file to the system installer or shows a failure toast. All UI
 * work is posted to a main-looper Handler, so download itself never touches views.
 */
package com.example.clazz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载新版本安装包并交给系统安装 */
public class UpdateManager {
	private final Context mContext;
	private final String mUrl;
	/**
	 * Bound to the main looper so that posts from the download thread run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mDialog;

	public UpdateManager(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void startDownload() {
		// The dialog is created only for an Activity context. With any other context the download
		// runs without one, and the mDialog null checks below skip progress and dismissal.
		if (mContext instanceof Activity) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setTitle("正在下载新版本");
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setMax(100);
			mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "UpdateManager").start();
	}

	private void download() {
		// Uses the internal cache directory when getExternalFilesDir returns null, which it does
		// when external storage is unavailable.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		final File apk = new File(dir, "update.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// This is -1 when the server sends no length, and then no percentages are posted. For
			// example, 40960 of 81920 bytes gives 50.
			final int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			long done = 0;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow even for large files.
					final int percent = (int) (done * 100 / total);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDialog != null) {
								mDialog.setProgress(percent);
							}
						}
					});
				}
			}
			ok = true;
		} catch (IOException | RuntimeException e) {
			ok = false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				ok = false;
			}
			if (conn != null) conn.disconnect();
		}
		// A partial or failed file is deleted, so a broken package is never handed to install.
		if (!ok) {
			apk.delete();
		}
		final boolean success = ok;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (success) {
					install(apk);
				} else {
					Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
