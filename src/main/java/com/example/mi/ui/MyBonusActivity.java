/*
 * Shows the signed-in staff member's referral bonus page: a scrolling announcement line, paid and
 * pending bonus totals, and two switchable lists of job items ("my recommendations" and
 * "applications"). onCreate builds the views and then starts independent POST requests that fill
 * the announcement, the paid total, the profile, the work and education history, and the
 * application list; the application load then starts the recommendation load. Accepting a
 * recommendation chains several requests (create resume, send work history, send education
 * history, save the resume id). Accepting or rejecting an invitation chains a handle call and a
 * state update. Every successful step updates the shared lists, the adapters and the totals in
 * place.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;
import com.example.mi.ui.MessageActivity.EmpInfo;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.PublicLoadFunction;
import com.quametec.view.MarqueeTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyBonusActivity extends Base {

	/**
	 * Adapter for the recommendation list; it starts empty and later holds the same list object as
	 * listNomi.
	 */
	FragmentNomiAdapter nomiAdapter;
	/**
	 * Adapter for the application list; after loadApply it holds the same list object as
	 * listApply, so changes made through listApply.get(position) show up on the next update.
	 */
	FragmentApplyAdapter applyAdapter;

	/**
	 * Both lists stay null until their request succeeds, which is why every reader checks them for
	 * null before use.
	 */
	private List<Fragment_Nominate.Nominate_Item> listNomi,listApply;
	/**
	 * Profile loaded by loadMessage; it stays null until that request succeeds, and acceptInvite
	 * refuses to proceed while it is null.
	 */
	EmpInfo message;
	/**
	 * JSON strings whose keys are renamed by loadEduExp and loadWorkExp; they are sent unchanged
	 * as the "list" parameter when a resume is submitted.
	 */
	private String eduMsg, workMsg;
	private ListView nomiLV, applyLV;
	private LinearLayout mEmptyListLL;
	
	private TextView mIngBonus,mEdBonus;
	private RadioGroup mRadioGroup;
	private MarqueeTextView mBonusList;
	/**
	 * Header view shared by both lists; it holds the radio group and the two bonus totals.
	 */
	private View content;

	/**
	 * Fallback marquee text, shown when the announcement request fails or returns an empty result.
	 */
	private String TXT="  手机尾号2583用户获得推荐金 50 元          手机尾号3323用户获得推荐金 80 元          手机尾号4861用户获得推荐金30 元           " +
			"手机尾号5583用户获得推荐金 100 元        手机尾号6120用户获得推荐金 140 元        ";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView has to run before the loads below, because their callbacks write into the views
		// it looks up.
		super.onCreate(savedInstanceState);
		PublicLoadFunction.RecordAction(this, "1");

		initView();
		loadBonus();
		loadMoney();
		loadWorkExp();
		loadEduExp();
		// loadMessage, loadWorkExp and loadEduExp only fill fields; acceptInvite reads those
		// fields later, when the user accepts a recommendation.
		loadMessage();
		// loadApply starts loadNomi when it succeeds, so the pending total is only computed once
		// both lists exist.
		loadApply();
	}

	/*
	 * 公告推荐信息
	 */
	private void loadBonus() {
		// Every request in this class reads the server root, company code and staff id from Pref;
		// a missing value is passed to the request as null.
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.MBQ_PAYCYC;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// Res maps only the "result" field of the parsed JSON.
				Res r = JSON.parseObject(json, Res.class);
				
				if(r.result.length()<=0){
					mBonusList.setText(TXT);
				}else{
					// The server sends the entries separated by semicolons, and each one becomes a
					// wide gap. For example, "a;b" becomes "    a        b".
					mBonusList.setText("    "+r.result.replace(";", "        "));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				mBonusList.setText(TXT);
			}
		});
	}

	/**
	 * Minimal response holder used by loadBonus: a single string result.
	 */
	public static class Res {
		public String result;
	}
	
	/**
	 * Looks up the views, sets up the shared header and the tab switching, and attaches empty
	 * adapters so the lists can be updated before any data arrives.
	 */
	private void initView(){
		mBonusList = (MarqueeTextView) findViewById(R.id.honus_tv);
		
		nomiLV = (ListView) findViewById(R.id.nomi_list_lv);
		applyLV = (ListView) findViewById(R.id.apply_list_lv);

		mEmptyListLL = (LinearLayout) findViewById(R.id.empty_list_ll);

		// Inflated with no parent, so the header can be added to both list views below.
		content = LayoutInflater.from(this).inflate(R.layout.fragment_nomi02_listhead, null);

		mIngBonus = (TextView) content.findViewById(R.id.noming_bonus_tv);
		mEdBonus = (TextView) content.findViewById(R.id.nomied_bonus_tv);

		mRadioGroup = (RadioGroup) content.findViewById(R.id.findwork_pos_info_RG);
		// The default tab is checked before the listener is attached, so no callback fires here;
		// the visibility of the two lists is therefore set by hand just below.
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		
		nomiLV.setVisibility(View.VISIBLE);
		applyLV.setVisibility(View.GONE);
		
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs shows one list, hides the other, and shows the empty placeholder
				// when the newly visible list is null or empty.
				switch (checkedId) {
				case R.id.findwork_pos_info_RBtn01://我的推荐
					applyLV.setVisibility(View.GONE);
					nomiLV.setVisibility(View.VISIBLE);
					if (listNomi != null && !listNomi.isEmpty()) {
						mEmptyListLL.setVisibility(View.GONE);
					} else {
						mEmptyListLL.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.findwork_pos_info_RBtn02://应聘管理
					applyLV.setVisibility(View.VISIBLE);
					nomiLV.setVisibility(View.GONE);
					if (listApply != null && !listApply.isEmpty()) {
						mEmptyListLL.setVisibility(View.GONE);
					} else {
						mEmptyListLL.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		});
		
		/* 布局数据为空 */
		View show = LayoutInflater.from(this).inflate(R.layout.nomi_no_msg_show, null);
		// The placeholder content is added once; only the container's visibility changes after
		// this.
		mEmptyListLL.addView(show);

		mEmptyListLL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An HRMCHECK value of "0" opens FindWorkActivity01; any other value, including a
				// missing one, opens FindWorkActivity. This page then closes.
				if ("0".equals(Pref.getString(MyBonusActivity.this, "HRMCHECK", null))) {
					Intent intent = new Intent(MyBonusActivity.this, FindWorkActivity01.class);
					MyBonusActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(MyBonusActivity.this, FindWorkActivity.class);
					MyBonusActivity.this.startActivity(intent);
				}
				MyBonusActivity.this.finish();
			}
		});

		/* 两个列表共用同一个头部 */
		nomiLV.addHeaderView(content);
		// Both lists carry the same header instance, so the totals and the radio group look the
		// same whichever list is visible.
		applyLV.addHeaderView(content);

		applyAdapter = new FragmentApplyAdapter(this, new ArrayList<Nominate_Item>());
		nomiAdapter = new FragmentNomiAdapter(this, new ArrayList<Nominate_Item>());

		applyLV.setAdapter(applyAdapter);
		nomiLV.setAdapter(nomiAdapter);
	}


	/**
	 * Computes the pending bonus: 60% of each recommendation's tjpay plus 40% of each
	 * application's tjpay, skipping items whose latest state is "-1". The flag is split on "&&",
	 * then its second part on "@", and the last segment's text before "#" is the state.
	 */
	private void nomiIngMoney() {
		int money = 0;
		if (listNomi != null && !listNomi.isEmpty()) {
			for (Nominate_Item item : listNomi) {
				String[] step = item.flag.split("&&");
				// Items whose flag has no "&&" are only logged and add nothing.
				if (step != null && step.length >= 2) {
					String[] state = step[1].split("@");
					if (state != null && state.length > 0) {
						if (!"-1".equals(state[state.length - 1].split("#")[0])) {
							// tjpay has to be an integer once ".00" is removed, or Integer.valueOf
							// throws. The compound += truncates the double sum back to int.
							// Example: tjpay "50.00" gives 50*0.6 = 30; a second item "35.00"
							// gives 30 + 21 = 51.
							money += Integer.valueOf(item.tjpay.replace(".00", "")) * 0.6;
						}
					}
				} else {
					System.out.println("step:" + item.flag);
				}
			}
		}

		if (listApply != null && !listApply.isEmpty()) {
			for (Nominate_Item item : listApply) {
				String[] step = item.flag.split("&&");
				if (step != null && step.length >= 2) {
					String[] state = step[1].split("@");
					if (state != null && state.length > 0) {
						if (!"-1".equals(state[state.length - 1].split("#")[0])) {
							money += Integer.valueOf(item.tjpay.replace(".00", "")) * 0.4;
						}
					}
				} else {
					System.out.println("step:" + item.flag);
				}
			}
		}
		// Totals from both lists end up in the header's pending field; rejectHandle calls this
		// again so the total drops after a removal.
		mIngBonus.setText(money + "");
	}
	
	
	/**
	 * 已到帐
	 */
	private void loadMoney() {
		// Loads the total already paid out and shows the server's result string as it is; on
		// failure the field keeps its previous text.
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.JIANGJIN_JOB;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				mEdBonus.setText(r.result);
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	/*
	 * 工作经验
	 */
	private void loadWorkExp() {
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.GONG_ZUO_JING_YAN;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// Renames the server's keys to the r_ names that the resume service takes, for
				// example "comp": becomes "r_company":. Only text that includes the quote and
				// colon is replaced.
				workMsg = json.replace("\"comp\":", "\"r_company\":").replace("\"job\":", "\"r_position\":").replace("\"stime\":", "\"r_start\":").replace("\"etime\":", "\"r_end\":")
						.replace("\"note\":","\"r_desc\":");
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	
	/*
	 * 教育经历
	 */
	private void loadEduExp() {
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.JIAO_YUE_JING_YAN;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// Same renaming for education entries: school, edu, pro, stime, etime and note
				// become their r_ forms.
				eduMsg = json.replace("\"school\":", "\"r_school\":").replace("\"edu\":", "\"r_degree\":").replace("\"pro\":", "\"r_major\":").replace("\"stime\":", "\"r_start\":")
						.replace("\"etime\":", "\"r_end\":").replace("\"note\":","\"r_desc\":");
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	
	/*
	 * 个人信息
	 */
	private void loadMessage() {
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.VIEW_EMP_INFO;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// Stored for acceptInvite, which copies most of its fields into the resume
				// request.
				message = JSON.parseObject(json, EmpInfo.class);
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	/**
	 * @description:加载我的推荐
	 */
	public void loadNomi() {
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.VIEW_JOBHY;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				listNomi = JSON.parseArray(json, Nominate_Item.class);
				// The placeholder is toggled here no matter which tab is selected.
				if (listNomi.isEmpty()) {
					mEmptyListLL.setVisibility(View.VISIBLE);
				} else {
					mEmptyListLL.setVisibility(View.GONE);
				}
				nomiAdapter.update(listNomi);

				// This runs after listApply has been set by loadApply, so both lists count toward
				// the total.
				nomiIngMoney();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the only feedback is a toast, and only when there is no network
				// connection.
				if (!CheckNetworkConnectState.isNetworkConnected(MyBonusActivity.this))
					toast("网络未连接，请检查网络配置！");
			}
		});
	}

	/**
	 * @description:加载应聘管理
	 */
	private void loadApply() {
		// Loads the applications from the same endpoint as loadNomi, with typ "2".
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.VIEW_JOBHY;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "2");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				listApply = JSON.parseArray(json, Nominate_Item.class);
				applyAdapter.update(listApply);
				// loadNomi is started only from here, so if this request fails the recommendation
				// list is never loaded.
				loadNomi();// 加载我的推荐
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (!CheckNetworkConnectState.isNetworkConnected(MyBonusActivity.this))
					toast("网络未连接，请检查网络配置！");
			}
		});
	}
	
	/*
	 * 带参数跳转到详情页
	 */
	private void jump(Nominate_Item itemlist) {
		// The detail page receives the whole item serialized to JSON under the "json" extra.
		Intent intent = new Intent(this, NominateItemActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	
	/**
	 * @param titem
	 * @param position
	 * @description:接受推荐或邀请
	 */
	private void acceptInvite(final Nominate_Item titem, final int position) {
		// The flag must contain "&&"; the current state is the text before "#" in the last "@"
		// segment. Example: "x&&0#t1@2#t2" gives "2". State "NULL" does nothing.
		String[] state = titem.flag.split("&&")[1].split("@");
		String flag = state[state.length-1].split("#")[0];
		if ("NULL".equals(flag)) {
			return;
		}
		// State "0" (recommendation received) submits a new resume. It needs the profile loaded, a
		// non-empty birth, and a name that differs from the literal it is compared with; otherwise
		// the user is asked to complete the profile.
		if ("0".equals(flag)) {
			/* 接受推荐并投递简历 */
			if (message == null || message.name.equals("xC1dsVjawuc=") || message.birth==null || message.birth.length()==0) {
				toast("您的信息不完整，请完善个人资料的基本信息");
				return;
			}
			AsyncHttpClient client=new AsyncHttpClient();
			String root = "https://api.jobapp.example/axis2/services/";
			String url=root+"HRM_AddRcuResume/addMain";
			RequestParams params=new RequestParams();
			params.put("compid", titem.compid);
			params.put("r_post", titem.jbid);
			// An image path ending in "png" is sent as an empty r_pic; any other path is sent as
			// it is.
			if (message.imgfile.endsWith("png"))
				params.put("r_pic", "");
			else
				params.put("r_pic", message.imgfile);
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
			params.put("r_iden", "");
			
			// A result of "0" means the resume failed and "-1" means it was already submitted. Any
			// other value is treated as the new resume id and passed down the chain: work history,
			// then education, then putResume.
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					String json = Parser.parse(arg0);
					Response r = JSON.parseObject(json, Response.class);
					if ("0".equals(r.result)) {
						toast("投递简历失败");
					} else if ("-1".equals(r.result)) {
						toast("请勿重复投递");
					} else {
						putWork2Server(r.result, titem, position);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toast("未获取后台系统数据");
				}
			});
		} else if ("2".equals(flag)) {
			/* 接受面试邀请 */
			handleAccept("3", titem, position, "3");
		} else if ("4".equals(flag)) {
			/* 接受入职邀请 */
			handleAccept("4", titem, position, "5");
		}
		
	}

	/**
	 * Sends an accept or reject action for the item's rcid. Any result other than "0" counts as
	 * success, and the local state is then recorded through updateRcid with nextState.
	 */
	private void handleAccept(String type, final Nominate_Item titem, final int position,
			final String nextState) {
		AsyncHttpClient client=new AsyncHttpClient();
		String root = "http://api.jobapp.example/axis2/services/";
		String url=root+"HRM_HandleRcuResume/handle";
		RequestParams params=new RequestParams();
		params.put("compid", titem.compid);
		params.put("pkvl", titem.rcid);
		params.put("type", type);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				if ("0".equals(r.result)) {
					toast("操作失败");
				} else {
					updateRcid(titem, position, nextState);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	private void updateRcid(final Nominate_Item titem, final int position, final String nextState) {
		AsyncHttpClient client=new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url=root+Const.UPDATE_RCIDHRM;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("rsmid", titem.rcid);
		params.put("type", nextState);
		params.put("time", getCurrentTime(System.currentTimeMillis()));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					toast("操作成功");
					// position is the adapter position captured in getView, and it indexes
					// listApply, which is the adapter's own list.
					listApply.get(position).flag += "@" + nextState + "#" + getCurrentTime(System.currentTimeMillis());
					applyAdapter.update(listApply);
				}else{
					toast("操作失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}
	
	/**
	 * @param id
	 * @description:保存RCID
	 */
	private void putResume(String id, final Nominate_Item titem, final int position) {
		// Last step of resume submission: links the new resume id to job titem.id. On success it
		// appends state "1", which the application row shows as 已投递简历.
		AsyncHttpClient client=new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT" , null) ;
		String url=root+Const.UPDATE_RCID;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("jobid", titem.id);
		params.put("rcid", id);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					toast("操作成功");
					listApply.get(position).flag += "@1#" + getCurrentTime(System.currentTimeMillis());
					applyAdapter.update(listApply);
				}else{
					toast("操作失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}
	
	/**
	 * Sends workMsg with the new resume id. Only a "1" result moves on to the education step.
	 */
	private void putWork2Server(final String rcid,final Nominate_Item mItem,final int position) {
		AsyncHttpClient client=new AsyncHttpClient();
		String root = "https://api.jobapp.example/axis2/services/";
		String url=root+"HRM_AddRcuResume/addSub01";
		RequestParams params=new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", workMsg);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				if ("1".equals(r.result)) {
					putEdu2Server(rcid,mItem, position);
				} else {
					toast("发送工作经历失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * Sends eduMsg with the same resume id. Only a "1" result moves on to putResume.
	 */
	private void putEdu2Server(final String rcid,final Nominate_Item mItem, final int position) {
		AsyncHttpClient client=new AsyncHttpClient();
		String root = "https://api.jobapp.example/axis2/services/";
		String url=root+"HRM_AddRcuResume/addSub02";
		RequestParams params=new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", eduMsg);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putResume(rcid, mItem, position);
				}else{
					toast("发送教育经历失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * @param titem
	 * @param position
	 * @description:拒绝推荐或邀请
	 */
	private void rejectIncite(Nominate_Item titem, int position) {
		// State "0" (after trim) rejects the recommendation through rejectHandle. Any other state
		// except "NULL" sends type "6" and moves the item to "100", which shows as 应聘不成功. The
		// buttons are only visible for states 0, 2 and 4.
		String[] state = titem.flag.split("&&")[1].split("@");
		String flag = state[state.length-1].split("#")[0];
		if ("NULL".equals(flag)) {
			return;
		}
		if ("0".equals(flag.trim())) {
			/* 拒绝推荐 */
			rejectHandle(this, titem, position);
		} else {
			/* 拒绝面试或入职邀请 */
			handleAccept("6", titem, position, "100");
		}

	}

	/**
	 * Declines job titem.id. On "1" it removes the item from listApply, shows the placeholder if
	 * the list is now empty, recomputes the pending total and refreshes the list.
	 */
	private void rejectHandle(Context context, final Nominate_Item titem, final int position) {
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(context, "ROOT", null);
		String url=root+Const.DENY_JOB;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(context, "COMP", null);
		String stfid=Pref.getString(context, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("jobid", titem.id);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					toast("拒绝成功");
					// The removal is by object, using the item the adapter holds at that position.
					listApply.remove(applyAdapter.getItem(position));
					if (listApply == null || listApply.isEmpty()) {
						/* 布局数据为空 */
						mEmptyListLL.setVisibility(View.VISIBLE);
					}

					nomiIngMoney();
					applyAdapter.update(listApply);
				}else{
					toast("拒绝失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}
	
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone, for example
	 * 1970-01-01 00:00 in UTC for 0.
	 */
	private String getCurrentTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateTime = sdf.format(new Date(date));
		return dateTime;
	}

	/**
	 * Rows for the applications tab. Each row shows the state, the recommender, the pay and the
	 * bonus; accept and reject buttons appear only for states that take a reply.
	 */
	public class FragmentApplyAdapter extends BaseAdapter {
		Context mContext;
		List<Nominate_Item> data;

		FragmentApplyAdapter(Context context, List<Nominate_Item> list) {
			mContext = context;
			data = list;
		}

		/**
		 * Replaces the list reference instead of copying it, so later changes made through
		 * listApply affect the same data.
		 */
		public void update(List<Nominate_Item> uplist) {
			data = uplist;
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
			// Ids are positions, so they are not stable when items are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final Nominate_Item titem = (Nominate_Item) getItem(position);
			// userName must contain "@"; this tab shows the part after it as the recommender.
			String[] name = titem.userName.split("@");

			// Recycled rows reuse the cached holder; only new rows inflate the layout and look up
			// views.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_apply_item, null);
				vh.TxtName = (TextView) convertView.findViewById(R.id.nominate_item_name_tv);
				vh.LLallow = (LinearLayout) convertView.findViewById(R.id.flag);
				
				vh.BtnLL = (LinearLayout) convertView.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button) convertView.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button) convertView.findViewById(R.id.nominate_item_reject_bt);
				vh.TxtNomiName = (TextView) convertView.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp = (TextView) convertView.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView) convertView.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPay = (TextView) convertView.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView) convertView.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView) convertView.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView) convertView.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTJTime = (TextView) convertView.findViewById(R.id.nominate_item_tjtime_tv);
				vh.TxtTime = (TextView) convertView.findViewById(R.id.nominate_item_time_tv);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			String[] state = titem.flag.split("&&")[1].split("@");
			String stateFlag = state[state.length-1].split("#")[0];

			vh.LLallow.setVisibility(View.VISIBLE);
			vh.TxtName.setVisibility(View.GONE);

			// Maps the latest state to a label. Only 0, 2 and 4 show the buttons, matching the
			// branches acceptInvite and rejectIncite act on; unknown codes show 状态未知.
			if ("-1".equals(stateFlag)) {
				vh.TxtState.setText("对方拒绝推荐");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("0".equals(stateFlag)) {
				vh.TxtState.setText("收到推荐");
				vh.BtnLL.setVisibility(View.VISIBLE);
			} else if ("1".equals(stateFlag)) {
				/* 申请工作 */
				vh.TxtState.setText("已投递简历");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("2".equals(stateFlag)) {
				vh.TxtState.setText("收到面试邀请");
				vh.BtnLL.setVisibility(View.VISIBLE);
			} else if ("3".equals(stateFlag)) {
				vh.TxtState.setText("面试中");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("4".equals(stateFlag)) {
				vh.TxtState.setText("收到入职邀请");
				vh.BtnLL.setVisibility(View.VISIBLE);
			} else if ("5".equals(stateFlag)) {
				vh.TxtState.setText("入职办理中");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("6".equals(stateFlag)) {
				vh.TxtState.setText("确认入职");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("7".equals(stateFlag)) {
				vh.TxtState.setText("已结算推荐金");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("100".equals(stateFlag)) {
				vh.TxtState.setText("应聘不成功");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("999".equals(stateFlag)) {
				vh.TxtState.setText("申诉处理");
				vh.BtnLL.setVisibility(View.GONE);
			}else {
				vh.TxtState.setText("状态未知");
				vh.BtnLL.setVisibility(View.GONE);
			}

			// A non-empty allow string is turned into label views inside LLallow; an empty one
			// hides the container.
			if (titem.allow.length() > 0) {
				vh.LLallow.setVisibility(View.VISIBLE);
				int layoutId = R.layout.position_lable;
				AutoInsertLab.getPosiLable(MyBonusActivity.this, vh.LLallow, titem.allow, layoutId);
			} else {
				vh.LLallow.setVisibility(View.GONE);
			}

			vh.TxtNomiName.setText("推荐人: " + name[1]);
			vh.TxtComp.setText(titem.rzcomp);
			vh.TxtPosition.setText(titem.name);
			vh.TxtTJTime.setText(titem.week+"周");

			// Pay-period suffix by style; any unrecognised style falls back to per month.
			if ("月薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/月");
			} else if ("日薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/日");
			} else if ("时薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/小时");
			} else if ("年薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/年");
			} else {
				vh.TxtPayFlag.setText("元/月");
			}

			// A range such as "3000@5000" displays as "3000-5000", and a bonus of "50.00" as "50".
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);

			// Listeners are set on every bind because recycled rows would otherwise keep the item
			// and position of an earlier row.
			vh.BtnAccept.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvite(titem, position);
				}
			});

			vh.BtnReject.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rejectIncite(titem, position);
				}
			});

			/* 详情点击事件 */
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;
		}
	}

	/**
	 * Rows for the recommendations tab. They show the candidate name and the state label but have
	 * no accept or reject buttons; tapping a row opens the detail page.
	 */
	public class FragmentNomiAdapter extends BaseAdapter {
		Context mContext;
		List<Nominate_Item> data;

		FragmentNomiAdapter(Context context, List<Nominate_Item> list) {
			mContext = context;
			data = list;
		}

		public void update(List<Nominate_Item> uplist) {
			data = uplist;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final Nominate_Item titem = (Nominate_Item) getItem(position);
			// This tab shows the part of userName before "@".
			String[] name = titem.userName.split("@");

			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nominate_item, null);
				vh.TxtName = (TextView) convertView.findViewById(R.id.nominate_item_name_tv);
				vh.LLallow = (LinearLayout) convertView.findViewById(R.id.flag);
				
				vh.BtnLL = (LinearLayout) convertView.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button) convertView.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button) convertView.findViewById(R.id.nominate_item_reject_bt);
				vh.TxtNomiName = (TextView) convertView.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp = (TextView) convertView.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView) convertView.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPay = (TextView) convertView.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView) convertView.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView) convertView.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView) convertView.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTJTime = (TextView) convertView.findViewById(R.id.nominate_item_tjtime_tv);
				vh.TxtTime = (TextView) convertView.findViewById(R.id.nominate_item_time_tv);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			String[] state = titem.flag.split("&&")[1].split("@");
			String stateFlag = state[state.length-1].split("#")[0];

			vh.TxtName.setText(name[0]);
			// The state text comes from FragmentNomiInfo01 rather than the mapping the
			// applications tab uses.
			vh.TxtState.setText(FragmentNomiInfo01.getPosiState(stateFlag));
			vh.BtnLL.setVisibility(View.GONE);
			vh.TxtName.setVisibility(View.VISIBLE);
			vh.LLallow.setVisibility(View.GONE);
			vh.TxtNomiName.setVisibility(View.GONE);

			vh.TxtComp.setText(titem.rzcomp);
			vh.TxtPosition.setText(titem.name);
			vh.TxtTJTime.setText(titem.week+"周");

			if ("月薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/月");
			} else if ("日薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/日");
			} else if ("时薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/小时");
			} else if ("年薪".equals(titem.style)) {
				vh.TxtPayFlag.setText("元/年");
			} else {
				vh.TxtPayFlag.setText("元/月");
			}

			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);

			/* 详情点击事件 */
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches row views. Both adapters use it, so both row layouts have to define the same view
	 * ids.
	 */
	private static class ViewHolder {
		TextView TxtName;
		LinearLayout LLallow;
		
		LinearLayout BtnLL;
		Button BtnAccept;
		Button BtnReject;
		TextView TxtNomiName;
		TextView TxtComp;
		TextView TxtPosition;
		TextView TxtPay;
		TextView TxtPayFlag;
		TextView TxtState;
		TextView TxtBonus;
		TextView TxtTJTime;
		TextView TxtTime;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "我的推荐奖金";
	}

	@Override
	protected int getLayout() {
		// initView looks up honus_tv, nomi_list_lv, apply_list_lv and empty_list_ll, so this
		// layout has to provide them.
		return R.layout.fragment_nomi03;
	}
	
	@Override
	public void back(View v) {
		super.back(v);
		
		// The page is closed after the base back handling has run.
		this.finish();
	}
}
