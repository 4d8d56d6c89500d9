/*
 * Shows a news list fetched from the server and opens a detail screen for a tapped entry. onCreate
 * sets the layout, records an action with code "5" through PublicLoadFunction, binds views in
 * initView, then calls load. load posts compCode to the ROOT address plus Const.MBQ_KX. The
 * returned array is read into Item objects that MyListAdapter draws. A tapped row is serialized to
 * JSON and read back by SocialSecurityAlertsInfoActivity.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.PublicLoadFunction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 社保快讯
 *
 */
public class SocialSecurityAlertsActivity extends FragmentActivity {
	private LinearLayout back;
	
	private ListView mLV;
	private TextView title;

	/**
	 * Replaced with the parsed reply on each successful load.
	 */
	List<Item> list=new ArrayList<Item>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_security_alerts_activity);
		// 点击社保快讯
		PublicLoadFunction.RecordAction(SocialSecurityAlertsActivity.this, "5");
		// Must come before load, since the reply handler draws into mLV.
		initView();
		load();
	}
	
	private void load() {
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.MBQ_KX;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String out) {
				out=Parser.parse(out);
				list=JSON.parseArray(out, Item.class);
				if (list == null) { // an empty reply holds no list: reported like a failed load
					onFailure(null, out);
					return;
				}
				paint(list);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Reached for network failures and also, through the call above, for a reply that
				// parses to no list.
				Toast.makeText(SocialSecurityAlertsActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initView() {
		ImageView img=(ImageView) findViewById(R.id.img);
		LinearLayout.LayoutParams params_rl = (LinearLayout.LayoutParams) img.getLayoutParams();
		if(params_rl==null){
			// The image height follows the screen width in the ratio IMAGE_HEIGHT to IMAGE_WIDTH
			// from Fragment_Home. Multiplying before the integer division keeps the ratio from
			// being cut to a whole number first.
			params_rl=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,AutoInsertLab.getScreenWidth(SocialSecurityAlertsActivity.this)*Fragment_Home.IMAGE_HEIGHT/Fragment_Home.IMAGE_WIDTH);
			img.setLayoutParams(params_rl);
		}else{
			// When the layout already has params, the height is changed in place and no new
			// LayoutParams object is set.
			params_rl.height=AutoInsertLab.getScreenWidth(SocialSecurityAlertsActivity.this)*Fragment_Home.IMAGE_HEIGHT/Fragment_Home.IMAGE_WIDTH;
		}
		back=(LinearLayout) findViewById(R.id.line);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title=(TextView) findViewById(R.id.title_id);
		title.setText("社保快讯");
		 mLV=(ListView) findViewById(R.id.contact_addhy_LV);
	}
	

	protected void paint(List<Item> list) {
		MyListAdapter adapter=new MyListAdapter(SocialSecurityAlertsActivity.this, list);
		 mLV.setAdapter(adapter);
	}
	
	private class MyListAdapter extends BaseAdapter{
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			final Item mitem = (Item) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.social_security_alerts_item, null);
				holder = new ViewHolder();
				holder.LL=(LinearLayout) convertView.findViewById(R.id.social_security_alerts_item_LL);
				holder.type = (TextView) convertView.findViewById(R.id.social_security_alerts_item_Txt01);
				holder.title = (TextView) convertView.findViewById(R.id.social_security_alerts_item_Txt02);
				holder.text = (TextView) convertView.findViewById(R.id.social_security_alerts_item_Txt03);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so a recycled row opens the item now at its position.
			holder.LL.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					jump(mitem);
				}
			});
			// The background is chosen on every bind, so a recycled row never keeps the previous
			// item's colour. Entries whose type equals 社保快讯 get the orange drawable; all others
			// get green.
			if("社保快讯".equals(mitem.type)){
				holder.type.setBackgroundResource(R.drawable.orange_fillet);
			}else{
				holder.type.setBackgroundResource(R.drawable.green_fillet);
			}
			holder.type.setText(mitem.type);
			holder.title.setText(mitem.title);
			holder.text.setText(mitem.text);
			return convertView;
		}
	}
	
	private static class ViewHolder {
		LinearLayout LL;
		TextView type,title,text;
	}
	

	/**
	 * The info screen reads this JSON into its own Item, which has the same field names.
	 */
	protected void jump(Item mItem) {
		Intent intent=new Intent(this,SocialSecurityAlertsInfoActivity.class);
		String json=JSON.toJSONString(mItem);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	
	/**
	 * Filled by name from each element of the server's array. person and time aren't shown in the
	 * list but travel on to the detail screen.
	 */
	public static class Item{
		public String type;
		public String title;
		public String text;
		public String person;
		public String time;
	}
	
}
