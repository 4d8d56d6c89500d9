/*
 * Full-screen image viewer with no title bar. It loads the "url" extra with Picasso and finishes
 * on any tap of the image.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 全屏查看一张图片：extra "url" 为网址或本地文件路径，点图片返回。
 */
public class ViewFullImg extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView img = (ImageView) findViewById(R.id.view_full_img);
		String url = getIntent().getStringExtra("url");
		// A null or empty extra leaves the image blank, but tapping still closes the screen.
		if (url != null && url.length() > 0) {
			// A leading slash marks an absolute file path, for example /sdcard/a.jpg, which is
			// loaded as a File. Anything else goes to Picasso as a URL string.
			if (url.startsWith("/"))
				Picasso.with(this).load(new File(url)).into(img);
			else
				Picasso.with(this).load(url).into(img);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected String getTitleText() {
		return "";
	}

	@Override
	protected int getLayout() {
		return R.layout.view_full_img;
	}
}
