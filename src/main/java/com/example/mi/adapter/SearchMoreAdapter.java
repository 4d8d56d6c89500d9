/*
 * Adapter over a plain string array that shows each entry trimmed and colors the text of the row
 * at mSelectItem. Unlike SearchMainAdapter, it changes only the text color, never the background.
 */
package com.example.mi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;

/**
 * 下拉筛选的文字列表（地区、薪资范围、排序），选中的一行高亮。
 */
public class SearchMoreAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mArray;
	private int mLayout;
	/**
	 * -1 selects no row. After setSelectItem, the caller must refresh the list before the new
	 * highlight appears.
	 */
	private int mSelectItem = -1;

	public SearchMoreAdapter(Context context, String[] array, int layout) {
		mContext = context;
		mArray = array;
		mLayout = layout;
	}

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
	}

	@Override
	public int getCount() {
		return mArray == null ? 0 : mArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.shop_list2_item_txt);
		// Trimming affects only the display; getItem still returns the untrimmed string.
		tv.setText(mArray[position].trim());
		if (position == mSelectItem) {
			tv.setTextColor(mContext.getResources().getColor(R.color.orange));
		} else {
			tv.setTextColor(mContext.getResources().getColor(R.color.item_title_text));
		}
		return convertView;
	}
}
