/*
 * Draws a half-circle gauge whose filled arc and needle follow progress in degrees. Setters store
 * a value and call invalidate; setDiameter also requests layout because it drives onMeasure.
 * onDraw takes the largest diameter that fits, then paints the grey base arc, the coloured
 * progress arc, the needle and the centre dot in that order, all with one reused Paint.
 */
package com.quametec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 半圆仪表盘：灰色底弧，按 progress 度数（0..180）画的彩色弧，指针和圆心点。
 * 视图宽为直径，高为直径的一半，圆心在底边中点。
 */
public class MyProgressBar extends View {
	private static final int MAX_PROGRESS = 180;
	/**
	 * Kept within 0..180 by setProgress.
	 */
	private int progress = 0;
	/**
	 * Stays 0 until setDiameter is called, so with wrap_content the view measures as empty.
	 */
	private int diameter = 0;
	private int bgStrokeWidth = 10;
	private int barStrokeWidth = 20;
	private int bgColor = 0xFFE0E0E0;
	private int barColor = 0xFFFF5454;
	private int handColor = 0xFFFF5454;
	private int dianColor = 0xFFFF5454;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public MyProgressBar(Context context) {
		super(context);
	}

	/** 在当前度数上加 delta 度 */
	public void addProgress(int delta) {
		// Goes through setProgress, so 170 plus 30 stops at 180.
		setProgress(progress + delta);
	}

	/** 度数，超出 0..180 的值取边界 */
	public void setProgress(int degree) {
		progress = Math.max(0, Math.min(MAX_PROGRESS, degree));
		invalidate();
	}

	public void setBgStrokeWidth(int width) {
		bgStrokeWidth = width;
		invalidate();
	}

	public void setBarStrokeWidth(int width) {
		barStrokeWidth = width;
		invalidate();
	}

	public void setBarColor(int color) {
		barColor = color;
		invalidate();
	}

	public void setHandColor(int color) {
		handColor = color;
		invalidate();
	}

	public void setDianColor(int color) {
		dianColor = color;
		invalidate();
	}

	public void setDiameter(int d) {
		diameter = d;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the diameter by half the diameter; resolveSize lets an exact parent size win
		// and caps the request under AT_MOST.
		setMeasuredDimension(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter / 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Takes the largest diameter that fits. A 400x150 view gives d = 300, with the centre at x
		// 200, y 150.
		int d = Math.min(getWidth(), getHeight() * 2);
		if (d <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = d / 2f;
		paint.setStyle(Paint.Style.STROKE);
		// 底弧
		float r = d / 2f - bgStrokeWidth / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(bgStrokeWidth);
		paint.setColor(bgColor);
		// Starting at 180 degrees (the left end) and sweeping 180 clockwise traces the top half.
		canvas.drawArc(oval, 180, 180, false, paint);
		// 进度弧，从左端顺时针 progress 度
		r = d / 2f - barStrokeWidth / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStrokeWidth(barStrokeWidth);
		paint.setColor(barColor);
		canvas.drawArc(oval, 180, progress, false, paint);
		// 指针
		double a = Math.toRadians(180 + progress);
		float len = d / 2f * 0.8f;
		// Needle width scales with size and is at least 2 px; the dot radius likewise is d/20 and
		// at least 3.
		paint.setStrokeWidth(Math.max(2, d / 60f));
		paint.setColor(handColor);
		canvas.drawLine(cx, cy, cx + (float) (len * Math.cos(a)), cy + (float) (len * Math.sin(a)), paint);
		// 圆心点
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(dianColor);
		canvas.drawCircle(cx, cy, Math.max(3, d / 20f), paint);
	}
}
