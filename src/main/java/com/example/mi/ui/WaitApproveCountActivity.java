/*
 * Shows one request under approval. onCreate resolves the Kind from the "kind" extra, parses the
 * list row from "json" and fills the header straight away. loadDetail and loadProcess then fetch
 * the full record and the approval history independently. The header sits in the ListView as a
 * header view, above the history rows drawn by NoteAdapter. In history mode the opinion box and
 * both buttons are hidden. Otherwise approve posts the opinion to the pass or reject path, and on
 * result "1" broadcasts Kind.action and closes.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张加班/休假/外出单据的审批。extras："kind"（Kind.key）、"json"（WaitApproveListFragment.Item）、
 * "history"（true 为已审批，只读）。
 * 详细：Kind.detail {pkvl} → {pkvl, name, type, sdate, edate, days, date, state, note}；
 * 进度：Kind.process {pkvl} → [{name, atime, res, rng, opinion}, …]；
 * 通过/不通过：Kind.approve / Kind.invalid {pkvl, approver=HRMEMPID, opinion} → {result}，
 * 成功后发 Kind.action 广播并关闭。
 */
public class WaitApproveCountActivity extends Base implements View.OnClickListener {

	/**
	 * The Kind paths are appended to this root.
	 */
	private static final String ROOT = "http://api.service.example/axis2/services/";

	private WaitApproveActivity.Kind kind;
	private WaitApproveListFragment.Item item;
	private ListView mList;
	private EditText mNote;
	private TextView mName, mState, mType, mSdate, mEdate, mDays, mTxtNote;

	public static class Note {
		public String name;
		public String atime;
		public String res;
		public String rng;
		public String opinion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An unrecognised extra resolves to JIABAN, so the overtime paths are used for it.
		kind = WaitApproveActivity.Kind.of(getIntent().getStringExtra("kind"));
		item = JSON.parseObject(getIntent().getStringExtra("json"), WaitApproveListFragment.Item.class);
		mList = (ListView) findViewById(R.id.wait_xiujia_count_list);
		View head = getLayoutInflater().inflate(R.layout.wait_approve_count_head, null);
		mName = (TextView) head.findViewById(R.id.wait_approve_head_name);
		mState = (TextView) head.findViewById(R.id.wait_approve_head_state);
		mType = (TextView) head.findViewById(R.id.wait_approve_head_type);
		mSdate = (TextView) head.findViewById(R.id.wait_approve_head_sdate);
		mEdate = (TextView) head.findViewById(R.id.wait_approve_head_edate);
		mDays = (TextView) head.findViewById(R.id.wait_approve_head_days);
		mTxtNote = (TextView) head.findViewById(R.id.wait_approve_head_note);
		// The header is added before any adapter is set, which older Android versions require. The
		// empty adapter lets the header show while the history is still loading.
		mList.addHeaderView(head);
		mList.setAdapter(new NoteAdapter(this, new ArrayList<Note>()));
		mNote = (EditText) findViewById(R.id.wait_xiujia_count_note);
		if (getIntent().getBooleanExtra("history", false)) {
			mNote.setVisibility(View.GONE);
			findViewById(R.id.wait_xiujia_count_no_pass).setVisibility(View.GONE);
			findViewById(R.id.wait_xiujia_count_yes_pass).setVisibility(View.GONE);
		} else {
			findViewById(R.id.wait_xiujia_count_no_pass).setOnClickListener(this);
			findViewById(R.id.wait_xiujia_count_yes_pass).setOnClickListener(this);
		}
		// The header is filled from the list row first, so it shows content before the detail
		// reply arrives.
		fill(item);
		loadDetail();
		loadProcess();
	}

