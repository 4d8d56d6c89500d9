/*
 * Shows a saved job posting with an intro animation and two fragment pages, and offers a one-tap
 * application that submits the user's resume as a chain of requests. onCreate parses the posting
 * from the "json" extra and starts three background loads: profile into message, work history into
 * workMsg, and education into eduMsg. It then animates the name, pay and location views from
 * screen positions supplied by the caller. Tapping apply runs putResume2server, then
 * putWork2Server, then putEdu2Server, then putResume, and each step starts only after the previous
 * one succeeds. The chain reads the three loaded fields, so it relies on those loads having
 * finished first.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.adapter.MyPagerAdapter;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.SendBroadcast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class MyCollectionPositionInfoActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Education list JSON with its keys renamed by loadEduExp. It stays null until that request
	 * succeeds.
	 */
	private String eduMsg;
	/**
	 * Work history JSON with its keys renamed by loadWorkExp. It stays null until that request
	 * succeeds.
	 */
	private String workMsg;
	/**
	 * The posting parsed from the "json" extra in initData. It supplies name, tjpay, jobid, compid
	 * and rcid.
	 */
	MyPositionOfActivity.Posttion_Item mItem;
	private TextView mTxtName;
	private TextView mTxtPay;
	PagerAdapter adapter;

	private LinearLayout mLLMove;
	private LinearLayout mLLPay;
	/**
	 * Start positions for the animation, read from intent extras. Each one is 0 when the caller
	 * omits its extra.
	 */
	private int posi_nameX;
	private int posi_nameY;
	private int posi_llX;
	private int posi_llY;
	private int posi_payX;
	private int posi_payY;
	/**
	 * End positions computed in myAnimation. Each animation's offset is the matching posi value
	 * minus this value.
	 */
	private int now_nameX;
	private int now_nameY;
	private int now_llX;
	private int now_llY;
	private int now_payX;
	private int now_payY;
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private View BKGView;
	/**
	 * Filled asynchronously by load. While it is null, putResume2server returns without doing
	 * anything.
	 */
	MessageActivity.EmpInfo message;	//个人信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findwork_pos_info);
		// initData must run before initView, because initView hands mFragmentList to the pager
		// adapter. myAnimation runs last because it needs the views found in initView.
		initData();
		initView();
		load();
		loadWorkExp();		//工作经验
		loadEduExp();		//教育经验
		
		myAnimation();
	}
	
	
	private void myAnimation(){
		mTxtName.setText(mItem.name);
		// Drops a ".00" suffix from the pay text, so "5000.00" is shown as "5000".
		mTxtPay.setText(mItem.tjpay.replace(".00", ""));
		// The name's target top-left corner is 10dp from the left and 116dp from the top. initX is
		// also reused below as the vertical gap (initX/2).
		int initY = AutoInsertLab.dip2px(this, 116);
		int initX = AutoInsertLab.dip2px(this, 10);
		// Measuring with UNSPECIFIED gives each view's natural size even though layout has not
		// happened yet inside onCreate.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mTxtName.measure(w, h);
		int height_name = mTxtName.getMeasuredHeight();
		int width_name = mTxtName.getMeasuredWidth();
		mLLMove.measure(w, h);
		int height_ll2 = mLLMove.getMeasuredHeight();
		int width_ll2 = mLLMove.getMeasuredWidth();
		
		//补集动画
		now_nameX = initX;
		now_nameY = initY;
		now_llX = initX;
		// Places the moving block just under the name. For example, with initY 232px, a 40px name
		// and initX 20px, now_llY is 232 + 40 + 10 = 282.
		now_llY = initY + height_name + initX/2;
		// The pay block's x is pushed right of the moving block by that block's width, and its y
		// sits below both the name and the moving block.
		now_payX = initX + width_ll2;
		now_payY = initY + height_name + height_ll2 + initX/2;

		View viewBeCovered = (View) mTxtName.getParent();
		viewBeCovered.requestLayout();
		viewBeCovered.invalidate();
		
		mTxtName.bringToFront();
		findViewById(R.id.findwork_pos_info_TxtTime).bringToFront();
		
		mLLMove.bringToFront();
		mLLPay.bringToFront();
		
		// Each translation runs from (posi - now) to 0, so the view is first drawn at the caller's
		// position and then slides into place. For example, posi_nameX 300 and now_nameX 20 start
		// the name 280px to the right.
		TranslateAnimation ta_name = new TranslateAnimation(posi_nameX - now_nameX, 0, posi_nameY - now_nameY, 0);
		TranslateAnimation ta_ll = new TranslateAnimation(posi_llX - now_llX, 0, posi_llY - now_llY, 0);
		TranslateAnimation ta_pay = new TranslateAnimation(posi_payX - now_payX, 0, posi_payY - now_payY, 0);
		// The name spins one full turn around the centre of its measured size while it moves.
		RotateAnimation ra_name = new RotateAnimation(0.0f, 360f, width_name/2, height_name/2);
		// With true, the set shares one interpolator between its children. The set's 800ms
		// duration is applied to both the rotation and the translation.
		AnimationSet as_name = new AnimationSet(true);
		as_name.addAnimation(ra_name);
		as_name.addAnimation(ta_name);
		
		as_name.setDuration(800);
		ta_name.setDuration(800);
		ta_ll.setDuration(800);
		ta_pay.setDuration(800);
		
		ta_name.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// When the name's translation ends, the three animated views and BKGView are set
				// GONE.
				mTxtName.setVisibility(View.GONE);
				mLLMove.setVisibility(View.GONE);
				mLLPay.setVisibility(View.GONE);
				BKGView.setVisibility(View.GONE);
			}
		});
		
		// setAnimation only attaches each animation, so it begins when the view is next drawn.
		mTxtName.setAnimation(as_name);
		mLLMove.setAnimation(ta_ll);
		mLLPay.setAnimation(ta_pay);

	}

	private void initData() {
		Intent myIntent = getIntent();
		workId = myIntent.getStringExtra("workId");
		String json = myIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, MyPositionOfActivity.Posttion_Item.class);

		posi_nameX = myIntent.getIntExtra("nameX", 0);
		posi_nameY = myIntent.getIntExtra("nameY", 0);
		posi_llX = myIntent.getIntExtra("llX", 0);
		posi_llY = myIntent.getIntExtra("llY", 0);
		posi_payX = myIntent.getIntExtra("payX", 0);
		posi_payY = myIntent.getIntExtra("payY", 0);
		
		// Clearing first keeps exactly two pages. Index 0 is FragmentCollectPosi and index 1 is
		// FragmentFindworkCompInfo, matching RBtn01 and RBtn02.
		mFragmentList.clear();
		FragmentCollectPosi fragment01 = new FragmentCollectPosi();
		FragmentFindworkCompInfo fragment02 = new FragmentFindworkCompInfo();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}

	/**
	 * Replaced in initData by the "workId" extra, which is null if the caller did not send one.
	 */
	String workId ="";
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private void initView() {
		mTxtName = (TextView) findViewById(R.id.findwork_pos_info_TxtName);
		mTxtPay = (TextView) findViewById(R.id.findwork_pos_info_TxtTjPay);
		mLLMove = (LinearLayout) findViewById(R.id.ll2);
		mLLPay = (LinearLayout) findViewById(R.id.ll3);
		
		BKGView = findViewById(R.id.emp_bkg);
		findViewById(R.id.findwork_pos_info_LL02).setOnClickListener(this);
		findViewById(R.id.findwork_pos_info_LL03).setOnClickListener(this);
		
		findViewById(R.id.line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView TV = (TextView)findViewById(R.id.title_id);
		TV.setText(getIntent().getStringExtra("title"));


		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager = (ViewPager) findViewById(R.id.findwork_pos_info_VP);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Together with the radio listener below, this keeps the tabs and the pager in step in
		// both directions. mRadioGroup is assigned a few lines later and is read here only on
		// later page changes.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
					break;
				case 1:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn02);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		mRadioGroup = (RadioGroup) findViewById(R.id.findwork_pos_info_RG);
		// The first tab is checked before the change listener is attached, so this initial check
		// does not move the pager.
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.findwork_pos_info_RBtn01:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.findwork_pos_info_RBtn02:
					mViewPager.setCurrentItem(1);
					break;
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		// LL02 starts the resume chain. LL03 opens ChooseFriendActivity with workId.
		switch (v.getId()) {
		case R.id.findwork_pos_info_LL02:
			putResume2server();
			break;
		case R.id.findwork_pos_info_LL03:
			Intent intent = new Intent(this, ChooseFriendActivity.class);
			intent.putExtra("workId", workId);
			startActivity(intent);
			break;
		}
	}
	
	
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		// ROOT, COMP and STFID come from Pref with a null default, so a missing ROOT makes the URL
		// start with "null".
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VIEW_EMP_INFO;
		
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// On failure nothing is stored, so message stays null and applying does nothing.
				message = JSON.parseObject(json, MessageActivity.EmpInfo.class);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}
	
	/**
	 * 一键投递
	 * @param id
	 */
	private void putResume(String id){
		AsyncHttpClient client = new AsyncHttpClient();
		
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SAVE_JOBSELF;
		
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// Final step of the chain. id is the resume id that putResume2server received from the
		// service.
		params.put("postid", mItem.jobid);
		params.put("hrmrcid", id); 
		
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				// Only "1" counts as success. On success the apply broadcast is sent and the
				// screen closes, otherwise the raw result text is shown.
				if("1".equals(r.result)){
					Toast.makeText(MyCollectionPositionInfoActivity.this, "简历投递成功", Toast.LENGTH_SHORT).show();
					SendBroadcast.sendBroadApply(MyCollectionPositionInfoActivity.this);//发送广播
					MyCollectionPositionInfoActivity.this.finish();
				}else{
					Toast.makeText(MyCollectionPositionInfoActivity.this, r.result, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 手机端提交简历
	 */
	private void putResume2server(){
		// Returns silently until load has filled message.
		if(message == null){
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/"; 
		final String url = root + "HRM_AddRcuResume/addMain";
		
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("r_post", mItem.rcid);
		// An image file name ending in "png" is sent as an empty r_pic; any other value is passed
		// through.
		if(message.imgfile.endsWith("png")){
			params.put("r_pic",""); //头像
		}
		else{
			params.put("r_pic",message.imgfile); //头像
		}
		params.put("r_name", message.name);
		params.put("r_sex", message.sex);
		params.put("r_birth", message.birth);
		params.put("r_phone", message.phone);
		params.put("r_wyear", message.jobyear);
		params.put("r_hy", message.hy);
		params.put("r_ctype", message.zwlx); 
		params.put("r_wplace", message.jobaddr);
		params.put("r_hometown", message.regaddress);
		params.put("r_address", message.address);
		params.put("r_hobby", message.perflag);
		params.put("r_recomend", "");
		params.put("r_source", "app");
		params.put("r_iden", ""); //身份证
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				// The checks run in order: "0", empty or null means failure, and "-1" means this
				// resume was already submitted. Any other value is treated as the new resume id
				// and passed on to the work-history step.
				if("0".equals(r.result) || "".equals(r.result) || r.result == null){
					Toast.makeText(MyCollectionPositionInfoActivity.this, "投递简历失败", Toast.LENGTH_SHORT).show();
				}
				else if("-1".equals(r.result)){
					Toast.makeText(MyCollectionPositionInfoActivity.this, "请勿重复投递", Toast.LENGTH_SHORT).show();
				}
				else{
					//发送工作经历
					putWork2Server(r.result);
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 发送工作经历
	 */
	private void putWork2Server(String rcid){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/"; 
		final String url = root + "HRM_AddRcuResume/addSub01";
		
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		// Sends workMsg as loadWorkExp left it. It is still null if that load has not finished.
		params.put("list", workMsg);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				// Only "1" moves the chain on to education. Any other result ends it with a toast.
				if("1".equals(r.result)){
					//投递教育经历
					putEdu2Server(rcid);
				}else{
					Toast.makeText(MyCollectionPositionInfoActivity.this, "发送工作经历失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 发送教育经历
	 */
	private void putEdu2Server(String rcid){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/"; 
		final String url = root + "HRM_AddRcuResume/addSub02";
		
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		// Sends eduMsg as loadEduExp left it. It is still null if that load has not finished.
		params.put("list", eduMsg);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				// Only "1" moves on to the final putResume step, which reuses the same resume id.
				if("1".equals(r.result)){
					//一键投递
					putResume(rcid);
				}else{
					Toast.makeText(MyCollectionPositionInfoActivity.this, "发送教育经历失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 工作经历
	 */
	private void loadWorkExp(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.GONG_ZUO_JING_YAN;
		
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// Renames keys by plain text replacement over the whole response to match the
				// names the resume service expects. For example, {"comp":"A","job":"B"} becomes
				// {"r_company":"A","r_position":"B"}. stime, etime and note become r_start, r_end
				// and r_desc.
				workMsg = json.replace("\"comp\":", "\"r_company\":").replace("\"job\":", "\"r_position\":")
						.replace("\"stime\":", "\"r_start\":").replace("\"etime\":", "\"r_end\":").replace("\"note\":", "\"r_desc\":");
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 教育经历
	 */
	private void loadEduExp(){
		AsyncHttpClient client = new AsyncHttpClient();
		
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.JIAO_YUE_JING_YAN;
		
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// Renames keys the same way for education: school to r_school, edu to r_degree,
				// pro to r_major, and stime, etime and note to r_start, r_end and r_desc.
				eduMsg = json.replace("\"school\":", "\"r_school\":").replace("\"edu\":", "\"r_degree\":")
						.replace("\"pro\":", "\"r_major\":").replace("\"stime\":", "\"r_start\":").replace("\"etime\":", "\"r_end\":")
						.replace("\"note\":", "\"r_desc\":");
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
