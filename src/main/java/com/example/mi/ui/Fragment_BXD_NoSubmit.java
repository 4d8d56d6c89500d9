/*
 * Lists unsubmitted entries for the stored company and staff id and lets the user tick rows and
 * submit them together, delete one with a long press, edit one by tapping it, or add a new one.
 * Each time the fragment becomes visible, load fetches the list, and paint rebuilds the adapter
 * and clears both selection lists. Ticking a checkbox records the row position in mIsSeleId and
 * the item id in mId at the same index. Pressing the button turns the positions into item copies
 * and posts them as a JSON array; on success submitDel deletes those ids on the server and
 * reloads. The edit and add screens both return through request code 803, which reloads the list.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class Fragment_BXD_NoSubmit extends Fragment implements View.OnClickListener {

	/**
	 * Same value as Activity.RESULT_OK, which is what the edit and add screens are expected to
	 * return.
	 */
	private static final int RESULT_OK = -1;
	private ListView mLV;
	String json;
	MyListAdapter adapter;
	/**
	 * Rows from the last load. Delete removes from it by position, and onClick reads from it by
	 * the stored positions, so it has to match the rows the adapter shows.
	 */
	List<Item> list;
    private Button mBtn;
    /**
     * JSON array of the selected items. It is built in onClick just before submit sends it.
     */
    String listStr;
    private LinearLayout mLL;
    /**
     * Row positions of ticked rows, stored as strings and kept in step with mId by index. paint
     * clears it.
     */
    private ArrayList<String> mIsSeleId = new ArrayList<String>();
    /**
     * Ids of the ticked items, in the same order as mIsSeleId. onClick joins them into StrId for
     * submitDel.
     */
    private ArrayList<String> mId = new ArrayList<String>();
	/**
	 * Copies of the selected items, rebuilt from empty on each press of the submit button.
	 */
	List<Item> mlist = new ArrayList<Item>();
	Boolean isCheck = false;
	/**
	 * Each press of the submit button collects the checked ids with a leading comma. For example,
	 * ids 7 and 9 give "a,7,9".
	 */
	String StrId = "a";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_bxd_no_submit, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			load();
		}
	}

	private void initView(View view) {
		mLL = (LinearLayout) view.findViewById(R.id.fragment_bxd_no_submit_LL);
		mLL.setOnClickListener(this);
		mLV = (ListView) view.findViewById(R.id.fragment_bxd_no_submit_LV);
		mBtn = (Button) view.findViewById(R.id.fragment_bxd_no_submit_Btn);
		mBtn.setOnClickListener(this);
	}

	/**
	 * Posts compCode and stfid, both taken from preferences, to root plus the view path, then
	 * parses the reply into Item objects and passes them to paint.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.MBQ_BXDVIEW;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				json = Parser.parse(response);
				list = JSON.parseArray(json, Item.class);
				paint(list);

			}

			@Override
			public void onFailure(Throwable e, String response) {
				// A toast appears only when the connectivity check reports no network. Other
				// failures show nothing.
				if(!CheckNetworkConnectState.isNetworkConnected(getActivity())){
					Toast.makeText(getActivity(), "网络未连接，请检查网络配置！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows a confirmation dialog. Only OK calls Delete, passing both the server id and the row
	 * position so the local list can be trimmed without reloading it.
	 */
	private void dialog(final String id, final int position) {
		View view = View.inflate(getActivity(), R.layout.del_personal_lable_dialog, null);
		TextView content = (TextView)view.findViewById(R.id.dialog_content);
		content.setText("确定删除？");
		final Button OK = (Button)view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);

		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(view);
		dialog.show();

		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Delete(id, position);
				dialog.cancel();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

	}

	private void Delete(String id, final int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.MBQ_BXDDEL;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		params.put("id", id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// A result of "1" counts as success: the row is removed from list by position and
				// paint rebuilds the adapter, which also clears every selection.
				if (r.result.equals("1")) {
					list.remove(position);
					paint(list);
					Toast.makeText(getActivity(), "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "删除失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if(!CheckNetworkConnectState.isNetworkConnected(getActivity())){
					Toast.makeText(getActivity(), "网络未连接，请检查网络配置！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Selections are cleared here because they are keyed by position and would point at different
	 * rows once the list changes.
	 */
	protected void paint(List<Item> list2) {
		mIsSeleId.clear();
		mId.clear();
		adapter = new MyListAdapter(getActivity(), list2);
		mLV.setAdapter(adapter);
	}

	/**
	 * Opens the edit screen with the item as JSON and its id. Request code 803 brings a successful
	 * edit back to load.
	 */
	private void jump(Item mitem,String id) {
		Intent intent = new Intent(getActivity(), UpdataBXDActivity.class);
		String json = JSON.toJSONString(mitem);
		intent.putExtra("json", json);
		intent.putExtra("id", id);
		startActivityForResult(intent, 803);
	}

	/**
	 * Posts the selected items under "list", with company and staff ids read from the HRMCOMP and
	 * HRMEMPID preferences. Only after the server returns result "1" does submitDel remove the
	 * submitted ids.
	 */
	private void submit() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.MBQ_BXD_SUBMIT;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "HRMCOMP", null);
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("compid", comp);
		params.put("stfid", stfid);
		params.put("list", listStr.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					Toast.makeText(getActivity(), "提交成功",
							Toast.LENGTH_SHORT).show();
					submitDel();
				} else {
					Toast.makeText(getActivity(), "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(getActivity(), "未获取后台系统数据",Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void submitDel() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.MBQ_SIGBXDDEL;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		// StrId starts with the placeholder "a", which is stripped before sending
		params.put("ids", StrId.replace("a,",""));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					// Reloading after the delete refreshes the rows and, through paint, clears the
					// selections.
					load();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if(!CheckNetworkConnectState.isNetworkConnected(getActivity())){
					Toast.makeText(getActivity(), "网络未连接，请检查网络配置！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Fragment_BXD_NoSubmit.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 803:
				load();
				break;
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the add branch uses this intent.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.fragment_bxd_no_submit_Btn:
			// str collects row positions the same way StrId collects ids. For example, positions 0
			// and 2 give "a,0,2", which splits into ["a","0","2"], and the loop from index 1 skips
			// the placeholder.
			String str = "a";
			StrId = "a";
			mlist.clear();
			for(int i = 0 ; i < mIsSeleId.size() ; i++){
				str = str+","+mIsSeleId.get(i);
				StrId = StrId + "," + mId.get(i);
			}
			String[] strArray = str.split(",");
			// Copies the six fields of each selected row, looked up in list by position, into a
			// new Item. The JSON sent to submit therefore holds exactly those fields.
			for(int i = 1 ; i < strArray.length; i++){
				Item mItem = new Item();
				mItem.id = list.get(Integer.parseInt(strArray[i])).id;
				mItem.time = list.get(Integer.parseInt(strArray[i])).time;
				mItem.type = list.get(Integer.parseInt(strArray[i])).type;
				mItem.addr = list.get(Integer.parseInt(strArray[i])).addr;
				mItem.pay = list.get(Integer.parseInt(strArray[i])).pay;
				mItem.note = list.get(Integer.parseInt(strArray[i])).note;
				mlist.add(mItem);
			}
			listStr = JSON.toJSONString(mlist);
			// fastjson writes an empty list as "[]", which means no row was ticked.
			if("[]".equals(listStr)){
				Toast.makeText(getActivity(), "请至少选择一项",
						Toast.LENGTH_SHORT).show();
			}else{
				submit();
			}
			break;
		// Opens the screen for a new entry under the same request code 803, so a successful save
		// reloads the list.
		case R.id.fragment_bxd_no_submit_LL:
			intent.setClass(getActivity(), WriteBXDActivity.class);
			startActivityForResult(intent, 803);
			break;
		}
	}

	private class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		public void update(List<Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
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

		/**
		 * Reuses convertView through its ViewHolder tag, but rebinds every listener on each call
		 * so they capture this call's mitem and position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Item mitem = (Item) getItem(position);
			final String pos = position+"";
			Boolean bl = false;
				ViewHolder holder;
			if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_bxd_no_submit_lv_item, null);
			holder = new ViewHolder();
			holder.Img = (ImageView) convertView
					.findViewById(R.id.fragment_bxd_no_submit_item_img);
			holder.CB = (CheckBox) convertView.findViewById(R.id.fragment_bxd_no_submit_item_CB);
			holder.LL = (LinearLayout) convertView
					.findViewById(R.id.fragment_bxd_no_submit_item_LL);
			holder.TxtDate = (TextView) convertView
					.findViewById(R.id.fragment_bxd_no_submit_item_TxtDate);
			holder.TxtType = (TextView) convertView
					.findViewById(R.id.fragment_bxd_no_submit_item_TxtType);
			holder.TxtMoney = (TextView) convertView
					.findViewById(R.id.fragment_bxd_no_submit_item_TxtMoney);
			convertView.setTag(holder);
			} else {
			holder = (ViewHolder) convertView.getTag();
			}
		holder.LL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jump(mitem,mitem.id);
				}
			});
		holder.Img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(getActivity(), mitem.id,
							Toast.LENGTH_SHORT).show();
				}
			});
		holder.LL.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					dialog(mitem.id, position);
					// Returning true consumes the long press, so the click listener on LL does not
					// also run when the press is released.
					return true;
				}
			});
		holder.Img.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					dialog(mitem.id, position);
					return true;
				}
			});
		final ViewHolder holder1 = holder;
		// Restores the tick from mIsSeleId, because a recycled CheckBox still carries the tick of
		// the row it showed before.
		holder.CB.setChecked(mIsSeleId.contains(pos));
		holder.CB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The click listener runs after the CheckBox has toggled, so isChecked gives
					// the new state.
					if(holder1.CB.isChecked()){
						mIsSeleId.add(pos);
						mId.add(mitem.id);
					}else{
						// pos is a String, so this calls remove(Object) and drops the equal entry
						// rather than an index. mId likewise drops the first equal id.
						mIsSeleId.remove(pos);
						mId.remove(mitem.id);
					}
				}
			});
		// Turns a time shaped like "YYYY年MM月DD日..." into "YYYY-MM-DD" by replacing the unit
		// characters and keeping the first ten characters. A shorter result makes substring throw
		// StringIndexOutOfBoundsException.
		String data = mitem.time.replace("年", "-");
		String data2 = data.replace("月", "-");
		String data3 = data2.replace("日", "");
		String data4 = data3.substring(0, 10);
		holder.TxtDate.setText(data4);
		holder.TxtType.setText(mitem.type);
		// pay is parsed as a float, so "30" shows as "30.0元". A value that is not numeric throws
		// NumberFormatException.
		holder.TxtMoney.setText(Float.parseFloat(mitem.pay) + "元");
		return convertView;
		}

	}

	private static class ViewHolder {
		ImageView Img;
		CheckBox CB;
		LinearLayout LL;
		TextView TxtDate, TxtType, TxtMoney;
	}

  /**
   * fastjson fills these from the list reply by matching field names to JSON keys. onClick also
   * serializes copies of this class into the submit payload.
   */
  public static class Item {
		public String addr;
		public String id;
		public String note;
		public String pay;
		public String time;
		public String type;

	}
}
