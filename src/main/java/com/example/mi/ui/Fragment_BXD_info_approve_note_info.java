/*
 * Lists the expense lines of one bill and lets the user tick lines and submit them, delete a line
 * by long press, or open a line for editing. onCreateView reads the bill id and a JSON copy of
 * BXDInfoActivity.Item from the intent; only the state "不通过" shows the submit button and lets the
 * header open WriteBXDApproveActivity. Data loads whenever the fragment becomes visible, not in
 * onCreateView. Ticked rows are kept as position strings in mIsSeleId, which onClick turns into a
 * JSON list for submit. Child screens return with request code 803, and a RESULT_OK result reloads
 * the list.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

/**
 * 报销审批
 */
public class Fragment_BXD_info_approve_note_info extends Fragment implements OnClickListener{

	private ListView mLV;
	private Button mBtn;
	private LinearLayout mLL;
	
	
	/**
	 * Same value as the platform's Activity.RESULT_OK (-1). It is compared with result codes from
	 * child screens and passed to the host activity's setResult.
	 */
	private static final int RESULT_OK = -1;
	/**
	 * One expense line. id is used for deletion; the other fields are shown, copied into
	 * submissions or sent to the edit screen.
	 */
	public static class Item{
		public String id;
		public String name;
		public String date;
		public String type;
		public String addr;
		public String pay;
		public String note;
	}
	BXDInfoActivity.Item item;
	/**
	 * flag is "1" when the bill state is "不通过" and "0" otherwise. It is passed to the edit screen.
	 * listStr holds the JSON built in onClick for submit.
	 */
	String json,id,listStr,flag;
	List<Item> list;
	MyListAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.fragment_bxd_info_approve_note_info, container, false);
		Intent intent = getActivity().getIntent();
		id= intent.getStringExtra("id");		
		item = JSON.parseObject(intent.getStringExtra("json"), BXDInfoActivity.Item.class);
		initView(view);
		if(item.state.equals("不通过")){
			mBtn.setVisibility(View.VISIBLE);
			// This replaces the fragment-level listener set on mLL in initView, so the header
			// opens the new-line screen instead.
			mLL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), WriteBXDApproveActivity.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, 803);
				}
			});
			flag="1";
		}else{
			mBtn.setVisibility(View.GONE);
			mLL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), item.state+"不可新增", Toast.LENGTH_SHORT).show();
				}
			});
			flag="0";
		}
		return view;
	}
	/**
	 * Refreshes the list each time the fragment is reported visible. load relies on id having been
	 * set in onCreateView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser)
			load();
	}
	private void initView(View view){
		mLV=(ListView) view.findViewById(R.id.fragment_bxd_info_approve_note_info_LV);
		mBtn=(Button) view.findViewById(R.id.fragment_bxd_info_approve_note_info_Btn);
		mBtn.setOnClickListener(this);
		mLL=(LinearLayout) view.findViewById(R.id.fragment_bxd_info_approve_note_info_LL);
		mLL.setOnClickListener(this);
	}
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String uri = Pref.getString(getActivity(), "ROOT", null) + Const.MBQ_BXD_APPROVE_INFO;
		RequestParams param = new RequestParams();
		param.put("pkvl", id);	
		
		 client.post(uri, param,	new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				json = Parser.parse(arg0);
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable t, String s) {

			}
		});
	}
	
	protected void paint(List<Item> list) {
		// Ticks are stored as row positions of the previous list, so they are cleared before a new
		// list is shown.
		mIsSeleId.clear();
		adapter=new MyListAdapter(getActivity(),list);
		mLV.setAdapter(adapter);
	}
	
	
	/**
	 * 提交已选择的数据
	 */
	private void submit(){
		AsyncHttpClient client = new AsyncHttpClient();
		String uri = Pref.getString(getActivity(), "ROOT", null) + Const.MBQ_BXD_APPROVE_RESSUB;
		RequestParams param = new RequestParams();		
		// The company and employee ids come from preferences and are sent along with the selected
		// lines.
		String HRMCOMP = Pref.getString(getActivity(), "HRMCOMP", null);
		String HRMEMPID = Pref.getString(getActivity(), "HRMEMPID", null);
		param.put("compid", HRMCOMP);
		param.put("stfid",	HRMEMPID);
		// listStr must already have been built by onClick, which is the only caller of submit.
		param.put("list", listStr.toString());
		param.put("billid", id);
		client.post(uri, param,	new AsyncHttpResponseHandler() {
			 @Override
			public void onSuccess(String arg0) {
				 String json = Parser.parse(arg0);
				Response res = JSON.parseObject(json,Response.class);
				// A result of "1" means success: the host activity gets RESULT_OK and is finished.
				if(res.result.equals("1")){
					Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
					getActivity().setResult(RESULT_OK);
					getActivity().finish();
				}else{
					Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				}
					
			}

			@Override
			public void onFailure(Throwable t, String s) {
				Toast.makeText(getActivity(),"未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Asks for confirmation before deleting. Only OK calls Delete; both buttons close the dialog.
	 */
	private void dialog(final String id,final int position) {
		final View view = View.inflate(getActivity(),R.layout.del_personal_lable_dialog, null);
		TextView textview = (TextView) view.findViewById(R.id.dialog_content); 
		textview.setText("确定删除？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure); 
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel); 
		final Dialog dialog = new Dialog(getActivity(),R.style.dialog); 
		dialog.setContentView(view); 
		dialog.show(); 

		OK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				Delete(id,position);
				dialog.cancel();
			}
		});

		Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * position is the row index captured when the row was bound. On success that index is removed
	 * from list and the list is painted again, which clears the ticks.
	 */
	private void Delete(String id,final int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		String uri = Pref.getString(getActivity(), "ROOT", null) + Const.MBQ_BXD_APPROVE_DEL;
		RequestParams param = new RequestParams();		
		// Here id is the parameter, the line's Item.id, which hides the fragment's bill id field.
		param.put("billid", id);
		client.post(uri, param,	new AsyncHttpResponseHandler() {
			 @Override
			public void onSuccess(String arg0) {
				 String json = Parser.parse(arg0);
				Response res = JSON.parseObject(json,Response.class);
				if(res.result.equals("1")){
					list.remove(position);
					paint(list);
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
					
			}

			@Override
			public void onFailure(Throwable t, String s) {
				// A failure toast appears only when the device is offline; other failures are
				// silent.
				if (!CheckNetworkConnectState.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(),"网络未连接，请检查网络配置！", Toast.LENGTH_SHORT).show();}
			}
		});
	}
	
	/**
	 * Sends the line as JSON, together with flag and the bill state, to the edit screen. It
	 * returns under request code 803.
	 */
	private void jump(Item itemlist) {
		Intent intent = new Intent(getActivity(), UpdataBXDApproveActivity.class);
		String per = JSON.toJSONString(itemlist);
		intent.putExtra("json", per);
		intent.putExtra("flag", flag);
		intent.putExtra("state", item.state);
		startActivityForResult(intent, 803);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 803 covers both the new-line and edit screens, and only a RESULT_OK return reloads.
		if(RESULT_OK == resultCode){
			switch (requestCode) {
			case 803:
				load();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Holds ticked row positions as decimal strings, for example "0" and "2", in the order they
	 * were ticked.
	 */
	private ArrayList<String> mIsSeleId = new ArrayList<String>();
	List<Item> mlist = new ArrayList<Item>();
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.fragment_bxd_info_approve_note_info_Btn:// 生成
		{
			// Example: ticks "2" then "0" give "a,2,0", which splits to ["a","2","0"], so the loop
			// from index 1 reads list[2] then list[0]. With no ticks, "a" splits to ["a"], the
			// loop is skipped and mlist stays empty.
			String message = "a";
			for(int i=0;i< mIsSeleId.size();i++){
				message = message + "," + mIsSeleId.get(i);
			}
			
			String[] sourceStrArray = message.split(",");			
			mlist.clear();
			for(int i=1;i<sourceStrArray.length;i++){
				// Only the display and amount fields are copied, so id stays null in the submitted
				// items.
				Item mItem =new Item();
				mItem.name=list.get(Integer.parseInt(sourceStrArray[i])).name;
				mItem.date=list.get(Integer.parseInt(sourceStrArray[i])).date;
				mItem.type=list.get(Integer.parseInt(sourceStrArray[i])).type;
				mItem.addr=list.get(Integer.parseInt(sourceStrArray[i])).addr;
				mItem.pay=list.get(Integer.parseInt(sourceStrArray[i])).pay;
				mItem.note=list.get(Integer.parseInt(sourceStrArray[i])).note;
				mlist.add(mItem);
			}
			listStr = JSON.toJSONString(mlist);
			// fastjson renders an empty list as "[]", which is used here to detect that no line
			// was ticked.
			if("[]".equals(listStr)){
				Toast.makeText(getActivity(), "请至少选择一项", Toast.LENGTH_SHORT).show();
			}else{
			submit();
			}
		}
			break;

		default:
			break;
		}
	}
	private class MyListAdapter extends BaseAdapter{ 
		Context mContext;
		List<Item> data;
		MyListAdapter(Context context,List<Item> list){
			this.mContext=context;
			this.data=list;
		}
		public void update(List<Item> uplist){
			this.data=uplist;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item mitem = (Item) getItem(position);
			// The row position as a string is the key stored in mIsSeleId.
			final String pos = position + "";
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_bxd_no_submit_lv_item, null);
				holder = new ViewHolder();									
				holder.Img=(ImageView) convertView.findViewById(R.id.fragment_bxd_no_submit_item_img);
				holder.CB=(CheckBox) convertView.findViewById(R.id.fragment_bxd_no_submit_item_CB);
				holder.LL=(LinearLayout) convertView.findViewById(R.id.fragment_bxd_no_submit_item_LL);
				holder.TxtDate=(TextView) convertView.findViewById(R.id.fragment_bxd_no_submit_item_TxtDate);
				holder.TxtType=(TextView) convertView.findViewById(R.id.fragment_bxd_no_submit_item_TxtType);
				holder.TxtMoney=(TextView) convertView.findViewById(R.id.fragment_bxd_no_submit_item_TxtMoney);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			                          
			holder.TxtDate.setText(mitem.date);
			holder.TxtType.setText(mitem.type);
			// pay is parsed as a float and printed back, so "12" shows as "12.0元". A non-numeric
			// pay throws NumberFormatException.
			holder.TxtMoney.setText(Float.parseFloat(mitem.pay)+"元");
			holder.LL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump(mitem);
				}
			});
			final ViewHolder tholder = holder;
			// The tick is restored from mIsSeleId because a recycled view may still carry another
			// row's check state.
			holder.CB.setChecked(mIsSeleId.contains(pos));
			// A click listener is used rather than a checked-change listener, so the setChecked
			// call above does not add or remove entries.
			holder.CB.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tholder.CB.isChecked()){
						mIsSeleId.add(pos);//在Array中加入LISTVIEW的位置
					}else{
						// pos is a String, so remove(Object) is called and drops the first
						// matching entry.
						mIsSeleId.remove(pos);//去掉LISTVIEW的位置
					}
				}
			});
			// Long-press delete is offered only in the "不通过" state. Returning true consumes the
			// long press, so the row's click does not also open the edit screen.
			if(item.state.equals("不通过")){
				holder.LL.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						dialog(mitem.id,position);
						return true;
					}
				});
				holder.Img.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						dialog(mitem.id,position);
						return true;
					}
				});
			}
			return convertView;
		}

	} 

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		ImageView Img ;
		CheckBox CB;
		LinearLayout LL;
		TextView TxtDate;
		TextView TxtType;
		TextView TxtMoney;
		
		
	}
}
