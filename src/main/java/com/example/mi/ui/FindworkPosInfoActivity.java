/*
 * Shows the details of one job posting and lets the user either apply to it or recommend it to a
 * friend. The start positions of the posting's name, time row and pay row are passed in through
 * the Intent, and an 800 ms slide-and-spin plays from those positions before the overlay copies
 * are hidden. onCreate starts three independent async loads (profile, work history, education
 * history) whose results are kept in fields. Applying later posts them in a fixed chain: main
 * resume, then work history, then education history, then a final job-self save. Each step starts
 * only when the previous one succeeds. A ViewPager of two fragments is kept in step with a
 * two-button RadioGroup.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.adapter.MyPagerAdapter;
import com.example.mi.ui.FindWorkActivity.FindWork_Item;
import com.example.mi.ui.MessageActivity.EmpInfo;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.SendBroadcast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class FindworkPosInfoActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Index 0 is the position-info fragment and index 1 the company-info fragment; the pager and
	 * radio-button mappings below depend on this order.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private LinearLayout mLLapply, mLLMove, mLLPay;

	private TextView mTxtName, mTxtPay;

	String workId = "";

	/**
	 * posi_* are the start coordinates read from the Intent (0 when absent); now_* are the resting
	 * coordinates computed in myAnimation. Each TranslateAnimation starts at the difference
	 * between the two.
	 */
	private int posi_nameX, posi_nameY, now_nameX, now_nameY;
	private int posi_llX, posi_llY, now_llX, now_llY;
	private int posi_payX, posi_payY, now_payX, now_payY;
	/**
	 * Background overlay that is hidden together with the moving views when the name animation
	 * ends.
	 */
	private View BKGView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findwork_pos_info);

		// initData must run first, because initView needs mFragmentList and myAnimation needs
		// mItem and the posi_* values; myAnimation must follow initView, which looks up the views
		// it animates.
		initData();
		initView();
		// These three calls only start requests; their fields are filled later on callbacks, so
		// code that reads them must allow for them still being unset.
		loadMsg();
		loadWorkExp();
		loadEduExp();
		myAnimation();
	}

	private void myAnimation() {
		// 标题动画
		mTxtName.setText(mItem.name);
		// Every ".00" is removed, so a pay of "3000.00" is shown as "3000".
		mTxtPay.setText(mItem.tjpay.replace(".00", ""));
		// Resting layout offsets: 116 dp from the top and 10 dp from the left, converted to pixels
		// for this screen.
		int initY = AutoInsertLab.dip2px(FindworkPosInfoActivity.this, 116);
		int initX = AutoInsertLab.dip2px(FindworkPosInfoActivity.this, 10);
		// Measuring with UNSPECIFIED specs gives each view its natural size before the first
		// layout pass, when getHeight would still be 0.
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

		now_nameX = initX;
		now_nameY = initY;
		now_llX = initX;
		// The row sits below the name plus half the left margin; for example, with initX 20, initY
		// 232 and a name height 40, now_llY is 232 + 40 + 10 = 282.
		now_llY = initY + height_name + initX / 2;
		// The pay row is placed to the right of the moving row and one row lower.
		now_payX = initX + width_ll2;
		now_payY = initY + height_name + height_ll2 + initX / 2;

		View parent = (View) mTxtName.getParent();
		parent.requestLayout();
		parent.invalidate();
		// Raised in z-order so the moving views draw over their siblings instead of sliding
		// beneath them.
		mTxtName.bringToFront();
		findViewById(R.id.findwork_pos_info_TxtTime).bringToFront();
		mLLMove.bringToFront();
		mLLPay.bringToFront();

		// Each view starts offset by (start minus rest) and slides to delta 0, its laid-out spot;
		// for example, posi_nameY 600 and now_nameY 232 start the name 368 px lower.
		TranslateAnimation ta_name = new TranslateAnimation(posi_nameX
				- now_nameX, 0, posi_nameY - now_nameY, 0);
		TranslateAnimation ta_ll = new TranslateAnimation(posi_llX - now_llX,
				0, posi_llY - now_llY, 0);
		TranslateAnimation ta_pay = new TranslateAnimation(posi_payX
				- now_payX, 0, posi_payY - now_payY, 0);

		// The pivot is the centre of the measured name text, so the name spins in place while it
		// translates.
		RotateAnimation ra_name = new RotateAnimation(0, 360, width_name / 2,
				height_name / 2);

		// true makes the rotation and translation share one interpolator, so both progress
		// together.
		AnimationSet as_name = new AnimationSet(true);
		as_name.addAnimation(ra_name);
		as_name.addAnimation(ta_name);
		// The set's duration is applied to its children; all four timings are 800 ms, so every
		// view reaches its resting spot at the same moment.
		as_name.setDuration(800);
		ta_name.setDuration(800);
		ta_ll.setDuration(800);
		ta_pay.setDuration(800);

		// Only ta_name has a listener; because every animation lasts the same time, its end is
		// used to hide all the overlay views and the background at once.
		ta_name.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTxtName.setVisibility(View.GONE);
				mLLMove.setVisibility(View.GONE);
				mLLPay.setVisibility(View.GONE);
				BKGView.setVisibility(View.GONE);
			}
		});
		// setAnimation attaches each animation so that it runs once the views are drawn, instead
		// of starting it immediately.
		mTxtName.setAnimation(as_name);
		mLLMove.setAnimation(ta_ll);
		mLLPay.setAnimation(ta_pay);
	}

	/**
	 * Job item parsed from the Intent JSON; supplies the shown name and pay plus id, compid and
	 * rcid for the apply requests.
	 */
	FindWork_Item mItem;

	/** 代码分离：获取父类传递的信息、加载viewPage的Fragment */
	private void initData() {
		Intent myIntent = getIntent();
		workId = myIntent.getStringExtra("workId");
		String json = myIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, FindWork_Item.class);

		// Absent extras fall back to 0, which makes the slide start from the screen's top-left
		// corner.
		posi_nameX = myIntent.getIntExtra("nameX", 0);
		posi_nameY = myIntent.getIntExtra("nameY", 0);
		posi_llX = myIntent.getIntExtra("llX", 0);
		posi_llY = myIntent.getIntExtra("llY", 0);
		posi_payX = myIntent.getIntExtra("payX", 0);
		posi_payY = myIntent.getIntExtra("payY", 0);

		// Cleared first so the list always holds exactly the two pages even if this runs again.
		mFragmentList.clear();
		FragmentFindworkPosInfo fragment01 = new FragmentFindworkPosInfo();
		FragmentFindworkCompInfo fragment02 = new FragmentFindworkCompInfo();

		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}

	/** 代码分离：初始化View */
	private void initView() {

		mTxtName = (TextView) findViewById(R.id.findwork_pos_info_TxtName);
		mTxtPay = (TextView) findViewById(R.id.findwork_pos_info_TxtTjPay);
		mLLMove = (LinearLayout) findViewById(R.id.ll2);
		mLLPay = (LinearLayout) findViewById(R.id.ll3);
		BKGView = findViewById(R.id.emp_bkg);

		mLLapply = (LinearLayout) findViewById(R.id.findwork_pos_info_LL02);// 投递简历布局
		mLLapply.setOnClickListener(this);
		findViewById(R.id.findwork_pos_info_LL03).setOnClickListener(this);
		// When HRMCHECK is "1" the apply row is only shown greyed; the real refusal happens in
		// onClick.
		if ("1".equals(Pref.getString(this, "HRMCHECK", null))) {// 灰色显示
			mLLapply.setBackgroundColor(0xffdedede);
		}

		findViewById(R.id.line).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView TV = (TextView) findViewById(R.id.title_id);
		// The title extra must be present, because its length is read directly; titles longer than
		// 10 characters show their first 10 followed by an ellipsis.
		if (getIntent().getStringExtra("title").length() > 10) {
			TV.setText(getIntent().getStringExtra("title").substring(0, 10) + "…");
		} else {
			TV.setText(getIntent().getStringExtra("title"));
		}

		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),
				mFragmentList);

		mViewPager = (ViewPager) findViewById(R.id.findwork_pos_info_VP);
		mViewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		
		mViewPager.setAdapter(adapter);// 设置ViewPage
		adapter.notifyDataSetChanged();
		// Pager swipes check the matching radio button, and the radio listener below moves the
		// pager. Checking the already-checked button or selecting the current page changes
		// nothing, so the two listeners do not keep triggering each other.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
					break;
				case 1:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn02);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mRadioGroup = (RadioGroup) findViewById(R.id.findwork_pos_info_RG);
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		// Maps the two radio ids back to pager indexes 0 and 1; any other id is ignored.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.findwork_pos_info_RBtn01:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.findwork_pos_info_RBtn02:
					mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findwork_pos_info_LL02:// 投递简历
			// Users bound to the workbench (HRMCHECK "1") are stopped here with a toast, and
			// nothing is sent.
			if ("1".equals(Pref.getString(FindworkPosInfoActivity.this,
					"HRMCHECK", null))) {
				Toast.makeText(FindworkPosInfoActivity.this, "已绑定工作台，不能投递简历",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// message stays null until loadMsg succeeds, so an early tap or a failed load is
			// refused. The name compared against the literal here and an empty birth date are also
			// treated as an incomplete profile.
			if (message == null || message.name.equals("xC1dsVjawuc=") || message.birth == null
					|| message.birth.length() == 0) {
				Toast.makeText(FindworkPosInfoActivity.this, "您的信息不完整，请完善个人资料的基本信息",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Starts the four-request submission chain; each later step runs only from the
			// previous step's success callback.
			putResume2server();
			break;

		case R.id.findwork_pos_info_LL03:// 推荐给好友
			Intent intent_pos = new Intent(FindworkPosInfoActivity.this,
					ChooseFriendActivity.class);
			// The friend chooser receives only the workId from the Intent, not the parsed item.
			intent_pos.putExtra("workId", workId);
			startActivity(intent_pos);
			break;
		}
	}

	/** 个人信息 设置消息回调的监听 */
	private void loadMsg() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VIEW_EMP_INFO;// 个人基本信息
		// 请求参数
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);

		// The response is unwrapped by Parser.parse before fastjson maps it onto EmpInfo.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				message = JSON.parseObject(json, EmpInfo.class);
			}

			// Failure is silent: message stays null and a later apply attempt shows the
			// incomplete-profile toast.
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	/**
	 * Profile loaded by loadMsg; read by onClick's completeness check and by putResume2server for
	 * the resume fields.
	 */
	EmpInfo message;

	/**
	 * Last step of the chain. It links the posting (mItem.id) with the resume id returned by
	 * addMain.
	 */
	private void putResume(final String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SAVE_JOBSELF;// 简历投递
		// 请求参数
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("postid", mItem.id);
		params.put("hrmrcid", id);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// Only "1" counts as success: the activity broadcasts the application and closes.
				// Any other result text is shown as the toast message.
				if (("1").equals(r.result)) {
					Toast.makeText(FindworkPosInfoActivity.this, "简历投递成功", Toast.LENGTH_SHORT)
							.show();
					SendBroadcast.sendBroadApply(FindworkPosInfoActivity.this);
					finish();
				} else {
					Toast.makeText(FindworkPosInfoActivity.this, r.result, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * JSON lists whose keys have already been renamed for the addSub01 and addSub02 requests; each
	 * holds whatever the last successful load produced when it is sent.
	 */
	private String workMsg, eduMsg;// 工作经历消息,教育经历

	/**
	 * First step of the chain, sending the profile fields as the main resume.
	 */
	private void putResume2server() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/";
		String url = root + "HRM_AddRcuResume/addMain";// 简历投放
		String phone = Pref.getString(this, "USERNAM", null);
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("r_post", mItem.rcid);
		// Profile images whose name ends in "png" are replaced with a fixed default photo address;
		// any other value is sent as given.
		if (message.imgfile.endsWith("png")) {
			params.put("r_pic", "http://photo.service.example/photo/man.png");
		} else {
			params.put("r_pic", message.imgfile);
		}
		params.put("r_name", message.name);
		params.put("r_sex", message.sex);
		params.put("r_birth", message.birth);
		// The phone number is taken from the USERNAM preference rather than from the profile.
		params.put("r_phone", phone);
		params.put("r_wyear", message.jobyear);
		params.put("r_hy", message.hy);
		params.put("r_ctype", message.zwlx);
		params.put("r_wplace", message.jobaddr);
		params.put("r_hometown", message.regaddress);
		params.put("r_address", message.address);
		params.put("r_hobby", message.perflag);
		params.put("r_recomend", "");
		params.put("r_source", "面包圈");
		params.put("r_iden", "");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// "0", an empty string and null all mean failure, and "-1" means this resume was
				// already submitted. Any other value is taken as the new resume id.
				if ("0".equals(r.result) || "".equals(r.result)
						|| r.result == null) {
					Toast.makeText(FindworkPosInfoActivity.this, "投递简历失败", Toast.LENGTH_SHORT)
							.show();
				} else if ("-1".equals(r.result)) {
					Toast.makeText(FindworkPosInfoActivity.this, "请勿重复投递", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The returned id is passed along as rsmid and finally as hrmrcid.
					putWork2Server(r.result);
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Second step: sends workMsg under the resume id and continues to the education step only when
	 * the result is "1".
	 */
	private void putWork2Server(final String rcid) {// 发送工作经历到服务器
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/";
		String url = root + "HRM_AddRcuResume/addSub01";// 发送工作经历到服务器
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", workMsg);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (("1").equals(r.result)) {
					putEdu2Server(rcid);
				} else {
					Toast.makeText(FindworkPosInfoActivity.this, "发送工作经历失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Third step: sends eduMsg the same way and moves on to putResume only when the result is "1".
	 */
	private void putEdu2Server(final String rcid) {// 发送教育经历到服务器
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "https://api.service.example/axis2/services/";
		String url = root + "HRM_AddRcuResume/addSub02";// 发送教育经历到服务器
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", eduMsg);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (("1").equals(r.result)) {
					putResume(rcid);
				} else {
					Toast.makeText(FindworkPosInfoActivity.this, "发送教育经历失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	PagerAdapter adapter;

	/** 工作经历 */
	private void loadWorkExp() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.GONG_ZUO_JING_YAN;// 工作经历
		// 请求参数
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// Keys are renamed by plain text replacement that includes the quotes and the
				// colon, so values are changed only if they themselves contain that exact text.
				// For example, {"comp":"A","job":"B"} becomes {"r_company":"A","r_position":"B"}.
				workMsg = json.replace("\"comp\":", "\"r_company\":")
						.replace("\"job\":", "\"r_position\":").replace("\"stime\":", "\"r_start\":")
						.replace("\"etime\":", "\"r_end\":").replace("\"note\":", "\"r_desc\":");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/** 教育经历 */
	private void loadEduExp() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.JIAO_YUE_JING_YAN;// 教育经历
		// 请求参数
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// Same renaming for education entries, for example "school": becomes "r_school":
				// and "edu": becomes "r_degree":; stime, etime and note map to the same r_ keys as
				// in the work list.
				eduMsg = json.replace("\"school\":", "\"r_school\":").replace("\"edu\":", "\"r_degree\":")
						.replace("\"pro\":", "\"r_major\":").replace("\"stime\":", "\"r_start\":")
						.replace("\"etime\":", "\"r_end\":").replace("\"note\":", "\"r_desc\":");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
