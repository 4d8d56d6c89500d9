/*
 * Abstract screen for any endpoint that returns one flat JSON object. onCreate finds the list and
 * loads at once. Parameters come from the overridable addParams, the path from path(), and a
 * progress dialog covers the request. The reply becomes one key/value row per field, in the order
 * obj.keys() yields. Subclasses must implement path and may extend addParams.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 查询一个平面 JSON 对象 {"名称":"值", …}，按顺序一行一项显示（同 renyunSD 的考勤内容页）。
 * 默认参数 compid=HRMCOMP、stfid=HRMEMPID；子类给出路径，可再加参数。
 */
public abstract class KeyValueActivity extends Base {

	/**
	 * The base address is fixed and public, so subclasses and others can build full URLs from it.
	 */
	public static final String ROOT = "http://api.service.example/axis2/services/";

	private ListView mLV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLV = (ListView) findViewById(R.id.contact_addhy_LV);
		// This runs inside super.onCreate, so path() and addParams in a subclass run before the
		// rest of that subclass's onCreate. Fields it sets later are not yet assigned.
		load();
	}

	/** 接口路径，接在 ROOT 之后。 */
	protected abstract String path();

	/**
	 * An override that skips super drops compid and stfid. Calling super and then adding keeps
	 * them.
	 */
	protected void addParams(RequestParams params) {
		params.put("compid", Pref.getString(this, "HRMCOMP", null));
		params.put("stfid", Pref.getString(this, "HRMEMPID", null));
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		addParams(params);
		// The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
		// fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(ROOT + path(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				List<Item> list = parse(Parser.parse(response));
				// An empty result still sets the adapter, clearing old rows. Non-object replies
				// end up here too.
				if (list.isEmpty()) {
					toast("暂无数据");
				}
				mLV.setAdapter(new ListAdapter(KeyValueActivity.this, list));
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				toast("未获取后台系统数据");
			}
		});
	}

	/** 不是 JSON 对象时得到空表。 */
	private List<Item> parse(String json) {
		List<Item> result = new ArrayList<Item>();
		JSONObject obj;
		try {
			// A reply that is not a JSON object, such as an array or plain text, throws and yields
			// an empty list.
			obj = new JSONObject(json);
		} catch (JSONException e) {
			return result;
		}
		Iterator<?> ite = obj.keys();
		while (ite.hasNext()) {
			String key = (String) ite.next();
			// optString turns any value into text. Example: {"a": 3000} gives the row ("a",
			// "3000").
			result.add(new Item(key, obj.optString(key, "")));
		}
		return result;
	}

	public static class Item {
		public String key;
		public String val;

		public Item(String k, String v) {
			key = k;
			val = v;
		}
	}

	/**
	 * getView binds key to the title view and val to the value view. Recycled rows get both reset
	 * each time.
	 */
	private class ListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		ListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.salarysheet_info_item, null);
			}
			((TextView) convertView.findViewById(R.id.salarysheet_info_item_TxtTiele)).setText(item.key);
			((TextView) convertView.findViewById(R.id.salarysheet_info_item_TxtSal)).setText(item.val);
			return convertView;
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.contacts_addhy;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
