/*
 * Lays out text labels as wrapping rows of horizontal LinearLayouts, and supplies the pixel and
 * screen measurements that layout needs. getPosiLable and showPerLab split a delimited string and
 * inflate one view per label. They estimate each view's width with getBtnLength plus a dip2px
 * allowance, and keep adding views to the current row until the running total reaches the usable
 * width from getScreenWidth. Then they start a new row. The screen helpers cast the Context to
 * Activity, so callers must pass an Activity.
 */
package com.quametec.tools;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.R;

public class AutoInsertLab {
	/**
	 * 按"@"拆分标签逐个添加，一行放不下时换到新的一行
	 */
	public static void getPosiLable(Context context, LinearLayout mAddBtnLL,
			String allow,int layoutId) {
		// Clearing first makes each call replace the labels shown before rather than add to them.
		mAddBtnLL.removeAllViews();
		// Usable row width: on a 1080 px screen at density 3, 30 dp is 90 px, which leaves 990 px.
		int width = AutoInsertLab.getScreenWidth(context) - dip2px(context, 30);
		// split drops trailing empty strings, so "a@b@" gives two labels, while an empty input
		// gives one empty label.
		String []PosiLabList=allow.split("@");
		int totoalBtns = 0;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout currentLL = new LinearLayout(context);
		currentLL.setOrientation(LinearLayout.HORIZONTAL);
		currentLL.setLayoutParams(params);
		// The first row is attached before the loop, so every label always has a row to go into.
		mAddBtnLL.addView(currentLL);
		
		if(PosiLabList!=null&&PosiLabList.length>0){
			for(int i=0;i<PosiLabList.length;i++){
				String item=PosiLabList[i];

					LinearLayout childLL = (LinearLayout) LayoutInflater.from(context)
							.inflate(layoutId, null);
					// The inflated layout must contain a TextView with id findwork_item_label1;
					// otherwise findViewById returns null and setText throws.
					TextView childTv= (TextView) childLL.findViewById(R.id.findwork_item_label1);
					childTv.setText(item);
					childTv.setTag(item);
					// Adds a fixed 24 dp allowance to the measured text width, because
					// getBtnLength counts only the glyphs.
					int btnLength = getBtnLength(childTv,item) + dip2px(context, 24);
					totoalBtns += btnLength;
					// With width 990 and items of 400, 400 and 300 px, the totals run 400, then
					// 800, then 1100. The third total reaches 990, so that item opens a new row
					// and the total restarts at its own 300.
					if (totoalBtns >= width) {
						currentLL = new LinearLayout(context);
						currentLL.setOrientation(LinearLayout.HORIZONTAL);
						currentLL.setLayoutParams(params);
						mAddBtnLL.addView(currentLL);
						totoalBtns = btnLength;
					}
					currentLL.addView(childLL);

			}
		}
		return ;
	}
	/**
	 * 
	 * @param mAddBtnLL 布局
	 * @param lab 要添加的标签
	 */
	public static void showPerLab(Context context, LinearLayout mAddBtnLL,
			String lab) {
		mAddBtnLL.removeAllViews();
		// Uses the same wrapping as getPosiLable, but with a 40 dp margin, '#' as the separator
		// and the fixed show_lab_ll layout.
		int width = AutoInsertLab.getScreenWidth(context) - dip2px(context, 40);
		String []PosiLabList=lab.split("#");
		int totoalBtns = 0;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout currentLL = new LinearLayout(context);
		currentLL.setOrientation(LinearLayout.HORIZONTAL);
		currentLL.setLayoutParams(params);
		mAddBtnLL.addView(currentLL);
		
		if(PosiLabList!=null&&PosiLabList.length>0){
			for(int i=0;i<PosiLabList.length;i++){
				String item=PosiLabList[i];
					LinearLayout childLL = (LinearLayout) LayoutInflater.from(context)
							.inflate(R.layout.show_lab_ll, null);
					// The findwork_item_label1 view in show_lab_ll must be a Button, or this cast
					// throws.
					Button childTv= (Button) childLL.findViewById(R.id.findwork_item_label1);
					childTv.setText(item);
					childTv.setTag(item);
					int btnLength = getBtnLength(childTv,item) + dip2px(context, 24);
					totoalBtns += btnLength;
					if (totoalBtns >= width) {
						currentLL = new LinearLayout(context);
						currentLL.setOrientation(LinearLayout.HORIZONTAL);
						currentLL.setLayoutParams(params);
						mAddBtnLL.addView(currentLL);
						totoalBtns = btnLength;
					}
					currentLL.addView(childLL);
			}
		}
		return ;
	}


	/**
	 * 获取当前item的宽度
	 */
	public static int getBtnLength(TextView btn, String text) {
		Rect bounds = new Rect();
		TextPaint paint;
		paint = btn.getPaint();
		// Measures the tight glyph bounds of the text with the view's own paint, so that view's
		// text size and typeface decide the result; padding is not included.
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is
		// 22.5, plus 0.5 gives 23.0, so the result is 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds the same way in reverse: 90 px at density 3 is 30, plus 0.5 gives 30.5, which
		// casts to 30.
		return (int) (pxValue / scale + 0.5f);
	}
	/** 
	 * 获取状态栏高度
	 **/  
	public static int getStateHeight(Context context){  
		int statusBarHeight = 0;  
		try{  
			// Looks up the internal status bar dimension id by reflection; any failure along the
			// way is caught, and the method then returns 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");   
			Object obj = c.newInstance();   
			Field field = c.getField("status_bar_height");  
			int x = Integer.parseInt(field.get(obj).toString());  
			statusBarHeight = context.getResources().getDimensionPixelSize(x);  
		}catch (Exception e1){   
			System.out.println("get status bar height fail");  
			e1.printStackTrace();  
		} return statusBarHeight;  
	}  

	/**
	 * 得到屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		// Casting the Context to Activity throws ClassCastException for any other kind of Context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Returns the default display's height in pixels, as filled in by getMetrics.
		return dm.heightPixels;
	}

	/**
	 * 得到屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
