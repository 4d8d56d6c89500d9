/*
 * Shows one colleague's profile, read from the "json" extra and parsed as a
 * ContactsFriendsActivity.Friend. initDate must run before initView, because initView reads the
 * parsed item to fill the text fields and choose the avatar. The call button calls the stored
 * phone number. The chat button opens ChatAction with the colleague's id, name and photo url.
 * Tapping the avatar opens the photo in ViewFullImg.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.breadQ.ViewFullImg;
import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.quametec.view.MyScrollView;

/**
 * 企业通讯录>同事信息
 */
public class CompColleagueInfoActivity extends Base implements View.OnClickListener,MyScrollView.OnHeaderRefreshListener{

	//头像放大
	private ImageView mImgHead;
	//已认证标记
	private ImageView mImgV;
	private ImageView bkgImg;
	private MyScrollView scrollView;
	/**
	 * Screen width in pixels minus 25dp and a further 20 pixels; computed in initDate.
	 */
	int width = 0;
	private Button mBtnPhone;
	private Button mBtnChat;
	private TextView mTxtDept;
	private TextView mTxtPost;
	private TextView mTxtPhone;
	private TextView mTxtMail;
	private TextView mTxtName;
	//同事：ContactsFriendsActivity 传来的 extra "json"
	private ContactsFriendsActivity.Friend mItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		initView();
	}
	
	//初始化数据
	private void initDate() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080-pixel-wide screen at density 3, 25dp is 75 pixels, so width is 1080 -
		// 75 - 20 = 985.
		width = dm.widthPixels-dip2px(this, 25)-20;
		// initView and onClick read fields from this object, so the extra must hold a Friend
		// serialized as JSON.
		mItem = JSON.parseObject(getIntent().getStringExtra("json"), ContactsFriendsActivity.Friend.class);
	}
	//初始化视图
	private void initView() {
		mBtnPhone=(Button) findViewById(R.id.comp_colleague_info_Btn01);
		mBtnPhone.setOnClickListener(this);
		mBtnChat=(Button) findViewById(R.id.comp_colleague_info_Btn02);
		mBtnChat.setOnClickListener(this);
		mTxtDept=(TextView) findViewById(R.id.comp_colleague_info_department_tv);
		mTxtPost=(TextView) findViewById(R.id.comp_colleague_info_post_tv);
		mTxtPhone=(TextView) findViewById(R.id.comp_colleague_info_phone_tv);
		mTxtMail=(TextView) findViewById(R.id.comp_colleague_info_mail_tv);
		mTxtName=(TextView) findViewById(R.id.comp_colleague_info_name_tv);
		mImgHead=(ImageView) findViewById(R.id.comp_colleague_info__head_iv);
		mImgHead.setOnClickListener(this);
		mImgV=(ImageView) findViewById(R.id.comp_colleague_info_imgV);
		bkgImg=(ImageView) findViewById(R.id.comp_colleague_info_personal_background_image);
		scrollView=(MyScrollView) findViewById(R.id.comp_colleague_info_personal_scrollView);
		// The scroll view is given the background image and this activity as its header refresh
		// listener.
		scrollView.setImageView(bkgImg);
		scrollView.setOnHeaderRefreshListener(this);
		mTxtName.setText(mItem.name);
		mTxtDept.setText(mItem.dept);
		mTxtPost.setText(mItem.post);
		mTxtPhone.setText(mItem.phone);
		mTxtMail.setText(mItem.email);
		// equals is called on the literal, so a null sex does not throw. Any value other than "男",
		// null included, picks the female default.
		int sex = "男".equals(mItem.sex) ? R.drawable.man : R.drawable.woman;
		// The photo is fetched only for a non-empty url, cropped to 200x200, and the gendered
		// default is used if loading fails.
		if (mItem.url != null && mItem.url.length() > 0)
			Picasso.with(this).load(mItem.url).error(sex).resize(200, 200).centerCrop().into(mImgHead);
		else
			mImgHead.setImageResource(sex);
	}

	@Override
	public void onHeaderRefresh(MyScrollView view) {
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//打电话
		case R.id.comp_colleague_info_Btn01:
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only when the app holds the call-phone permission.
			startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + mItem.phone)));
			break;
		//发私信
		case R.id.comp_colleague_info_Btn02:
			Intent intent = new Intent(this, ChatAction.class);
			// The chat screen receives the colleague's stfid under the key "empid".
			intent.putExtra("empid", mItem.stfid);
			intent.putExtra("name", mItem.name);
			intent.putExtra("empidimg", mItem.url);
			startActivity(intent);
			break;
		//查看同事个人信息大图
		case R.id.comp_colleague_info__head_iv:
			checkTouXiangDaTu(mItem.url);
			break;
		default:
			break;
		}
	}
	
	//查看同事个人信息大图
	private void checkTouXiangDaTu(String path) {
		Intent intent = new Intent(CompColleagueInfoActivity.this,ViewFullImg.class);
		intent.putExtra("url", path);
		startActivity(intent);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 25dp at density 1.5 gives 37.5
		// + 0.5 = 38.0, so 38 pixels.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public float px2dip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Takes off the same half-pixel offset before dividing: 38 pixels at density 1.5 gives
		// 37.5 / 1.5 = 25.0dp.
		return (pxValue - 0.5f) / scale;
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "WHO";
	}

	@Override
	protected int getLayout() {
		return R.layout.comp_colleague_info_activity;
	}

}
