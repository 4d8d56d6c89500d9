/*
 * List adapter for rows stored as maps. Each row shows its map's "txt" value, and the row whose
 * index equals mSelectItem is highlighted. setSelectItem only stores the index, so the owner must
 * refresh the list to show a change.
 */
package com.example.mi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;

import java.util.List;
import java.util.Map;

/**
 * 下拉筛选的左侧列表（如薪资类型）。每行显示 map 的 "txt"，选中的一行高亮。
 */
public class SearchMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private int mLayout;
	/** 为 true 时选中行用白底，其余用灰底 */
	private boolean mHasBackground;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectItem is called.
	 */
	private int mSelectItem = -1;

	public SearchMainAdapter(Context context, List<Map<String, Object>> list, int layout, boolean hasBackground) {
		mContext = context;
		mList = list;
		mLayout = layout;
		mHasBackground = hasBackground;
	}

	public void setSelectItem(int selectItem) {
		mSelectItem = selectItem;
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
		TextView tv = (TextView) convertView.findViewById(R.id.shop_list1_item_txt);
		// String.valueOf turns a missing "txt" entry into the text "null" instead of throwing.
		tv.setText(String.valueOf(mList.get(position).get("txt")));
		if (position == mSelectItem) {
			// Both branches set the background and the text color, so a recycled view never keeps
			// an earlier row's highlight.
			convertView.setBackgroundColor(0xFFFFFFFF);
			tv.setTextColor(mContext.getResources().getColor(R.color.orange));
		} else {
			convertView.setBackgroundColor(mHasBackground ? 0xFFEEEEEE : 0x00000000);
			tv.setTextColor(mContext.getResources().getColor(R.color.item_title_text));
		}
		return convertView;
	}
}
