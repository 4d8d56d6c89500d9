/*
 * Shows one reimbursement bill's approval history; the screen is opened with a BaoXiaoHoistryItem
 * passed as the "json" extra. onCreate parses that extra into item, then builds a header with the
 * bill's name, date and amount above the approval list. It then fires two independent POSTs keyed
 * by the bill's pkvl. Load fetches the bill's line entries into the nested header list through
 * WaiChuAdapter1, and BaoXiaoLoad fetches the approval steps into the main list through
 * WaiChuAdapter. The two responses can return in either order because each fills its own list and
 * adapter, and tapping a line entry opens CheckBillInfoActivity with that entry as JSON.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 报销单审批历史
 * */
public class WaitApproverBaoXiaoHoistryActivity extends Base {
	private ListView mList;
	private ListView mList1;
	private LinearLayout mLL;
	private TextView mName;
	private TextView mTime;
	private TextView mMoney;
	
	/**
	 * Line entries of the bill from the MBQ_BXD_APPROVE_INFO response, shown in mList1.
	 */
	List<Item> wlist2;
	/**
	 * Public fields let fastjson map each element of the response array by name.
	 */
	public static class Item{
		public String id;
		public String type;
		public String date;
		public String note;
		public String name;
		public String pay;
		public String addr;
	}
	/**
	 * Approval steps from the MBQ_BXD_APPROVE response, shown in mList; res holds each step's
	 * result and opinion holds the approver's note.
	 */
	List<BaoXiao> wlist;
	public static class BaoXiao{
		public String name;
		public String res;
		public String atime;
		public String opinion;
		public String rng;
	}
	public static class BaoXiaoItem{
		public String date;
		public String edate;
		public String name;
		public String pay;
		public String pkvl;
		public String sdate;
	}
	/**
	 * Replaced by initDate before any of its fields are read.
	 */
	WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem item = new WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem();
	
