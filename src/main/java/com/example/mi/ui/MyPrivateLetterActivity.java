/*
 * Shows the user's private-message conversations, loaded from the server. On create, Isload asks
 * the server whether there are private messages; on result "1" it hides the empty-state panel and
 * calls load, otherwise it shows that panel, which opens ContactsFriendsActivity and re-runs
 * Isload on return. load fills the shared list field and paint binds it through MyListAdapter.
 * Tapping a row opens ChatAction, and a long press confirms and then deletes that conversation
 * through delTalk. Every request reads ROOT, COMP and STFID from Pref.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPrivateLetterActivity extends Base {

	private ListView mList;
	private LinearLayout mLL;
	/**
	 * Replaced wholesale by load and shrunk by delTalk; the adapter wraps this same instance, so
	 * notifyDataSetChanged after a removal sees the change.
	 */
	ArrayList<Nearby_Item> list = new ArrayList<Nearby_Item>();

	Nearby_Item item;
	LayoutInflater mInflater;
	MyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Isload();
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.private_letter_list);
		mLL = (LinearLayout) findViewById(R.id.private_letter_list_LL);
	}

	private void Isload() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT",null);
		String url = root + Const.CK_MBQ_FIND;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "3");
		// The request is asynchronous, so onCreate returns before the list exists; the visibility
		// of mLL and the list contents are decided only in this callback.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// The constant comes first, so a null result falls into the else branch and shows
				// the empty-state panel instead of throwing.
				if ("1".equals(r.result)) {
					load();
					mLL.setVisibility(View.GONE);
				} else {
					mLL.setVisibility(View.VISIBLE);
					mLL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(MyPrivateLetterActivity.this,ContactsFriendsActivity.class);
							// Request code 100 is the one onActivityResult matches to reload.
							startActivityForResult(intent, 100);						
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is 0, so any other code, such as RESULT_OK (-1), re-runs Isload for
		// request 100; a cancelled picker changes nothing.
		if (resultCode!=0) {
			switch (requestCode) {
			case 100:
				Isload();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Passes the peer's id, name and avatar URL as extras under the keys empid, name and empidimg.
	 */
	private void jump(Nearby_Item item) {
		Intent intent=new Intent(this,ChatAction.class);
		intent.putExtra("empid", item.empid);
		intent.putExtra("name", item.name);
		intent.putExtra("empidimg", item.empidimg);
		startActivity(intent);		
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT",null);
		String url = root + Const.LOAD_MEMES;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// Replaces the list field, so later deletions act on this freshly parsed list.
				list = (ArrayList<Nearby_Item>) JSON.parseArray(json,Nearby_Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
			}
		});
	}

	protected void paint(ArrayList<Nearby_Item> list) {
		// A new adapter is built on every load; it holds the list reference, not a copy made here.
		adapter = new MyListAdapter(list, this);
		mList.setAdapter(adapter);
	}
	
	private void delTalkItem(final Nearby_Item us) {
		View view=View.inflate(this,R.layout.del_personal_lable_dialog,null);
    
		TextView dialog_content = (TextView)view.findViewById(R.id.dialog_content);
		dialog_content.setText("确定删除？");
		Button OK = (Button)view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button)view.findViewById(R.id.del_per_dia_cancel);   
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// delTalk only sends the request, and the dialog closes at once without waiting
				// for the server's answer.
				delTalk(us);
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
	
	private void delTalk(final Nearby_Item mitem) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT",null);
		String url = root + Const.DEL_MBQ_ALLMES;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", mitem.empid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);	
				// List.remove uses equals, and Nearby_Item does not override it, so removal is by
				// identity; it works because mitem is the exact element that getView took from
				// this list.
				if (r.result.equals("1")) {
					list.remove(mitem);
					adapter.notifyDataSetChanged();
					toast("删除成功！");
				}else{
					toast("删除失败！");
				}
			}
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});	
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "我的私信";
	}

	@Override
	protected int getLayout() {
		return R.layout.my_private_letter;
	}

	/**
	 * Binds Nearby_Item rows to chat_list_item views and wires a click to open the chat and a long
	 * press to delete it.
	 */
	private class MyListAdapter extends BaseAdapter {
		private ArrayList<Nearby_Item> mItemList;
		Context mContext;

		public MyListAdapter(ArrayList<Nearby_Item> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return this.mItemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.mItemList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final Nearby_Item mitem = (Nearby_Item) this.getItem(arg0);
			ViewHolder holder = new ViewHolder();
			// A fresh view is inflated only when none is recycled; otherwise the ViewHolder stored
			// in its tag supplies the child views.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.chat_list_item, null);
				holder.img = (ImageView) arg1.findViewById(R.id.talk_content_item_head_iv);
				holder.name = (TextView) arg1.findViewById(R.id.talk_content_item_name_tv);
				holder.time = (TextView) arg1.findViewById(R.id.talk_content_item_time_tv);
				holder.text = (TextView) arg1.findViewById(R.id.talk_content_item_text_tv);
				holder.red = (ImageView) arg1.findViewById(R.id.talk_content_item_new_img);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// Loads the avatar cropped to 200x200 and falls back to the abv drawable when loading
			// fails.
			Picasso.with(mContext).load(mitem.empidimg).error(R.drawable.abv).resize(200, 200).centerCrop().into(holder.img);
			holder.name.setText(mitem.name);
			holder.time.setText(mitem.time);
			holder.text.setText(mitem.text);
			arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only the dot in this view is hidden; mitem.flag is left as it is, so a later
					// rebind sets the dot from flag again.
					ImageView red = (ImageView)arg0.findViewById(R.id.talk_content_item_new_img);
					red.setVisibility(View.GONE);
					jump(mitem);
				}
			});
			arg1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					delTalkItem(mitem);
					// consume the event so the click (opening the chat) does not fire as well
					return true;
				}
			});

			// Only flag "1" hides the unread dot; any other value shows it.
			if (mitem.flag.equals("1")) {
				holder.red.setVisibility(View.GONE);
			}else{
				holder.red.setVisibility(View.VISIBLE);
			}
			return arg1;
		}

	}
	
    private static class ViewHolder {
    	ImageView img;
        TextView name;
        ImageView red;
        TextView time;
        TextView text;
    }
	
	/**
	 * Posts the peer's empid to LOAD_ISREAD and sets the dot inside vw from the reply: hidden on
	 * "1", shown otherwise.
	 */
	protected void LoadRed(final View vw, String empid) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT",null);
		String url = root + Const.LOAD_ISREAD;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", empid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				ImageView iv = (ImageView)vw.findViewById(R.id.talk_content_item_new_img);
				if (r.result.equals("1")) {
					iv.setVisibility(View.GONE);	
				} else {
					iv.setVisibility(View.VISIBLE);	//显示红点
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});		
	}

	/**
	 * fastjson fills these public fields by matching JSON keys to the field names.
	 */
	public static class Nearby_Item {
		public String text;
		public String time;
		public String name;
		public String empidimg;
		public String empid;
		public String flag;
	}

}