	private void fill(WaitApproveListFragment.Item it) {
		mName.setText(it.name);
		mType.setText(it.type);
		mSdate.setText(it.sdate);
		mEdate.setText(it.edate);
		mDays.setText(it.days);
		mTxtNote.setText(it.note);
		// Pending rows carry no state, so the date is shown in the state slot instead. When a
		// state exists, showState sets both its text and its colour.
		if (it.state == null) {
			mState.setText(it.date);
		} else {
			showState(this, mState, it.state);
		}
	}

	/** 不通过为橙色，其余为绿色（同报销审批历史）。 */
	static void showState(Context context, TextView view, String state) {
		view.setText(state);
		// Only the exact text 不通过 is shown in orange. Any other value, including null, is green.
		view.setTextColor(context.getResources().getColor("不通过".equals(state) ? R.color.orange : R.color.green));
	}

	private void loadDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(ROOT + kind.detail, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				WaitApproveListFragment.Item detail = JSON.parseObject(Parser.parse(response),
						WaitApproveListFragment.Item.class);
				// A reply that does not parse leaves the list-row values in place. A parsed reply
				// overwrites every field, so fields missing from it show as empty.
				if (detail != null) {
					fill(detail);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	private void loadProcess() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(ROOT + kind.process, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				List<Note> list = JSON.parseArray(Parser.parse(response), Note.class);
				// Each load replaces the adapter instead of updating it; the header stays because
				// it belongs to the ListView. A reply that does not parse shows an empty history.
				mList.setAdapter(new NoteAdapter(WaitApproveCountActivity.this,
						list == null ? new ArrayList<Note>() : list));
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_xiujia_count_no_pass:
			// Reject and pass differ only in the path; both require the same opinion text.
			approve(kind.invalid);
			break;
		case R.id.wait_xiujia_count_yes_pass:
			approve(kind.approve);
			break;
		}
	}

	private void approve(String path) {
		// The opinion is not trimmed, so TextUtils.isEmpty rejects only a completely empty box.
		String opinion = mNote.getText().toString();
		if (TextUtils.isEmpty(opinion)) {
			toast("请输入审批意见！");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		params.put("approver", Pref.getString(this, "HRMEMPID", null));
		params.put("opinion", opinion);
		client.post(ROOT + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Response r = JSON.parseObject(Parser.parse(response), Response.class);
				if (r != null && "1".equals(r.result)) {
					toast("审批成功！");
					// The broadcast goes out before finish, so any receiver for kind.action can
					// refresh its list.
					sendBroadcast(new Intent(kind.action));
					finish();
				} else {
					toast("审批失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	private static class NoteAdapter extends BaseAdapter {
		Context mContext;
		List<Note> data;

		NoteAdapter(Context context, List<Note> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Note note = (Note) getItem(position);
			// A recycled convertView keeps the previous row's values, so every text and the
			// visibility of wait_layout are set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_xiujia_approve_poss_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.wait_name)).setText(note.name);
			((TextView) convertView.findViewById(R.id.wait_date)).setText(note.atime);
			showState(mContext, (TextView) convertView.findViewById(R.id.wait_pass), note.res);
			((TextView) convertView.findViewById(R.id.wait_note)).setText(note.opinion);
			View line = convertView.findViewById(R.id.wait_line);
			// With no opinion the opinion block is hidden; the divider is coloured only when the
			// block is shown.
			if (TextUtils.isEmpty(note.opinion)) {
				convertView.findViewById(R.id.wait_layout).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.wait_layout).setVisibility(View.VISIBLE);
				line.setBackgroundColor(mContext.getResources().getColor(R.color.work_gridview_line));
			}
			return convertView;
		}
	}

	@Override
	protected String getTitleText() {
		// The kind is read from the intent directly instead of from the kind field, so the title
		// does not depend on whether onCreate has assigned it yet.
		WaitApproveActivity.Kind k = WaitApproveActivity.Kind.of(getIntent().getStringExtra("kind"));
		return getString(k.title);
	}

	@Override
	protected int getLayout() {
		return R.layout.wait_xiujia_approve_pass_list;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
