/*
 * Feeds a list of past search terms stored in SharedPreferences, narrowed to those that contain
 * the typed text. The constructor loads the stored string into mOriginalValues. performFiltering
 * then copies matches, up to mMaxMatch, into mObjects, which getCount, getItem and getView read.
 * Call initSearchHistory again after the stored history changes, since nothing here reloads it.
 */
package com.example.mi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史提示列表。历史保存在 SharedPreferences "search_history" 的同名键里，
 * 逗号分隔，最新的在前；输入时按包含关系过滤。
 */
public class SearchAutoAdapter extends BaseAdapter {

	/**
	 * Serves as both the preferences file name and the key inside that file.
	 */
	public static final String SEARCH_HISTORY = "search_history";

	private Context mContext;
	/** 最多显示几条，-1 表示不限 */
	private int mMaxMatch;
	private View.OnClickListener mOnClickListener;
	/**
	 * mOriginalValues holds every stored term. mObjects is the filtered list that the view shows,
	 * and each filter replaces it rather than editing it.
	 */
	private List<SearchAutoData> mOriginalValues = new ArrayList<SearchAutoData>();
	private List<SearchAutoData> mObjects = new ArrayList<SearchAutoData>();

	public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
		mContext = context;
		mMaxMatch = maxMatch;
		mOnClickListener = onClickListener;
		initSearchHistory();
	}

	/** 重新读取搜索历史，并显示全部 */
	public void initSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String history = sp.getString(SEARCH_HISTORY, "");
		mOriginalValues.clear();
		for (String s : history.split(",")) {
			// Blank tokens, such as the one between the commas of "a,,b" or the one from an empty
			// stored value, are dropped. Kept tokens are stored untrimmed, so "a, b" keeps " b"
			// with its space.
			if (s.trim().length() > 0) {
				mOriginalValues.add(new SearchAutoData().setContent(s));
			}
		}
		performFiltering("");
	}

	/** 按输入过滤历史：空输入显示全部，否则显示包含输入文字的条目 */
	public void performFiltering(CharSequence prefix) {
		// A null prefix behaves like empty input, and the typed text is trimmed before matching.
		String key = prefix == null ? "" : prefix.toString().trim();
		List<SearchAutoData> result = new ArrayList<SearchAutoData>();
		for (SearchAutoData data : mOriginalValues) {
			// The limit is checked before each match, so with mMaxMatch 3 the loop stops once
			// three entries are kept. A value of 0 or -1 means no limit.
			if (mMaxMatch > 0 && result.size() >= mMaxMatch) {
				break;
			}
			// contains is a case-sensitive substring test, and results keep the stored order.
			if (key.length() == 0 || data.getContent().contains(key)) {
				result.add(data);
			}
		}
		mObjects = result;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_auto_item, parent, false);
		}
		SearchAutoData data = mObjects.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.search_auto_content);
		tv.setText(data.getContent());
		// The tag lets a click handler on this view read the SearchAutoData that it shows.
		tv.setTag(data);
		return convertView;
	}
}
