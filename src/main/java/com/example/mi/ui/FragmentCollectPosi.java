/*
 * Shows a saved job by reading intent "json" twice. Once as Posttion_Item, to keep its id and
 * style. Once as FindWork_Item, so the shared FragmentFindworkPosInfo.showItem can fill the
 * layout. The uncollect button, made visible only here, sends the same delete request as the list
 * screen. After success it disables itself.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 收藏职位详情的"职位信息"页：intent 的 "json" 是 MyPositionOfActivity.Posttion_Item
 * （薪资类型字段叫 style）。可在这里取消收藏。
 */
public class FragmentCollectPosi extends Fragment {

	private MyPositionOfActivity.Posttion_Item mItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_findwork_pos_info, container, false);
		String json = getActivity().getIntent().getStringExtra("json");
		mItem = JSON.parseObject(json, MyPositionOfActivity.Posttion_Item.class);
		// A missing or empty extra gives null. The inflated layout is then returned unfilled, with
		// no button wired up.
		if (mItem == null) {
			return view;
		}
		// 共有字段同名，按 FindWork_Item 读取后补上薪资类型
		FindWorkActivity.FindWork_Item item = JSON.parseObject(json, FindWorkActivity.FindWork_Item.class);
		// The two classes name the salary type differently. Example: style "日薪" becomes stype
		// "日薪", so the pay line ends in " 元/日".
		item.stype = mItem.style;
		FragmentFindworkPosInfo.showItem(getActivity(), view, item);

		final Button uncollect = (Button) view.findViewById(R.id.pos_info_uncollect_bt);
		uncollect.setVisibility(View.VISIBLE);
		uncollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delCollect(uncollect);
			}
		});
		return view;
	}

	/** 取消收藏，与 MyPositionOfActivity 长按删除的请求相同 */
	private void delCollect(final Button uncollect) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.DEL_JOBCOLLC;
		RequestParams params = new RequestParams();
		params.put("compCode", Pref.getString(getActivity(), "COMP", null));
		params.put("stfid", Pref.getString(getActivity(), "STFID", null));
		params.put("typ", "IN");
		params.put("id", mItem.id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				// The response can arrive after the fragment is detached. getActivity is then
				// null, so nothing is shown or changed.
				if (getActivity() == null) {
					return;
				}
				Response r = JSON.parseObject(Parser.parse(data), Response.class);
				if (r != null && "1".equals(r.result)) {
					Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
					// Disabling the button stops a second delete for the same id. The new text
					// keeps the outcome visible after the toast fades.
					uncollect.setEnabled(false);
					uncollect.setText("已取消收藏");
				} else {
					Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
