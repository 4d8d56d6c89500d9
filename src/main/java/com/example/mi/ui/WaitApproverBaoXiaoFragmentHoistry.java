/*
 * Shows the approver's reimbursement history as a list and opens a detail screen for a tapped
 * entry. onCreateView registers a refresh receiver, builds the list with an empty adapter and
 * starts the first load. LoadBaoXiaoHoistry posts the approver id stored under "HRMEMPID" and
 * hands the parsed JSON array to the adapter. An "action.refreshBaoXiao" broadcast goes through
 * the main-thread handler and repeats the same load. Tapping a row serializes that
 * BaoXiaoHoistryItem to JSON and passes it as the "json" extra to
 * WaitApproverBaoXiaoHoistryActivity, which parses it back.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WaitApproverBaoXiaoFragmentHoistry extends Fragment {
	private ListView mList;
	/**
	 * Holds the most recent parsed server response; the adapter is given this same list reference.
	 */
	List<BaoXiaoHoistryItem> list;
	WaiChuHoistryAdapter wcadapter;
    /**
     * 主线程handler
     */
    private Handler handler = new Handler() {
        // Any message triggers a reload; the receiver sets arg1, but it is not read here.
        @Override
        public void handleMessage(Message msg) {
        	LoadBaoXiaoHoistry();
            super.handleMessage(msg);
        }
    };
    /**
	 * 收到刷新广播后重新加载列表
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the refresh action triggers a reload, and posting through the handler runs that
			// load on the thread that owns the handler.
			if(action.equals("action.refreshBaoXiao")){
				Message msg = new Message();
                msg.arg1 =1;
				handler.sendMessage(msg);
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wait_approve_list, container, false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshBaoXiao"); // 只有持有相同的action的接受者才能接收此广播
		// Registered on the hosting activity and undone in onDestroy, so each registration here is
		// paired with that unregister.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		initView(view);
		LoadBaoXiaoHoistry();
		return view;
	}
	
	private void initView(View view) {
		mList=(ListView)view.findViewById(R.id.wait_xiujia_list);
		// Starts empty, so getCount returns 0 until the first response arrives.
		wcadapter = new WaiChuHoistryAdapter(getActivity(),new ArrayList<BaoXiaoHoistryItem>());
		mList.setAdapter(wcadapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> apt, View itemView, int pos, long id) {
				Intent inxiujia = new Intent(getActivity(),WaitApproverBaoXiaoHoistryActivity.class);
				// getItemAtPosition goes through the adapter's getItem, so pos indexes the
				// adapter's current data list.
				BaoXiaoHoistryItem waichuItem = (BaoXiaoHoistryItem) apt.getItemAtPosition(pos);
				String json = JSON.toJSONString(waichuItem);
				inxiujia.putExtra("json", json);
				startActivity(inxiujia);
			}
		});
	}

	private void LoadBaoXiaoHoistry() {
		 // 创建一个客户端的实例
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.service.example/axis2/services/";
		String url = root+"HRM_HandleBills/viewPsd";
		RequestParams params = new RequestParams();
		// Returns null when no id has been stored under this key.
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("approver",stfid);
		client.post(url,params, new AsyncHttpResponseHandler() {
		    @Override  
		    public void onFailure(Throwable e, String response) {  
		    	// The response can arrive after the fragment is detached, when getActivity is null
		    	// and no Toast can be shown.
		    	if (getActivity() == null) return;
		    	Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
		    }  
		    @Override  
		    public void onSuccess(String response) {  
		    	// The raw body goes through Parser.parse before it is read as a JSON array of
		    	// BaoXiaoHoistryItem.
		    	response = Parser.parse(response);
		    	list=JSON.parseArray(response, BaoXiaoHoistryItem.class);
		    	// Replaces the adapter's list as a whole and redraws, so a repeated refresh swaps
		    	// in a new list rather than appending to the old one.
		    	wcadapter.update(list);
		        }  
		    
		});
	}
	
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Adapter over a list that update replaces; each row's position doubles as its item id.
	 */
	private class WaiChuHoistryAdapter extends BaseAdapter{
		Context mContext;
		List<BaoXiaoHoistryItem> data;
		WaiChuHoistryAdapter(Context context,List<BaoXiaoHoistryItem> list){
			this.mContext=context;
			this.data=list;
		}
		public void update(List<BaoXiaoHoistryItem> list){
			this.data=list;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaoXiaoHoistryItem waichu=(BaoXiaoHoistryItem)getItem(position);
			ViewHolder vh;
			// Row views are inflated once and then reused; the ViewHolder tag caches the four
			// TextViews so recycled rows skip findViewById.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.wait_approver_baoxiao_history_item, null);
				vh=new ViewHolder();
				vh.Name=(TextView)convertView.findViewById(R.id.wait_xiujia_name);
				vh.Time=(TextView)convertView.findViewById(R.id.wait_xiujia_date3);
				vh.Pass=(TextView)convertView.findViewById(R.id.state);
				vh.Pay=(TextView)convertView.findViewById(R.id.wait_xiujia_time);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			vh.Pay.setText(waichu.pay);
			vh.Name.setText(waichu.name);
			// Expects date as three '-'-separated parts, so "a-b-c" is shown as a年b月c日.
			String[] time1 = waichu.date.split("-");
			vh.Time.setText(time1[0]+"年"+time1[1]+"月"+time1[2]+"日");
			// Both branches set text and colour because a recycled row may still carry the other
			// colour; the literal "不通过" gets orange, and every other state gets green.
			if(waichu.state.equals("不通过")){
				vh.Pass.setText(waichu.state);
				vh.Pass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Pass.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.Pass.setText(waichu.state);
			}
			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView Name;
		TextView Time;
		TextView Pass;
		TextView Pay;
	}
	
	/**
	 * Public static with public fields so fastjson can fill it from the server array and serialize
	 * it into the detail activity's "json" extra.
	 */
	public static class BaoXiaoHoistryItem{
		public String pkvl;
		public String state;
		public String sdate;
		public String name;
		public String pay;
		public String edate;
		public String date;
	}
}
