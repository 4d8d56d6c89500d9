/*
 * Runs a job-search screen: it posts a location filter and a search term to a job-list endpoint
 * and shows the returned postings in a pull-to-refresh list, ten rows at a time. The two filters,
 * mLoc and mPos, both start as "ALL" and are changed by the city picker result, the position
 * picker result, the search box or the location callback, each of which then calls load. load
 * keeps the full response in list and paint shows its first ten rows through FragmentTalkAdapter;
 * loadMore and Refresh fetch again and grow or refill the shared initListnew that the adapter
 * displays. Search terms are stored as a comma-joined string in SharedPreferences to feed the
 * suggestion list, and tapping a row opens the detail screen with the item as JSON plus on-screen
 * coordinates.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.util.CheckNetworkConnectState;
import com.example.mi.util.SearchAutoAdapter;
import com.example.mi.util.SearchAutoData;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.PublicLoadFunction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click handler for every clickable view wired in initView, and as the XListView
 * pull listener that drives onRefresh and onLoadMore.
 */
public class FindWorkActivity extends Base implements View.OnClickListener,XListView.IXListViewListener {

	/**
	 * Clear-text icon beside the search field; shown or hidden by mTextwatcher as the field gains
	 * or loses text.
	 */
	private ImageView mImgDe;
	private TextView mAutoEdit;
	/**
	 * Location filter sent as "loc"; "ALL" until a city is picked or located.
	 */
	private String mLoc;
	/**
	 * Search filter sent as "search"; "ALL" means no keyword.
	 */
	private String mPos;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Made before the list views exist; the "0" argument is passed as it stands.
		PublicLoadFunction.RecordAction(this, "0");
		// Created here so onRefresh and onLoadMore can post their delayed work on the UI thread.
		mHandler = new Handler();
		mLoc = "ALL";
		mPos = "ALL";
		mLLEmpty = (LinearLayout) findViewById(R.id.findwork_validate_LL);
		mLV = (XListView) findViewById(R.id.xListView);
		mLV.setPullLoadEnable(true);
		mLV.setXListViewListener(this);
		// city comes from Base; when it is non-null no request is made here, and a later location
		// fix or filter choice has to call load.
		if(city==null){
			load();
		}
	}

	private void initView() {
		mTxt = (TextView) findViewById(R.id.findwork_Txt_Addr);
		mTxtPos = (TextView) findViewById(R.id.findwork_Txt_Pos);
		mLLBack = (LinearLayout) findViewById(R.id.line);
		mLLBack.setOnClickListener(this);
		mLLAddr = (LinearLayout) findViewById(R.id.findwork_LL_Addr);
		mLLAddr.setOnClickListener(this);
		mLLPos = (LinearLayout) findViewById(R.id.findwork_LL_Pos);
		mLLPos.setOnClickListener(this);
		//===搜索框
		mAutoListView = (ListView)findViewById(R.id.findwork_LV_Sea);
		// Shares its name with the key, so the whole history lives under one key in one
		// preferences file; with no stored history the suggestion list starts hidden.
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String search_history = sp.getString(SEARCH_HISTORY, "");
		if("".equals(search_history)){
			mAutoListView.setVisibility(ListView.GONE);
		}
		mImgDe = (ImageView)findViewById(R.id.findwork_auto_dele);
		mImgDe.setOnClickListener(this);// 清除搜索框内容
		mTxtSea = (TextView)findViewById(R.id.findwork_Txt_Sea_Del);
		mTxtSea.setOnClickListener(this);
		
		mAutoEdit = (EditText)findViewById(R.id.findwork_auto);//搜索框
		
		mLLJob = (LinearLayout)findViewById(R.id.findwork_LL_Sea_Pos);
		mLLJob.setOnClickListener(this);
		mLLSe = (LinearLayout)findViewById(R.id.findwork_LL_Sea_Mess);
		mLLSe.setOnClickListener(this);
		
		mET = (EditText)findViewById(R.id.findwork_auto);
		mET.addTextChangedListener(mTextwatcher);
		
		View v = findViewById(R.id.findwork_View_Sea);
		v.setOnClickListener(this);
		mLL = (LinearLayout)findViewById(R.id.findwork_LL_Sea);
		// The adapter reads the same preferences to build suggestions and filters them on each
		// keystroke.
		mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);
        mAutoListView.setAdapter(mSearchAutoAdapter);
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // Picking a suggestion fills the field and simulates a tap on the search
                    // button, so it takes the same path as a typed search in onClick.
                    SearchAutoData data = (SearchAutoData)mSearchAutoAdapter.getItem(position);
                    mAutoEdit.setText(data.getContent());
                    mSearchButtoon.performClick();
            }
        });
        //搜索框2
        mSearchButtoon = (LinearLayout)findViewById(R.id.findwork_LL_Sea_Mess);
        mSearchButtoon.setOnClickListener(this);
        mAutoEdit = (TextView)findViewById(R.id.findwork_auto);
        // Filters suggestions live; this is a second watcher on the same field, next to
        // mTextwatcher which only toggles the clear icon.
        mAutoEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                    mSearchAutoAdapter.performFiltering(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
    	});
	}
	
	
	//--------------------------search history
	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * save search history
	 * 将关键字加入搜索历史，以供自动补全用
	 */
	 private void saveSearchHistory(){
		// Blank or whitespace-only input is never stored.
		String value = mAutoEdit.getText().toString().trim();
		if(value.length()<1)
			return;
		
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String search_history_list = sp.getString(SEARCH_HISTORY, "");
		//convert to list
		String[] temp = search_history_list.split(",");
		// For example, stored "a,b," splits to [a, b]; split drops the trailing empty piece, so
		// the trailing comma never adds an entry.
		ArrayList<String> search_history = new ArrayList<String>(Arrays.asList(temp));
		if(search_history.size()>0){
			for(int i=0; i<search_history.size(); i++){
				String history = search_history.get(i);
				// Only the first match is removed, which keeps each term once and moves a repeated
				// search to the front.
				if(value.equals(history)){
					//if the value we already exists, remove the value,
					//and then add to the top of the list
					search_history.remove(i);
					break;
				}
			}
			// Newest term goes first; with [a, b] and value "b" the list becomes [b, a] and is
			// saved as "b,a,".
			search_history.add(0, value);
		}
		if(search_history.size()>0){
			StringBuilder history = new StringBuilder();
			for(int i=0; i<search_history.size(); i++){
				history.append(search_history.get(i)+",");
			}
			// commit writes synchronously, so the history is on disk before initSearchHistory
			// reloads it in onClick.
			sp.edit().putString(SEARCH_HISTORY, history.toString()).commit();
		}
		else{
			sp.edit().putString(SEARCH_HISTORY, value+",").commit();
		}
	}
	/*
	 * delete search history
	 * */
	private void delSearchHistory(){
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		// Stores an empty string rather than removing the key, which matches the empty check in
		// initView.
		sp.edit().putString(SEARCH_HISTORY, "").commit();
		mAutoListView.setVisibility(ListView.GONE);
	}
	//-------------------------------------------------------------------
	private LinearLayout mLLSe;
	private LinearLayout mLLJob;
	private TextView mTxtSea;
	private EditText mET;
    private ListView  mAutoListView;
    private SearchAutoAdapter mSearchAutoAdapter;
    private LinearLayout mSearchButtoon;
    private LinearLayout mLL;
	
	//---------刷新
	private Handler mHandler;
	private LinearLayout mLLEmpty;
	
	private XListView mLV;
	/**
	 * Binds FindWork_Item rows to the findwork_item layout; date is the list it displays, normally
	 * initListnew.
	 */
	public class FragmentTalkAdapter extends BaseAdapter{

		Context mContext;
		List<FindWork_Item> date;
		FragmentTalkAdapter(Context c,List<FindWork_Item> d){
			mContext = c;
			date = d;
		}
		
		/**
		 * Replaces the backing list and redraws; Refresh and loadMore pass the same initListnew
		 * they just changed.
		 */
		public void update(List<FindWork_Item> d){
			date = d;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return date.size();
		}

		@Override
		public Object getItem(int position) {
			return date.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FindWork_Item titem = (FindWork_Item) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.findwork_item, null);
				holder = new ViewHolder();
				holder.TxtName = (TextView) convertView.findViewById(R.id.findwork_item_post);
				holder.TxtRtime = (TextView) convertView.findViewById(R.id.findwork_item_time);
				holder.TxtPay = (TextView) convertView.findViewById(R.id.findwork_item_sal);
				
				holder.TxtJobexp = (TextView) convertView.findViewById(R.id.findwork_item_ex);
				holder.TxtEdu = (TextView) convertView.findViewById(R.id.findwork_item_edu);
				holder.TxtSex = (TextView) convertView.findViewById(R.id.findwork_item_sex);
				holder.TxtAge = (TextView) convertView.findViewById(R.id.findwork_item_age);
				holder.TxtRzcomp = (TextView) convertView.findViewById(R.id.findwork_item_entry);
				
				holder.TxtTjPay = (TextView) convertView.findViewById(R.id.findwork_item_rewardsal);
				holder.TxtStype = (TextView) convertView.findViewById(R.id.findwork_item_type);
				holder.TxtSalType = (TextView)convertView.findViewById(R.id.findwork_item_sal_type);//元/月	元/日	元/小时	
				
				holder.LLPosiLab = (LinearLayout)convertView.findViewById(R.id.findwork_lab_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.TxtName.setText(titem.name);//名称
			// Names longer than 15 characters are cut to 15 plus an ellipsis, e.g. a 20-character
			// name shows its first 15.
			if(titem.name.length()>15){
				holder.TxtName.setText(titem.name.substring(0,15)+ "…");
			}else{
				holder.TxtName.setText(titem.name);
			}
			holder.TxtRtime.setText(titem.rtime);//时间
			// Drops a ".00" suffix so "200.00" shows as "200".
			holder.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			// Pay ranges use "@" as separator, so "3000@5000" shows as "3000-5000".
			holder.TxtPay.setText(titem.pay.replace("@", "-"));
			// Recycled rows still hold labels from an earlier item, so they are cleared before the
			// labels for allow are inserted.
			holder.LLPosiLab.removeAllViews();
			if(titem.allow != null && titem.allow.trim().length() >0){
				int resId = R.layout.position_lable;
				AutoInsertLab.getPosiLable(FindWorkActivity.this, holder.LLPosiLab, titem.allow, resId);
			}
			// The "不限" value gets a prefix so it reads as a full phrase; the same pattern follows
			// for education, sex and age.
			if(titem.jobexp.equals("不限")){
				holder.TxtJobexp.setText("经验"+titem.jobexp);
			}
			else{
				holder.TxtJobexp.setText(titem.jobexp);
			}
			if(titem.edu.equals("不限")){
				holder.TxtEdu.setText("学历"+titem.edu);
			}
			else{
				holder.TxtEdu.setText(titem.edu);
			}
			
			// Salary unit follows stype: the two listed values map to month and day, and any other
			// value, including null, falls to per hour.
			if("月薪".equals(titem.stype)){
				holder.TxtSalType.setText(" 元/月");
			}else if("日薪".equals(titem.stype)){
				holder.TxtSalType.setText(" 元/日");
			}else{
				holder.TxtSalType.setText(" 元/小时");
				}
			
			holder.TxtStype.setText(titem.stype);
			if(titem.sex.equals("不限")){
				holder.TxtSex.setText("性别不限");
			}
			else{
				holder.TxtSex.setText(titem.sex);
			}
			// An empty age is shown the same as "不限"; otherwise "18@30" becomes "18-30岁".
			if(titem.age.equals("不限")||titem.age.equals("")){
				holder.TxtAge.setText("年龄不限");
			}
			else{
				holder.TxtAge.setText(titem.age.replace("@", "-") + "岁");
			}
			 holder.TxtRzcomp.setText(titem.rzcomp);//企业
			
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Each coordinate adds the row top, the list top and this offset, turning
					// positions inside the row into positions measured from the top of the screen
					// for the detail screen.
					int top = AutoInsertLab.getStateHeight(FindWorkActivity.this);
					nameX = AutoInsertLab.dip2px(FindWorkActivity.this, 10);
					// Name position is a fixed 10dp inset from the row's left and top edges.
					nameY = AutoInsertLab.dip2px(FindWorkActivity.this, 10) + v.getTop() + mLV.getTop() + top;
					
					// Pay position is the left of the ll1 block's parent and the bottom of ll1.
					PayX = ((View) v.findViewById(R.id.ll1).getParent()).getLeft();
					PayY = v.findViewById(R.id.ll1).getBottom() + v.getTop() + mLV.getTop() + top;
					
					// Label position is the yuan view's left offset within the pay block, 15dp
					// below the row top.
					LLX = PayX +  v.findViewById(R.id.yuan).getLeft();
					LLY = AutoInsertLab.dip2px(FindWorkActivity.this, 15) + v.getTop() + mLV.getTop() + top;
					System.out.println("+++nameY:" + nameY);
					jump(titem);
				}
			});
			return convertView;
		}
	}
	
	private static class ViewHolder {
		TextView TxtName;//名称
		TextView TxtPay;//薪水
		TextView TxtRtime;//时间
		
		TextView TxtTjPay;//推荐奖励/元
		TextView TxtJobexp;//经验
		TextView TxtEdu;//学历
		TextView TxtSex;//性别
		TextView TxtAge;//年龄
		TextView TxtRzcomp;//企业
		TextView TxtStype;//薪水类型
		TextView TxtSalType;
		LinearLayout LLPosiLab;
	}
	
	/**
	 * Ends both pull indicators; onRefresh and onLoadMore call it right after starting their
	 * requests, without waiting for the response.
	 */
	private void onLoad() {
		mLV.stopRefresh();
		mLV.stopLoadMore();
	}
	/**
	 * Written in the row click handler just before jump reads them, so they always describe the
	 * last tapped row.
	 */
	private int nameX;
	private int nameY;
	private int LLX;
	private int LLY;
	private int PayX;
	private int PayY;
	/**
	 * Full result of the latest load or loadMore, of which initListnew shows a prefix.
	 */
	private List<FindWork_Item> list;
	private List<FindWork_Item> reflist = null;
	/**
	 * The one list every adapter shows; paint refills it, loadMore appends to it and Refresh
	 * rebuilds it in place.
	 */
	private List<FindWork_Item> initListnew = new ArrayList<FindWorkActivity.FindWork_Item>();
	boolean flag = true;
	FragmentTalkAdapter adapter;

	
	/**
	 * Refetches with the current filters but keeps the number of rows shown.
	 */
	private void Refresh() {
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String API = ROOT + Const.LOAD_JOBINFOVER;
		final RequestParams p = new RequestParams();
		String COMP = Pref.getString(this, "COMP", null);
		p.put("compCode", COMP);
		p.put("loc", mLoc);
		p.put("search", mPos);
		String hrmcomp = Pref.getString(this, "HRMCOMP", null);
		p.put("compid", hrmcomp);
		client.post(API, p, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				// adapter is only created by paint, so a refresh before a non-empty load changes
				// nothing.
				if(adapter == null){
					return;
				}
				String result = Parser.parse(response);// JSONArray
				reflist = JSON.parseArray(result, FindWork_Item.class);
				
					int tz;// new data length
					int sz;// old data length
					// Old size is read before clear; the new display keeps min(old, new) rows,
					// e.g. 20 shown and 35 returned keeps 20, while 12 returned keeps 12.
					sz = initListnew.size();// old data length
					tz = reflist.size();// new data length
					initListnew.clear();
							if (sz > tz) {
								sz = tz;
							}
							for (int i = 0; i < sz; i++) {
								initListnew.add(reflist.get(i));
							}
				adapter.update(initListnew);
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	
	/**
	 * Refetches the full list and appends the next page from it, relying on the server returning
	 * the same order each time.
	 */
	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String API = ROOT + Const.LOAD_JOBINFOVER;
		final RequestParams p = new RequestParams();
		String COMP = Pref.getString(this, "COMP", null);
		p.put("compCode", COMP);
		p.put("loc", mLoc);
		p.put("search", mPos);
		String hrmcomp = Pref.getString(this, "HRMCOMP", null);
		p.put("compid", hrmcomp);
		client.post(API, p, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				if(adapter == null){
					return;
				}
				String result = Parser.parse(response);// JSONArray
				list.clear();
				list = JSON.parseArray(result, FindWork_Item.class);
				
				int sz;// old data length
				sz = initListnew.size();// old data length
				// Adds up to ten items starting at the current count: with 10 shown and 25
				// returned it adds items 10 to 19, and the next call adds 20 to 24.
				for (int i = 0; i < 10; i++) {
					if (sz + i < list.size()) {
						initListnew.add(list.get(sz + i));
					}
				}
				adapter.update(initListnew);
				 
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	
	
	/**
	 * Starts a fresh query with the current mLoc and mPos; a successful response replaces the
	 * adapter through paint, so paging restarts at ten rows.
	 */
	private void load() {

		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String API = ROOT + Const.LOAD_JOBINFOVER;
		final RequestParams p = new RequestParams();
		// The dialog is shown only for "ALL"; each request dismisses its own dialog, as the location
		// fix can change mLoc while the first request is in flight.
		final ProgressDialog dlg = mLoc.equals("ALL") ? ProgressDialog.show(FindWorkActivity.this, "", "请稍等") : null;
		String COMP = Pref.getString(this, "COMP", null);
		p.put("compCode", COMP);
		p.put("loc", mLoc);
		p.put("search", mPos);
		String hrmcomp = Pref.getString(this, "HRMCOMP", null);
		p.put("compid", hrmcomp);
		client.post(API, p, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String result = Parser.parse(response);// JSONArray
				 list = JSON.parseArray(result, FindWork_Item.class);
				// An empty result swaps the list for the empty-state layout instead of painting.
				if(list.size()==0){
					mLLEmpty.setVisibility(View.VISIBLE);
					mLV.setVisibility(XListView.GONE);
				}else{
					mLLEmpty.setVisibility(View.GONE);
					mLV.setVisibility(XListView.VISIBLE);
					paint(list);
				}
				if(dlg != null){
					dlg.dismiss();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// A toast appears only when there is no connection; other failures end silently.
				if(!CheckNetworkConnectState.isNetworkConnected(FindWorkActivity.this)){
					toast("网络未连接，请检查网络配置！");
				}
				if(dlg != null){
					dlg.dismiss();
				}
			}
		});
	}

	/**
	 * Shows at most the first ten items and builds a new adapter, so old scroll position and rows
	 * are dropped.
	 */
	private void paint(List<FindWork_Item> dl){
		initListnew.clear();
		for (int i = 0; i < 10; i++) {
			if (i < dl.size()) {
				initListnew.add(dl.get(i));
			}
		}
		adapter = new FragmentTalkAdapter(this, initListnew);
		mLV.setAdapter(adapter);
	}
	/**
	 * Starts FindworkPosInfoActivity with the full item as JSON plus its id, name and the six
	 * coordinates taken on tap.
	 */
	private void jump(FindWork_Item itemlist) {
		Intent intent = new Intent(this, FindworkPosInfoActivity.class);
		String js = JSON.toJSONString(itemlist);
		// Parsing the JSON back gives the id and name as they appear in the passed string.
		FindWork_Item Item = JSON.parseObject(js, FindWork_Item.class);
		intent.putExtra("json", js);
		intent.putExtra("workId", Item.id);
		intent.putExtra("title", Item.name);
		intent.putExtra("nameX",nameX);
		intent.putExtra("nameY", nameY);
		intent.putExtra("llX", LLX);
		intent.putExtra("llY", LLY);
		intent.putExtra("payX", PayX);
		intent.putExtra("payY", PayY);
		startActivity(intent);
	}
	/**
	 * Public fields, all strings, filled by fastjson from the response array by matching names;
	 * the adapter reads several without null checks.
	 */
	public static class FindWork_Item{
		public String rcid;
		public String intime;
		public String id;
		public String compid;
		public String name;
		public String zpcomp;
		public String rtime;
		public String rzcomp;
		public String sex;
		public String age;
		public String jobexp;
		public String edu;
		public String tjpay; 
		public String pay;
		public String zpxy;
		public String allow;
		public String person;
		public String workloc;
		public String note;
		public String img;
		public String stype;
		public String week;
	}
	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected String getTitleText() {
		return null;
	}

	@Override
	protected int getLayout() {
		return R.layout.findwork;
	}


	/**
	 * Makes Base start location updates, which arrive in onReceiveLocation.
	 */
	@Override
	protected boolean needLoc() {
		return true;
	}
	private TextView mTxt; 
	private TextView mTxtPos;
	private LinearLayout mLLBack;
	private LinearLayout mLLAddr;
	private LinearLayout mLLPos;
	/**
	 * Same value as Activity.RESULT_OK, so only accepted picker results are handled.
	 */
	private static final int RESULT_OK = -1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 702:
				if (data != null) {
					String str1 = data.getExtras().getString("str1");
					// Shows the first two characters of the chosen city plus an ellipsis, while
					// the full value becomes the filter.
					mTxt.setText(str1.substring(0, 2)+"…");
					mLoc = str1;
					load();
				}
				break;
			case 703:
				if (data != null) {
					String str2 = data.getExtras().getString("comp");
					mTxtPos.setText(str2);
					mPos = str2;
					load();
				}
			default:
				break;
			}
		}
	}
	String Edu;
	String Exp;
	String Sex ;
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.line:
			finish();
			break;
			case R.id.findwork_LL_Pos:
				mLL.setVisibility(LinearLayout.VISIBLE);
				break;
			case R.id.findwork_LL_Addr:
				intent.setClass(this, FindWorkCityActivity.class);
				startActivityForResult(intent,702);
				break;
			case R.id.findwork_auto_dele:
				mET.setText("");
				break;
			case R.id.findwork_LL_Sea_Pos:
				mLL.setVisibility(LinearLayout.GONE);
				intent.setClass(this, AddPostWorkActivity.class);
				startActivityForResult(intent, 703);
				break;
			case R.id.findwork_LL_Sea_Mess:
				String val ="";
				// An empty query clears the keyword filter back to "ALL" instead of searching for
				// nothing.
				if(("").equals(mET.getText().toString().trim()) || mET.getText().toString().trim() == null){
					mPos = "ALL";
				}
				else{
					saveSearchHistory();
					// Reloads suggestions from the history just saved and shows the list now that
					// there is at least one entry.
					mSearchAutoAdapter.initSearchHistory();//search history -------------
					mAutoListView.setVisibility(ListView.VISIBLE);
					
					val =mET.getText().toString().trim();
					mPos = val;
				}
				// Runs before the field is cleared, since mPos already holds the term.
				load();
				mET.setText("");
				// Hides the keyboard of the focused view after a search.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// falls through: hide the search panel after searching
		case R.id.findwork_View_Sea:
			mLL.setVisibility(LinearLayout.GONE);
			break;
		case R.id.findwork_Txt_Sea_Del:
			delSearchHistory();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		// After 500 ms starts Refresh; the request runs asynchronously, so onLoad stops the
		// indicator before new data arrives.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Refresh();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					loadMore();
					onLoad();
			}
		}, 500);
	}
	/**
	 * Shows the clear icon only while the search field has text.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start,int before, int count) {
			if (s.length() == 0) {
				mImgDe.setVisibility(View.GONE);
			} else {
				mImgDe.setImageDrawable(getResources().getDrawable(R.drawable.delete_topic));
				mImgDe.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {


		}
	};
	protected String address;
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Looks the view up again before use, since this callback can come from Base at any time.
		mTxt = (TextView) findViewById(R.id.findwork_Txt_Addr);
		// Fixes without a city are ignored and location updates keep coming until one arrives.
		if (location.getCity() != null) {
			address = location.getCity();
			mLoc = address;
			mTxt.setText(address.substring(0, 2)+"…");
			load();
			// Stops after the first fix with a city, so only one load results from location.
			mLocClient.stop();// 停止定位服务，并不再更新状态
			mLocClient.unRegisterLocationListener(this);// 注销监听函数。
		}
	}

}
