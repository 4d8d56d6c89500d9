/*
 * Shows the attendance details of one period as label and value rows. onCreate reads perid from
 * the launching intent and posts it with the stored HRMEMPID. A progress dialog stays up until the
 * reply or the failure arrives. The reply goes through Parser.parse and parse into key-value
 * Items, and paint binds them to the list view found by initView. The title is the date extra set
 * by CalendarActivity.
 */
package com.example.renyunSD;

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
import com.quametec.constant.Const;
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
 * 考勤内容页面
 *
 */
public class CalendarInfoActivity extends Base{
	
	
	private ListView mLV;
	private ListAdapter adapter;
	/**
	 * Stays null until a successful reply; only the success callback assigns it.
	 */
	private List<Item> list = null;
	private TextView mTxt; 
	String json;
	String realityPay = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
		// The callback from load is delivered on the main thread after onCreate returns, so mLV is
		// already set when paint uses it.
		initView();
	}
	
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/";
		String url = root+Const.SD_CHECK_CONTENT;
		RequestParams rp = new RequestParams();
		String stfid = Pref.getString(this, "HRMEMPID", null);
		String perid = this.getIntent().getStringExtra("perid");
		
		rp.put("stfid", stfid);
		rp.put("perid", perid);
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, rp, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String arg0) {
				// Both callbacks dismiss the dialog, so it closes whatever the outcome of the
				// request.
				dlg.dismiss();
				String json = Parser.parse(arg0);
				list = parse(json);
				paint(list);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				dlg.dismiss();
				toast("未获取后台系统数据");
			}
		});
	}
	
	private void paint(List<Item> list) {
		adapter = new ListAdapter(this, list);
		// Relies on initView having set mLV before the reply arrived.
		mLV.setAdapter(adapter);
	}
	
	private void initView() {
		mLV = (ListView)findViewById(R.id.contact_addhy_LV);
	}
	
	private List<Item> parse(String json) {
		List<Item> result = new ArrayList<Item>();
		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply gives an empty list, so the page shows no rows.
			return result;
		}
		Iterator<String> ite = obj.keys();
		while(ite.hasNext()) {
			String key = ite.next();
			String val = "";
			try {
				val = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				// Ends the loop on the first failed read and keeps the pairs collected before it.
				break;
			}
			Item item = new Item(key, val);
			result.add(item);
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
	
    public class ListAdapter extends BaseAdapter {
    	List<Item> data;
    	Context mContext;
    	
    	ListAdapter(Context context, List<Item> list) {
    		mContext = context;
    		data = list;
    	}
    	
    	public void update(List<Item> uplist) {
    		data = uplist;
    		this.notifyDataSetChanged();
    	}
    	
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			Item titem = (Item)getItem(pos);
			ViewHolder vh = null;
			if ( convertView == null ) {
				// A row is inflated only when no recycled view is passed in; reused rows fetch
				// their two text views from the ViewHolder tag.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.salarysheet_info_item, null);
				vh = new ViewHolder();
				vh.TxtTitle = (TextView)convertView.findViewById(R.id.salarysheet_info_item_TxtTiele);
				vh.TxtSal = (TextView)convertView.findViewById(R.id.salarysheet_info_item_TxtSal);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The JSON key is the row label and the value is shown beside it, both exactly as
			// received.
			vh.TxtTitle.setText(titem.key);
			vh.TxtSal.setText(titem.val);
			return convertView;
		}
    }
    
    
    private static class ViewHolder {
    	TextView TxtTitle;
    	TextView TxtSal;
    }

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		// Base reads this for the title bar; the text is the date extra that the list page passed
		// in, unchanged.
		return this.getIntent().getStringExtra("date");
	}

	@Override
	protected int getLayout() {
		return R.layout.contacts_addhy;
	}
	
}
