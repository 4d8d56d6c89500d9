/*
 * Parses intent "json" as an untyped JSONObject rather than a bound class. It therefore works for
 * either item type that carries the five shared keys. Missing keys show as empty text. The logo
 * loads only for values beginning with "http".
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.breadQ.R;
import com.squareup.picasso.Picasso;

/**
 * 职位详情的"公司信息"页。intent 的 "json" 可能是 FindWork_Item 也可能是 Posttion_Item，
 * 所以只读两者共有的 rzcomp、zpcomp、workloc、zpxy、img。
 */
public class FragmentFindworkCompInfo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_findwork_comp_info, container, false);
		String json = getActivity().getIntent().getStringExtra("json");
		// A null extra skips parsing, and the inflated layout is returned as it is.
		JSONObject item = json == null ? null : JSON.parseObject(json);
		if (item != null) {
			setText(view, R.id.comp_info_rzcomp_tv, item.getString("rzcomp"));
			setText(view, R.id.comp_info_zpcomp_tv, item.getString("zpcomp"));
			setText(view, R.id.comp_info_workloc_tv, item.getString("workloc"));
			setText(view, R.id.comp_info_zpxy_tv, item.getString("zpxy"));
			String img = item.getString("img");
			// Empty, null or non-"http" values leave the image view exactly as the layout defines
			// it.
			if (img != null && img.startsWith("http")) {
				Picasso.with(getActivity()).load(img).into((ImageView) view.findViewById(R.id.comp_info_img));
			}
		}
		return view;
	}

	/**
	 * Null becomes "", so absent keys clear the field instead of leaving layout placeholder text.
	 */
	private static void setText(View view, int id, String s) {
		((TextView) view.findViewById(id)).setText(s == null ? "" : s);
	}
}