	WaiChuAdapter waichuAdapter;
	WaiChuAdapter1 waichuAdapter1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDate must run first, since initView copies item's name, date and pay into the header
		// views.
		initDate();
		initView();
		Load();
		BaoXiaoLoad();
	}
	
	private void initDate(){
		String json = getIntent().getStringExtra("json");
		item = JSON.parseObject(json, WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem.class);
	}

	private void initView() {
		// The header holds its own ListView, mList1, so line entries and approval steps share one
		// outer scrolling list.
		mList=(ListView)findViewById(R.id.wait_xiujia_count_list);
		View headerView = getLayoutInflater().inflate(R.layout.wait_baoxiao_approve_count, null);
		mList1=(ListView)headerView.findViewById(R.id.wait_xiujia_count_list1);
		mName=(TextView)headerView.findViewById(R.id.wait_xiujia_count_name);
		mTime=(TextView)headerView.findViewById(R.id.wait_xiujia_count_time);
		mMoney=(TextView)headerView.findViewById(R.id.wait_xiujia_count_money);
		mName.setText(item.name);
		mTime.setText(item.date);
		mMoney.setText(item.pay);
		// The header is added before setAdapter; the outer list gets its populated adapter only in
		// paint, once BaoXiaoLoad's response arrives.
		mList.addHeaderView(headerView);
		mList.setAdapter(waichuAdapter);
	}
	
	private void Load() {
		String json = getIntent().getStringExtra("json");
		// Parses the extra again locally; only pkvl is used, to select the bill on the server.
		WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem item = JSON.parseObject(json, WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem.class);
		 // 创建一个客户端的实例
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.service.example/axis2/services/";
		String url = root+Const.MBQ_BXD_APPROVE_INFO;
		RequestParams params = new RequestParams();
		params.put("pkvl",item.pkvl);	
		client.post(url,params, new AsyncHttpResponseHandler() {
		    @Override  
		    public void onFailure(Throwable e, String response) {  
		    	toast("未获取后台系统数据");
		    }  
		    @Override  
		    public void onSuccess(String response) {  
		        
		        response = Parser.parse(response);
		        // Each element of the parsed array becomes one row of the nested list.
		        wlist2 = JSON.parseArray(response, Item.class);
		        //根据list的size来设置listview的高
		        int height = AutoInsertLab.dip2px(WaitApproverBaoXiaoHoistryActivity.this, wlist2.size()*51);
		        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) mList1.getLayoutParams();
		        if(parms==null){
		        	parms = new LinearLayout.LayoutParams(
		                    LinearLayout.LayoutParams.MATCH_PARENT, height);
		        }else{
		        	parms.height = height;
		        }
		        // Builds a fresh adapter on every response rather than updating an existing one.
		        paint2(wlist2);
		    }  
		});
	}
	
	private void BaoXiaoLoad(){
		String json = getIntent().getStringExtra("json");
		WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem item = JSON.parseObject(json, WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem.class);
		 // 创建一个客户端的实例
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.service.example/axis2/services/";
		String url = root+Const.MBQ_BXD_APPROVE;
		RequestParams params = new RequestParams();
		params.put("pkvl",item.pkvl);
		client.post(url,params, new AsyncHttpResponseHandler() {
		    @Override  
		    public void onFailure(Throwable e, String response) {  
		    	toast("未获取后台系统数据");
		    }  
		    @Override  
		    public void onSuccess(String response) {  
		        response = Parser.parse(response);
		        // Approval steps arrive as a JSON array after Parser.parse, one row per step.
		        wlist = JSON.parseArray(response, BaoXiao.class);
		        paint(wlist);
		        }  
		    
		});
	}
	
	/**
	 * A new adapter is set on each call, so the outer list always shows the latest fetched list.
	 */
	private void paint(List<BaoXiao> wlist) {
		waichuAdapter = new WaiChuAdapter(this,
				wlist);
		mList.setAdapter(waichuAdapter);
	}
	
	private void paint2(List<Item> wlist2) {
		waichuAdapter1 = new WaiChuAdapter1(this,
				wlist2);
		mList1.setAdapter(waichuAdapter1);
	}
	
	public class WaiChuAdapter extends BaseAdapter{
		Context mContext;
		List<BaoXiao> data;
		
		WaiChuAdapter(Context c,List<BaoXiao> d){
			this.mContext = c;
			this.data = d;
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
			// Rows are recycled through the ViewHolder tag, so every view field below is rewritten
			// on each bind.
			BaoXiao item = (BaoXiao) getItem(position);
			ViewHolder vh;
			if(convertView==null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_xiujia_approve_poss_list_item, null);
				vh.Tname=(TextView)convertView.findViewById(R.id.wait_name);
				vh.Tdate=(TextView)convertView.findViewById(R.id.wait_date);
				vh.Tpass=(TextView)convertView.findViewById(R.id.wait_pass);
				vh.Tnote=(TextView)convertView.findViewById(R.id.wait_note);
				vh.viewline = convertView.findViewById(R.id.wait_line);
				vh.ll = (LinearLayout)convertView.findViewById(R.id.wait_layout);
				convertView.setTag(vh);
			}
			else{
				vh=(ViewHolder)convertView.getTag();
			}
			vh.Tname.setText(item.name);
			vh.Tdate.setText(item.atime);
			// A result equal to "不通过" is shown in orange and any other result in green; both
			// branches set the colour so a reused row doesn't keep the old one.
			if(item.res.equals("不通过")){
				vh.Tpass.setText(item.res);
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.Tpass.setText(item.res);
			}
			vh.Tnote.setText(item.opinion);
			// An empty opinion hides the whole note layout; otherwise the note is shown with its
			// divider colour.
			if(item.opinion.equals("")){
				vh.ll.setVisibility(View.GONE);
			}else{
				vh.ll.setVisibility(View.VISIBLE);
				vh.Tnote.setText(item.opinion);
				vh.viewline.setBackgroundColor(getResources().getColor(R.color.work_gridview_line));
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the views of one approval-step row; it is separate from the fragment's ViewHolder of
	 * the same name.
	 */
	private static class ViewHolder{
		TextView Tname;
		TextView Tdate;
		TextView Tpass;
		TextView Tnote;
		View viewline;
		LinearLayout ll;
	}
		
	
	
	public class WaiChuAdapter1 extends BaseAdapter{
		Context mContext;
		List<Item> data;

		WaiChuAdapter1(Context context,List<Item> item){
			this.mContext=context;
			this.data=item;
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
			// Captured by the click listener below, so each bind registers a listener for the
			// entry now shown in that row.
			Item item = (Item)getItem(position);
			ViewHolder1 vh;
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_approver_baoxiao_item, null);
				vh = new ViewHolder1();
				vh.wName=(TextView)convertView.findViewById(R.id.wait_xiujia_name);
				vh.wTime=(TextView)convertView.findViewById(R.id.wait_xiujia_time);
				vh.wDate=(TextView)convertView.findViewById(R.id.wait_xiujia_date);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder1) convertView.getTag();
			}
			vh.wName.setText(item.type);
			vh.wTime.setText(item.pay);
			// The date needs three '-'-separated parts, so "a-b-c" is shown as a年b月c日.
			String[] time = item.date.split("-");
			vh.wDate.setText(time[0]+"年"+time[1]+"月"+time[2]+"日");
			// Set on every bind, replacing the listener a recycled row held, so a tap always opens
			// the entry currently displayed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WaitApproverBaoXiaoHoistryActivity.this,CheckBillInfoActivity.class);
					String json = JSON.toJSONString(item);
					intent.putExtra("json", json);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	private class ViewHolder1{
		TextView wName;
		TextView wTime;
		TextView wDate;
		ImageView img_turn;
	}
	
	@Override
	protected String getTitleText() {
		// Reads the name straight from the launching extra rather than from the item field.
		String json = getIntent().getStringExtra("json");
		WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem item = JSON.parseObject(json, WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem.class);
		return item.name+"-报销单申请审批";
	}

	@Override
	protected int getLayout() {
		// This layout must contain wait_xiujia_count_list, which initView looks up as the outer
		// list.
		return R.layout.wat_approver_baoxiao_history;
		
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
	

}
