/*
 * Shows a job-posting list that the user narrows by city, keyword, district, pay range and sort
 * order. Each filter lives in one of the fields mLoc, mPos, mAddr, mPayB/mPayE and mOrder; every
 * filter change calls load(), which POSTs all of them and paints the first ten rows.
 * Pull-to-refresh and load-more send the same request again and rebuild initListnew, the shared
 * list the adapter shows. initView binds the filter dropdowns only after loadCounty's reply, so
 * their fields stay null until then. Tapping a row opens a detail screen with the item as JSON and
 * screen coordinates of parts of the row.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.example.mi.adapter.SearchMainAdapter;
import com.example.mi.adapter.SearchMoreAdapter;
import com.example.mi.entity.Model;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindWorkActivity01 extends Base  implements  View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * mLLSe and mSearchButtoon are both bound to the same view, findwork_LL_Sea_Mess.
	 */
	private LinearLayout mLL,mLLEmpty,mLLSe,mLLAddr,mLLPos,mLLBack,mSearchButtoon;
	private TextView mTxt,mTxtPos;
	private XListView mLV;
	private List<FindWork_Item> list;
	/**
	 * initListnew is the one list object the adapter shows. paint, Refresh and loadMore all clear
	 * or extend it in place; reflist holds the last refresh reply.
	 */
	private List<FindWork_Item> reflist = null,initListnew=new ArrayList<FindWork_Item>();
	FragmentTalkAdapter adapter;
	boolean flag = true;
	private LinearLayout mLLJob,mLL01,mLL02,mLL03;
	/**
	 * The filter values sent as request parameters. "ALL" and "ALLP" are the no-filter values set
	 * in onCreate and after a city change; mCounty is the city sent by loadCounty.
	 */
	private String mLoc, mPayB, mPayE, mPos,mOrder,mCounty,mAddr;
	/**
	 * Open flags for the district, order and pay dropdowns. MyOnclickListener toggles the tapped
	 * one and clears the other two, so at most one is true after a title click.
	 */
	private boolean threelistview=false,onelistview=false,mainlistview2=false;
	/**
	 * onelist shows districts, onelist1 pay types, twolist1 the pay ranges of the selected type,
	 * and threelist the sort orders.
	 */
	private ListView  mShoplist_onelist,mShoplist_onelist1,mShoplist_threelist,mShoplist_twolist1;
	private LinearLayout mShoplist_mainlist1,mShoplist_mainlist2,mShoplist_mainlist3;
	private SearchMainAdapter oneadapter1,twoadapter2;
	private SearchMoreAdapter oneadapter,threeadapter,twoadapter1;
	/**
	 * One map per Model.PAY_TYPE entry, under the key "txt", filled by initModel1.
	 */
	private List<Map<String,Object>> mainList1;
	private TextView mShoplist_title_textbtn1,
					 mShoplist_title_textbtn2,
					 mShoplist_title_textbtn3;
	/**
	 * District names from the server, split from the reply text; null until the first successful
	 * loadCounty reply.
	 */
	String[] county = null;
	
	protected String address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the request is issued here. The dropdown fields and the search views stay null
		// until its reply runs initView.
		loadCounty();
		
		PublicLoadFunction.RecordAction(this,"0");
		
		// Used to delay refresh and load-more by 500 ms.
		mHandler = new Handler();

		// Filter defaults. Each of these means no filter for that parameter on the server request.
		mLoc = "ALL";
		mPos = "ALL";
		mAddr = "ALL";
		mPayB = "ALLP";
		mPayE = "ALLP";
		mOrder = "ALL";
		
		mLLEmpty = (LinearLayout) findViewById(R.id.findwork_validate_LL);


		mLV = (XListView) findViewById(R.id.xListView);
		// The XListView calls onRefresh and onLoadMore on this activity.
		mLV.setPullLoadEnable(true);
		mLV.setXListViewListener(this);
		
		// The first job list load happens here only when city is null.
		if(city==null){
			load();
		}
	}
	
	private EditText mET;
	
	private TextView mTxtSea;
	
	private ImageView mImgDe;
	
	/**
	 * POSTs the company code and mCounty, which is null on the call from onCreate, and rebuilds
	 * the whole view set from the reply. The call from onActivityResult or onReceiveLocation runs
	 * at the same time as load, so the two replies can arrive in either order.
	 */
	private void loadCounty(){
		
		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.CTY_MBQ;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("city", mCounty);
		// 发送post请求
		client.post(url, params, new AsyncHttpResponseHandler(){
		
					@Override
					public void onSuccess(String content) {
						
						String parse = Parser.parse(content);
						// Brackets are stripped and the text split on commas: a parsed text "[X,
						// Y]" gives {"X", " Y"}. Spaces after commas are kept, which is why the
						// district click handler trims each entry.
						county = parse.replace("[", "").replace("]", "").split(",");
						
						// Views are bound once the county request ends, also when it fails (with the
						// districts known so far, none at first). This runs again on every loadCounty,
						// which rebuilds the adapters and listeners. Until then none of the dropdowns exist.
						initView();
						
					}
					@Override
					public void onFailure(Throwable error, String content) {
						// On failure, county keeps its previous value, null at first, and
						// oneadapter is built from it.
						initView();
					}
		});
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
		return R.layout.findwork03;
	}
	
	/**
	 * Looks up every view, attaches listeners and builds all dropdown adapters. It runs on each
	 * loadCounty reply, so the listeners and adapters are replaced each time.
	 */
	private void initView(){

		mTxt = (TextView) findViewById(R.id.findwork_Txt_Addr);
		mTxtPos = (TextView) findViewById(R.id.findwork_Txt_Pos);
		
		mLLBack = (LinearLayout)findViewById(R.id.line);
		mLLBack.setOnClickListener(this);
		
		mLLAddr = (LinearLayout) findViewById(R.id.findwork_LL_Addr);
		mLLAddr.setOnClickListener(this);

		mLLPos = (LinearLayout) findViewById(R.id.findwork_LL_Pos);
		mLLPos.setOnClickListener(this);
		
		mAutoListView = (ListView)findViewById(R.id.findwork_LV_Sea);
		
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		if(sp.getString(SEARCH_HISTORY, "")==""){
			mAutoListView.setVisibility(View.GONE);
		}
		
		mImgDe = (ImageView)findViewById(R.id.findwork_auto_dele);
		mImgDe.setOnClickListener(this);
		
		mTxtSea = (TextView) findViewById(R.id.findwork_Txt_Sea_Del);
		mTxtSea.setOnClickListener(this);
		
		// mAutoEdit and mET both refer to findwork_auto. mAutoEdit is looked up again below, and
		// the field gets two watchers: one toggles the delete icon, the other filters suggestions.
		mAutoEdit = (EditText)findViewById(R.id.findwork_auto);
		mLLJob = (LinearLayout) findViewById(R.id.findwork_LL_Sea_Pos);
		mLLJob.setOnClickListener(this);

		mLLSe = (LinearLayout) findViewById(R.id.findwork_LL_Sea_Mess);
		mLLSe.setOnClickListener(this);
		// setOnClickListener on this same view, through mSearchButtoon below, sets it clickable
		// again under Android's View rules.
		mLLSe.setClickable(false);
		
		mET = (EditText)findViewById(R.id.findwork_auto);
		mET.addTextChangedListener(mTextwatcher);
		
		View view = findViewById(R.id.findwork_View_Sea);
		view.setOnClickListener(this);

		mLL = (LinearLayout) findViewById(R.id.findwork_LL_Sea);
		
		
		mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);
		mAutoListView.setAdapter(mSearchAutoAdapter);
		
		// A tapped suggestion is put in the field and the search button is clicked. The search
		// then runs through onClick with that text. mSearchButtoon is assigned below, before any
		// tap can happen.
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						SearchAutoData data = (SearchAutoData) mSearchAutoAdapter
								.getItem(position);
						mAutoEdit.setText(data.getContent());
						mSearchButtoon.performClick();
					}
				});
		
		mSearchButtoon = (LinearLayout) findViewById(R.id.findwork_LL_Sea_Mess);
		mSearchButtoon.setOnClickListener(this);
		
		mAutoEdit = (TextView) findViewById(R.id.findwork_auto);
		mAutoEdit.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) 
					{
						// Runs the suggestion filter on every keystroke with the full current
						// text.
						mSearchAutoAdapter.performFiltering(s);
					}
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) 
					{
						
					}
					public void afterTextChanged(Editable s) {
					}
				});

	     // This must run before the adapters below, which take mainList1.
	     initModel1();
	     
	     // Each of the three containers closes its own dropdown panel and resets its arrow,
	     // without changing any filter.
	     mLL01 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_onelist_LL);
	     // The title TextViews used in these handlers are assigned below. That works because the
	     // handlers only run on a later click.
	     mLL01.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Drawable img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
					mShoplist_title_textbtn1.setCompoundDrawables(null,null,img_off,null);
					mShoplist_mainlist1.setVisibility(View.GONE);
					onelistview = false;
				}
			});
	     mLL02 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_twolist1_LL);
	     mLL02.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Drawable img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
					mShoplist_title_textbtn2.setCompoundDrawables(null,null,img_off,null);
					mShoplist_mainlist2.setVisibility(View.GONE);
					mainlistview2 = false;
				}
			});
	     mLL03 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_threelist_LL);
	     mLL03.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Drawable img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
					mShoplist_title_textbtn3.setCompoundDrawables(null,null,img_off,null);
					mShoplist_mainlist3.setVisibility(View.GONE);
					threelistview = false;
				}
			});
	     mShoplist_title_textbtn1 = (TextView) findViewById(R.id.findwork02_Shoplist_title_textbtn1);
	     mShoplist_title_textbtn2 = (TextView) findViewById(R.id.findwork02_Shoplist_title_textbtn2);
	     mShoplist_title_textbtn3 = (TextView) findViewById(R.id.findwork02_Shoplist_title_textbtn3);
	     MyOnclickListener mOnclickListener = new MyOnclickListener();
	     mShoplist_title_textbtn1.setOnClickListener(mOnclickListener);
	     mShoplist_title_textbtn2.setOnClickListener(mOnclickListener);
	     mShoplist_title_textbtn3.setOnClickListener(mOnclickListener);
	     mShoplist_onelist = (ListView) findViewById(R.id.findwork02_Shoplist_onelist);
	     mShoplist_threelist = (ListView) findViewById(R.id.findwork02_Shoplist_threelist);
	     mShoplist_onelist1 = (ListView) findViewById(R.id.findwork02_Shoplist_onelist1);
	     mShoplist_twolist1 = (ListView) findViewById(R.id.findwork02_Shoplist_twolist1);
	     mShoplist_mainlist1 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_mainlist1);
	     mShoplist_mainlist2 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_mainlist2);
	     mShoplist_mainlist3 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_mainlist3);
	     // Left pane of the pay dropdown, with the first pay type preselected.
	     // initAdapter1(Model.PAY[0]) below shows that type's ranges to match.
	     oneadapter1 = new SearchMainAdapter(this,mainList1,R.layout.shop_list1_item,true);
	     oneadapter1.setSelectItem(0);
	     // Built from county, which is still null if no loadCounty reply has succeeded.
	     oneadapter = new SearchMoreAdapter(this,county,R.layout.shop_list2_item);
	     threeadapter = new SearchMoreAdapter(this,Model.ORDER,R.layout.shop_list2_item);
	     twoadapter2 = new SearchMainAdapter(this,mainList1,R.layout.shop_list1_item,true);
	     twoadapter2.setSelectItem(0);
	     mShoplist_onelist1.setAdapter(oneadapter1);
	     initAdapter1(Model.PAY[0]);
	     mShoplist_onelist.setAdapter(oneadapter);
	     mShoplist_threelist.setAdapter(threeadapter);
	     
	     Onelistclick1 onelistclick1 = new Onelistclick1();
	     Twolistclick1 twolistclick1 = new Twolistclick1();
	     OneListOnItemclick oneListOnItemClick = new OneListOnItemclick();
	     ThreeListOnItemclick threeListOnItemClick = new ThreeListOnItemclick();
	     mShoplist_onelist1.setOnItemClickListener(onelistclick1);
	     mShoplist_twolist1.setOnItemClickListener(twolistclick1);
	     mShoplist_onelist.setOnItemClickListener(oneListOnItemClick);
	     mShoplist_threelist.setOnItemClickListener(threeListOnItemClick);
	}
	
	/**
	 * Must run before the pay adapters are built. It replaces mainList1 on every initView pass.
	 */
	private void initModel1(){
			mainList1 = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < Model.PAY_TYPE.length; i++) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("txt", Model.PAY_TYPE[i]);
				mainList1.add(map);
		}
	}
	
	/**
	 * Builds a new adapter each call, so the previous range selection in the right pane is
	 * dropped.
	 */
	private void initAdapter1(String[] array){
		twoadapter1 = new SearchMoreAdapter(this,array,R.layout.shop_list2_item);
	     mShoplist_twolist1.setAdapter(twoadapter1);
	     twoadapter1.notifyDataSetChanged();
	}
	
	/**
	 * Choosing a pay type only switches the right pane to Model.PAY[arg2] and marks it. No request
	 * is sent until a range is picked.
	 */
	private class Onelistclick1 implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			initAdapter1(Model.PAY[arg2]);
				oneadapter1.setSelectItem(arg2);
				oneadapter1.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Reads the range label from the type selected in oneadapter1, sets the pay bounds, closes the
	 * panel and reloads.
	 */
	private class Twolistclick1 implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				twoadapter1.setSelectItem(arg2);
				Drawable img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn2.setCompoundDrawables(null,null,img_off,null);
				int position = oneadapter1.getSelectItem();
				mShoplist_title_textbtn2.setText(Model.PAY[position][arg2]);
				String bounds = null;
				// Unit words and "/" are removed, so a label like "3000-5000/月" becomes
				// "3000-5000".
				bounds = Model.PAY[position][arg2].replace("以上", "").replace("以下", "").replace("/","").replace("月","").replace("日","").replace("小时","");
				String pay = Model.PAY[position][arg2];
				// The four all-pay labels map to sentinel codes, which are sent as both bounds.
				if ("全部".equals(pay)) {
					mPayB = "ALLP";
					mPayE = "ALLP";
				}else if ("全部月薪".equals(pay)){
					mPayB = "ALLY";
					mPayE = "ALLY";
				}else if ("全部日薪".equals(pay)){
					mPayB = "ALLR";
					mPayE = "ALLR";
				}else if ("全部时薪".equals(pay)){
					mPayB = "ALLS";
					mPayE = "ALLS";
				}else if (containsString(pay, "以下")) {
					mPayB = "0";
					mPayE = bounds;
				}else if (containsString(pay, "以上")) {
					mPayB = bounds;
					mPayE = "1000000";
				}else {
					// Any other label must contain "-" after stripping. Without one, split("-")[1]
					// throws ArrayIndexOutOfBoundsException.
					mPayB = bounds.split("-")[0];
					mPayE = bounds.split("-")[1];
				}
				mShoplist_mainlist2.setVisibility(View.GONE);
				mainlistview2 = false;
				load();
			}
	}
	
	/**
	 * Sets the district filter from county[arg2]. The all-districts label maps to "ALL", and other
	 * entries are trimmed because of the split in loadCounty.
	 */
	private class OneListOnItemclick implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				oneadapter.setSelectItem(arg2);	
				Drawable img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn1.setCompoundDrawables(null,null,img_off,null);
				mShoplist_title_textbtn1.setText(county[arg2]);//地区
				if ("全部地区".equals(county[arg2].trim())) {
					mAddr = "ALL";
				}
				else {
					mAddr = county[arg2].trim();
				}
				mShoplist_mainlist1.setVisibility(View.GONE);
				onelistview = false;
				load();
			}
	}
	
	/**
	 * Three order labels map to "ALL", two map to codes "2" and "3". A label matching none leaves
	 * mOrder unchanged, but load() still runs.
	 */
	private class ThreeListOnItemclick implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				threeadapter.setSelectItem(arg2);
				Drawable img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn3.setCompoundDrawables(null,null,img_off,null);
				mShoplist_title_textbtn3.setText(Model.ORDER[arg2]);
				if ("智能排序".equals(Model.ORDER[arg2])||"默认排序".equals(Model.ORDER[arg2])||"发布时间排序".equals(Model.ORDER[arg2])) {
					mOrder = "ALL";
				}else if ("推荐金排序".equals(Model.ORDER[arg2])) {
					mOrder = "2";
				}else if ("薪资排序".equals(Model.ORDER[arg2])) {
					mOrder = "3";
				}
				mShoplist_mainlist3.setVisibility(View.GONE);
				threelistview = false;
				load();
			}
	}
	
	/**
	 * One listener serves all three titles. The clicked title's panel toggles and its arrow points
	 * up when open; each other panel is closed with a down arrow. img_off is reused across clicks.
	 */
	private class MyOnclickListener implements View.OnClickListener{
		int mID;
		Drawable img_off;
		public void onClick(View v) {
			mID = v.getId();
			// The three checks run one after another on the same id, so exactly one branch toggles
			// and the other two close.
			if (mID == R.id.findwork02_Shoplist_title_textbtn3) {
				if (threelistview == false) {
					 img_off =  getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist3.setVisibility(View.VISIBLE);
					threeadapter.notifyDataSetChanged();
					threelistview = true;
				} else {
					 img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist3.setVisibility(View.GONE);
					threelistview = false;
				}
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn3.setCompoundDrawables(null,null,img_off,null);
			}else {
				img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn3.setCompoundDrawables(null,null,img_off,null);
				mShoplist_mainlist3.setVisibility(View.GONE);
				threelistview = false;
			}
			if(mID == R.id.findwork02_Shoplist_title_textbtn1){
				if (onelistview == false) {
					 img_off =  getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist1.setVisibility(View.VISIBLE);
					oneadapter.notifyDataSetChanged();
					onelistview = true;
				} else {
					 img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist1.setVisibility(View.GONE);
					onelistview = false;
				}
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn1.setCompoundDrawables(null,null,img_off,null);
			}else {
				img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn1.setCompoundDrawables(null,null,img_off,null);
				mShoplist_mainlist1.setVisibility(View.GONE);
				onelistview = false;
			}
			if(mID == R.id.findwork02_Shoplist_title_textbtn2){
				if (mainlistview2 == false) {
					 img_off =  getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist2.setVisibility(View.VISIBLE);
					twoadapter1.notifyDataSetChanged();
					mainlistview2 = true;
				} else {
					 img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist2.setVisibility(View.GONE);
					mainlistview2 = false;
				}
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn2.setCompoundDrawables(null,null,img_off,null);
			}else {
				img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
				mShoplist_title_textbtn2.setCompoundDrawables(null,null,img_off,null);
				mShoplist_mainlist2.setVisibility(View.GONE);
				mainlistview2 = false;
			}
		}
		
	}
	
	private SearchAutoAdapter mSearchAutoAdapter;
	
	private ListView mAutoListView;
	
	private TextView mAutoEdit;
	
	/**
	 * Shows the delete icon only while the field is non-empty.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			if(s.length() == 0){
				mImgDe.setVisibility(View.GONE);
			}else {
				Drawable d = getResources().getDrawable(R.drawable.delete_topic);
				mImgDe.setImageDrawable(d);
				mImgDe.setVisibility(View.VISIBLE);
			}
		}
		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
		public void afterTextChanged(Editable s) {

		}
	};
	
	
	/**
	 * Used both as the preferences file name and as the key inside it.
	 */
	public static final String SEARCH_HISTORY = "search_history";
	
	/**
	 * Plain substring test. A null mainstr throws NullPointerException.
	 */
	public static boolean containsString(String mainstr,String str) {
		boolean flag = false;
		if(mainstr.contains(str)){
			flag = true;
		}
		return flag;
	}
	

	/**
	 * 创建历史搜索
	 */

	private void saveSearchHistory() {
		// Stores history as one comma-terminated string, newest first. With "b,a," stored and "a"
		// searched, split gives ["b","a"], "a" is removed and put first, and "a,b," is saved. With
		// nothing stored, "".split gives [""], so "text,," is saved; later splits drop the
		// trailing empty entries.
		String text = mAutoEdit.getText().toString().trim();
		if (text.length() >= 1) 
		{
			List<String> historyList = null;
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
			String[] temp = sp.getString(SEARCH_HISTORY, "").split(",");
			historyList = new ArrayList<String>(Arrays.asList(temp));
			// split always returns at least one element, so this branch runs for every non-empty
			// text.
			if (historyList.size() > 0) 
			{
				for (int i = 0; i < historyList.size(); i++) 
				{
					if (text.equals(historyList.get(i))) 
					{
						historyList.remove(i);
						break;
					}
				}
				historyList.add(0, text);
			}
			if(historyList.size() > 0){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < historyList.size(); i++) 
			{
				sb.append(historyList.get(i) + ",");
			}
			sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
		}
		else 
		{
			sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
		}
		
	 }
	}
	
	/**
	 * 删除历史搜索
	 */
	private void delSearchHistory() {
		
		// Clears the stored string and hides the suggestion list. The adapter's own data is not
		// reloaded here.
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		sp.edit().putString(SEARCH_HISTORY, "").commit();
		mAutoListView.setVisibility(View.GONE);
	}
	
	
	
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
			
		case R.id.line:
			finish();
			break;
			
		case R.id.findwork_LL_Addr:
			intent.setClass(this, FindWorkCityActivity.class);
			// Request codes 702 and 703 are handled in onActivityResult.
			startActivityForResult(intent, 702);
			break;

		case R.id.findwork_LL_Pos:
			// Opening the search panel closes all three filter dropdowns and resets their arrows.
			mLL.setVisibility(View.VISIBLE);
			
			/** 重置地区下拉头 */
			Drawable img_off = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
			mShoplist_title_textbtn1.setCompoundDrawables(null,null,img_off,null);
			mShoplist_mainlist1.setVisibility(View.GONE);
			onelistview = false;
			
			/**重置工资下拉头*/
			img_off = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
			mShoplist_title_textbtn2.setCompoundDrawables(null,null,img_off,null);
			mShoplist_mainlist2.setVisibility(View.GONE);
			mainlistview2 = false;
				
			/**重置智能排序下拉头*/
			img_off =  getResources().getDrawable(R.drawable.ic_arrow_down_black);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); 
			mShoplist_title_textbtn3.setCompoundDrawables(null,null,img_off,null);
			mShoplist_mainlist3.setVisibility(View.GONE);
			threelistview = false;
			break;
			
		/** 清除搜索输入框内容 */
		case R.id.findwork_auto_dele:
			mET.setText("");
			break;
		case R.id.findwork_LL_Sea_Pos:
			mLL.setVisibility(View.GONE);
			intent.setClass(this, AddPostWorkActivity.class);
			// Hides the search panel before picking a keyword on another screen; the result
			// arrives as request 703.
			startActivityForResult(intent, 703);
			break;
			
		/** 判断输入框的值 */
		case R.id.findwork_LL_Sea_Mess:
			// Blank input clears the keyword filter. A non-blank keyword is saved to history
			// before the field is cleared below, because saveSearchHistory reads the same view.
			if ("".equals(mET.getText().toString().trim())||mET.getText().toString().trim()==null) 
				mPos = "ALL";
			else
			{	
				saveSearchHistory();
				mSearchAutoAdapter.initSearchHistory();
				mAutoListView.setVisibility(View.VISIBLE);
				mPos = mET.getText().toString().trim();
			}
			// load reads mPos, which is set above, so the request goes out before the field is
			// cleared.
			load();
			mET.setText("");
			
			/** 隐藏输入法 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		// The search case has no break, so it falls through here and also hides the search panel.
		case R.id.findwork_View_Sea:
			mLL.setVisibility(View.GONE);
			break;
		/** 删除搜索历史记录 */
		case R.id.findwork_Txt_Sea_Del:
			// Last case; it has no break, and none is needed.
			delSearchHistory();

		}
	}

	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private static final int RESULT_OK = -1;
	
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode){
			switch (requestCode){
			// A new city resets the three dropdown titles, reloads that city's districts, resets
			// every other filter and reloads the jobs.
			case 702:
				if(data!=null){
					String str1 = data.getExtras().getString("str1");
					mCounty = str1;
						
						mShoplist_title_textbtn1.setText("全部地区");
						mShoplist_title_textbtn2.setText("薪资");
						mShoplist_title_textbtn3.setText("默认排序");
						loadCounty();
					
					
					// Shows the first two characters plus an ellipsis, so str1 must have at least
					// two characters.
					mTxt.setText(str1.substring(0, 2)+"…");
					mLoc = str1;
					mPos = "ALL";
					mAddr = "ALL";
					mPayB = "ALLP";
					mPayE = "ALLP";
					mOrder = "ALL";
					
					load();
				}
				break;
				
			// The "comp" extra becomes the keyword filter and is shown in mTxtPos.
			case 703:
				
				if(data!=null){
					String str = data.getExtras().getString("comp");
					mTxtPos.setText(str);
					mPos = str;
					load();
				}
				
				break;
			}
		}
	}
	
	/**
	 * Called right after a request is issued, so both indicators stop before the reply arrives.
	 */
	private void onLoad() {
		mLV.stopRefresh();
		mLV.stopLoadMore();
	}
	
	private Handler mHandler;
	
	private int nameX,nameY,PayX,PayY,LLX,LLY;
	
	@Override
	public void onRefresh() {
		// After 500 ms, Refresh sends its request and the refresh indicator is stopped at once.
		mHandler.postDelayed(new Runnable() {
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
	 * Sends the same filters as load, but keeps the current row count instead of resetting to ten.
	 * Failures are ignored.
	 */
	private void Refresh(){

		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(FindWorkActivity01.this, "ROOT", null);
		String url = root + Const.LOAD_JOBINFOUN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindWorkActivity01.this, "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("area", mAddr);
		params.put("payb", mPayB);
		params.put("paye", mPayE);
		params.put("order", mOrder);
		// 发送post请求
		client.post(url, params, new AsyncHttpResponseHandler(){
		
			@Override
			public void onSuccess(String content) {
				// Before any successful load has painted rows, adapter is null and the reply is
				// dropped.
				if (adapter == null) {
					return;
				}
				String parse = Parser.parse(content);
				reflist = JSON.parseArray(parse, FindWork_Item.class);
				int sz = initListnew.size();
				int tz = reflist.size();
				initListnew.clear();  
				// The loop keeps only as many rows as were shown before the refresh, min(sz, tz).
				// With 20 rows shown and 35 returned, the first 20 are kept; with 12 returned, all
				// 12 are kept. sz must be read before the clear above.
				for (int i = 0; i < (sz>tz?tz:sz); i++) {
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
	 * Fetches the full filtered list again and appends up to the next ten rows after those shown.
	 * With 10 shown and 25 returned, rows 10–19 are added; the next call adds 20–24; after that
	 * nothing is added.
	 */
	private void loadMore(){

		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(FindWorkActivity01.this, "ROOT", null);
		String url = root + Const.LOAD_JOBINFOUN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindWorkActivity01.this, "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("area", mAddr);
		params.put("payb", mPayB);
		params.put("paye", mPayE);
		params.put("order", mOrder);
		// 发送post请求
		client.post(url, params, new AsyncHttpResponseHandler(){
		
			@Override
			public void onSuccess(String content) {
				// Also guards list: when adapter is non-null, load has already assigned list.
				if (adapter == null) {
					return;
				}
				String parse = Parser.parse(content);
				list.clear(); 
				list = JSON.parseArray(parse, FindWork_Item.class);
				int sz = initListnew.size();
				for (int i = 0; i < 10; i++) {
					if ((sz+i)<list.size()) {
						initListnew.add(list.get(sz+i));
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
	 * The main request, run on every filter change. It shows the empty view or the first ten rows.
	 */
	private void load(){

		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(FindWorkActivity01.this, "ROOT", null);
		String url = root + Const.LOAD_JOBINFOUN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindWorkActivity01.this, "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("area", mAddr);
		params.put("payb", mPayB);
		params.put("paye", mPayE);
		params.put("order", mOrder);
		// 发送post请求
		
		// The dialog is shown only when mLoc is "ALL"; each request dismisses its own dialog, as the
		// location fix can change mLoc while the first request is in flight.
		final ProgressDialog dlg = mLoc.equals("ALL") ? ProgressDialog.show(FindWorkActivity01.this, "", "请稍等") : null;
		
		client.post(url, params, new AsyncHttpResponseHandler(){
		
			@Override
			public void onSuccess(String content) {
				String parse = Parser.parse(content);
				list = JSON.parseArray(parse, FindWork_Item.class);
				
				// An empty reply hides the list and shows the empty view; the old adapter stays
				// attached.
				if (list.size()==0) {
					
					mLLEmpty.setVisibility(View.VISIBLE);
					mLV.setVisibility(View.GONE);
				}else {
					
					mLLEmpty.setVisibility(View.GONE);
					mLV.setVisibility(View.VISIBLE);
					
					paint(list);
				}
				
				if (dlg != null) {
					dlg.dismiss();
				}
				
				
			}
		
			@Override
			public void onFailure(Throwable error, String content) {
				
				// A toast appears only when no network is connected; other failures show nothing.
				// The dialog is closed in both cases.
				boolean networkConnected = CheckNetworkConnectState.isNetworkConnected(FindWorkActivity01.this);
				if (!networkConnected) {
					
					toast("网络未连接，请检查网络配置！");
				}
				
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
	
	}
	
	
	/**
	 * Copies at most the first ten items into initListnew and sets a new adapter, so load-more
	 * starts again after row ten.
	 */
	private void paint(List<FindWork_Item> list){
		initListnew.clear(); 
		for (int i = 0; i < 10; i++) {
			if (i<list.size()) {
				initListnew.add(list.get(i));
			}
		}
		adapter = new FragmentTalkAdapter(this, initListnew);
		mLV.setAdapter(adapter);
	}
	
	/**
	 * Holds the list it is given by reference. Refresh and loadMore pass initListnew, the same
	 * object, so update mostly just triggers a redraw.
	 */
	public class FragmentTalkAdapter extends BaseAdapter implements View.OnClickListener{
		Context mContext;
		List<FindWork_Item> data;

		FragmentTalkAdapter(Context context, List<FindWork_Item> list){
			mContext = context;
			data = list;
		}
		
		public void update(List<FindWork_Item> uplist){
			data = uplist;
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int arg0) {
			return arg0;
		}
		
		/**
		 * Recycles row views through ViewHolder. Because a view may come back with old content,
		 * every field is set and the label area is emptied before it is refilled.
		 */
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			
			final FindWork_Item titem = (FindWork_Item) getItem(arg0);
			
			ViewHolder vh = null;
			
			if(arg1 == null){
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.findwork_item, null);
				vh = new ViewHolder();

				vh.TxtName = (TextView)arg1.findViewById(R.id.findwork_item_post);//职位名字
				vh.TxtRtime = (TextView)arg1.findViewById(R.id.findwork_item_time);//发布时间
				vh.TxtPay = (TextView)arg1.findViewById(R.id.findwork_item_sal);//工资
				vh.TxtJobexp = (TextView)arg1.findViewById(R.id.findwork_item_ex);//经验
				vh.TxtEdu = (TextView)arg1.findViewById(R.id.findwork_item_edu);//学历
				vh.TxtSex = (TextView)arg1.findViewById(R.id.findwork_item_sex);//性别
				vh.TxtAge = (TextView)arg1.findViewById(R.id.findwork_item_age);//年龄
				vh.TxtRzcomp = (TextView)arg1.findViewById(R.id.findwork_item_entry);//公司名字
				vh.TxtTjPay = (TextView)arg1.findViewById(R.id.findwork_item_rewardsal);//推荐奖励金额
				vh.TxtStype = (TextView)arg1.findViewById(R.id.findwork_item_type);//薪资类型月日
				vh.TxtSalType = (TextView)arg1.findViewById(R.id.findwork_item_sal_type);//月日
				
				vh.LLPosiLab = (LinearLayout) arg1.findViewById(R.id.findwork_lab_ll);//职位标签
				
				arg1.setTag(vh);
			}else {
				vh = (ViewHolder)arg1.getTag();
			}
			
			vh.TxtName.setText(titem.name);
			
			// Names longer than 15 characters are cut: a 20-character name shows its first 15
			// characters plus "…".
			if (titem.name.length()>15) {
				vh.TxtName.setText(titem.name.substring(0, 15)+"…");
			} else {
				vh.TxtName.setText(titem.name);
			}
			
			vh.TxtRtime.setText(titem.rtime);
			// "200.00" shows as "200", and a pay of "3000@5000" shows as "3000-5000".
			vh.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			
			vh.LLPosiLab.removeAllViews();
			// Labels are added only when allow has non-whitespace text.
			if (titem!=null&&(titem.allow!=null)) {

				if (titem.allow.trim().length()>0) {
					
					int layoutId = R.layout.position_lable;
					AutoInsertLab.getPosiLable(FindWorkActivity01.this, vh.LLPosiLab, titem.allow, layoutId);
				}
			}
			
			// "不限" alone gets a prefix naming the field, here and for education below.
			if (titem.jobexp.equals("不限")) {
				vh.TxtJobexp.setText("经验"+titem.jobexp);
			} else {			
			vh.TxtJobexp.setText(titem.jobexp);
			}
			
			if(titem.edu.equals("不限")){
				vh.TxtEdu.setText("学历"+titem.edu);
			} else {			
			vh.TxtEdu.setText(titem.edu);
			}
			
			// Any stype other than the monthly and daily values gets the per-hour unit.
			if ("月薪".equals(titem.stype)) {
				vh.TxtSalType.setText(" 元/月");
			}else if ("日薪".equals(titem.stype)) {
				vh.TxtSalType.setText(" 元/日");
			}else {
				vh.TxtSalType.setText(" 元/小时");
			}
			vh.TxtStype.setText(titem.stype);
			
			if (titem.sex.equals("不限")) {
				vh.TxtSex.setText("性别不限");
			} else {			
			vh.TxtSex.setText(titem.sex);
			}
			
			// An age like "18@30" shows as "18-30岁"; "不限" or empty shows the no-limit text.
			if (titem.age.equals("不限")||titem.age.equals("")) {
				vh.TxtAge.setText("年龄不限");
			} else {			
			vh.TxtAge.setText(titem.age.replace("@", "-")+"岁");
			}
			vh.TxtRzcomp.setText(titem.rzcomp);
			
			// A new listener is attached on each bind and captures this row's item. It records the
			// positions of the name, the pay block and a second block, each offset by row top,
			// list top and getStateHeight, before opening the detail screen.
			arg1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					int stateHeight = AutoInsertLab.getStateHeight(FindWorkActivity01.this);
					
					nameX = AutoInsertLab.dip2px(FindWorkActivity01.this, 10);
					nameY = AutoInsertLab.dip2px(FindWorkActivity01.this, 10)+ arg0.getTop()+mLV.getTop()+stateHeight;
					PayX =((View)arg0.findViewById(R.id.ll1).getParent()).getLeft();
					PayY =arg0.findViewById(R.id.ll1).getBottom()+arg0.getTop()+mLV.getTop()+stateHeight;
					LLX = PayX+arg0.findViewById(R.id.yuan).getLeft();
					LLY = AutoInsertLab.dip2px(FindWorkActivity01.this, 15)+arg0.getTop()+mLV.getTop()+stateHeight;
					System.out.println("+++nameY:"+nameY);
					jump(titem);
				}
			});
			
			return arg1;
		}
		public void onClick(View arg0) {

		}

	}
	
	/**
	 * Caches a row's child views in its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder{
		
		TextView TxtName;
		TextView TxtRtime;
		TextView TxtPay;
		TextView TxtJobexp;
		TextView TxtEdu;
		TextView TxtSex;
		TextView TxtAge;
		TextView TxtRzcomp;
		TextView TxtTjPay;
		TextView TxtStype;
		TextView TxtSalType;
		
		LinearLayout LLPosiLab;
		
	}
	
	/**
	 * fastjson fills these public fields by name from the reply. getView calls methods on name,
	 * tjpay, pay, jobexp, edu, sex and age, so a missing value there throws NullPointerException.
	 */
	public static class FindWork_Item{
		public String pay;
		public String workloc;
		public String allow;
		public String jobexp;
		public String edu;
		public String intime;
		public String person;
		public String age;
		public String week;
		public String sex;
		public String name;
		public String rzcomp;
		public String zpcomp;
		public String img;
		public String compid;
		public String rcid;//人才id
		public String zpxy;
		public String stype;//薪资类型
		public String tjpay;//推荐奖励
		public String note;
		public String rtime;//发布时间
		public String id;//岗位id
	}
	
	/**
	 * Passes the item as JSON together with the coordinates recorded by the last row click.
	 */
	private void jump(FindWork_Item itemlist){
		
		Intent intent = new Intent(FindWorkActivity01.this, FindworkPosInfoActivity.class);
		
		// 转换成 json 字符串再传
		String json = JSON.toJSONString(itemlist);
		// The item is sent through JSON into FindWorkActivity.FindWork_Item to read id and name.
		// The JSON string itself is also passed as an extra.
		FindWorkActivity.FindWork_Item Item = JSON.parseObject(json, FindWorkActivity.FindWork_Item.class);
		
		intent.putExtra("json", json);
		intent.putExtra("workId", Item.id);
		intent.putExtra("title", Item.name);
		intent.putExtra("nameX", nameX);
		intent.putExtra("nameY", nameY);
		intent.putExtra("llX", LLX);
		intent.putExtra("llY", LLY);
		intent.putExtra("payX", PayX);
		intent.putExtra("payY", PayY);
		
		startActivity(intent);
	}
	/**
	 * Only a fix with a city is used. It sets mCounty and mLoc, reloads districts and jobs, then
	 * stops and unregisters the location client so later fixes are ignored; a fix without a city
	 * leaves the client running.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {

		mTxt = (TextView) findViewById(R.id.findwork_Txt_Addr);
		if (location.getCity()!= null) {
			mCounty = location.getCity();
			loadCounty();
			address = location.getCity();
			mLoc = address;
			// The city name needs at least 2 characters, as in onActivityResult.
			mTxt.setText(address.substring(0, 2)+"…");
			
			load();
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
		}
	}

	@Override
	protected boolean needLoc() {
		return true;
	}
	
}
