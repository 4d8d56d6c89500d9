/*
 * TextView that keeps its single line scrolling as a marquee without needing focus; all three
 * constructors set it up the same way.
 */
package com.quametec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** 一直滚动的跑马灯文字（不需要获得焦点） */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
