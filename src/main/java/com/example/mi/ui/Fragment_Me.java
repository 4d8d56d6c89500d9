/*
 * Profile tab. Name, phone and avatar come from preferences and are re-read in every onResume, so
 * values written while another screen was open appear on return. The other three rows open their
 * activities. PATH_IMAGE is computed and its folder created once, when the class is first loaded.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.tools.Pref;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 我：头像、姓名、手机号，收藏职位、私信、设置
 */
public class Fragment_Me extends Fragment implements View.OnClickListener {
	/** 图片目录（无结尾"/"），企业注册的营业执照照片存这里；类加载时即建好 */
	public static String PATH_IMAGE = imagePath();

	private ImageView mImg;
	private TextView mName, mPhone;

	// 外部存储下的目录：拍照的相机应用也要能写进去
	private static String imagePath() {
		// The folder sits under external storage and mkdirs is called on every class load. If it
		// already exists, nothing changes.
		String path = Environment.getExternalStorageDirectory().getPath() + "/breadQ/image";
		new File(path).mkdirs();
		return path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		mImg = (ImageView) view.findViewById(R.id.me_img);
		mName = (TextView) view.findViewById(R.id.me_name);
		mPhone = (TextView) view.findViewById(R.id.me_phone);
		view.findViewById(R.id.me_position).setOnClickListener(this);
		view.findViewById(R.id.me_letter).setOnClickListener(this);
		view.findViewById(R.id.me_setting).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fields are filled from USERID and USERNAM as they stand. A missing key gives null,
		// which TextView shows as empty.
		mName.setText(Pref.getString(getActivity(), "USERID", null));
		mPhone.setText(Pref.getString(getActivity(), "USERNAM", null));
		String img = Pref.getString(getActivity(), "STFIDIMG", null);
		// With no stored URL the default drawable is used directly. Otherwise Picasso shows it as
		// a placeholder until the image arrives.
		if (img == null || "".equals(img)) {
			mImg.setImageResource(R.drawable.man);
		} else {
			Picasso.with(getActivity()).load(img).placeholder(R.drawable.man).into(mImg);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// No branch adds extras; unmatched ids return so startActivity never gets a classless
		// Intent.
		switch (v.getId()) {
		case R.id.me_position:
			intent.setClass(getActivity(), MyPositionOfActivity.class);
			break;
		case R.id.me_letter:
			intent.setClass(getActivity(), MyPrivateLetterActivity.class);
			break;
		case R.id.me_setting:
			intent.setClass(getActivity(), SettingActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
