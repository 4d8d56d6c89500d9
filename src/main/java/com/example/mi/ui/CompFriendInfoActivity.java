/*
 * Shows one company contact's details, taken from the "json" intent extra, which fastjson parses
 * into a CompAddressBookActivity.CompInfoItem. initDate must run before initView, because initView
 * reads mItem to fill the name, department, post, phone and email views and to choose the avatar.
 * The two buttons use the stored phone number to open an SMS composer or to place a call. Base
 * gets the layout and title from the overridden hooks. A MyScrollView is handed the background
 * ImageView, and pulling its header calls back into this class.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.view.MyScrollView;
import com.squareup.picasso.Picasso;

/**
 * 公司通讯录好友信息
 */
public class CompFriendInfoActivity extends Base implements View.OnClickListener,MyScrollView.OnHeaderRefreshListener{

	private CompAddressBookActivity.CompInfoItem mItem;
	
	private TextView mNameTV;
	private TextView mDepartmentTV;
	private TextView mPostTV;
	private TextView mPhoneTV;
	private TextView mEmailTV;
	private ImageView mImgIV;
	
	private Button mTakeMessage;
	private Button mTakePhone;
	
	private MyScrollView scrollView;
    private ImageView bkgImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before initView, which dereferences mItem without a null check.
		initDate();
		initView();
	}
	
	private void initDate(){
		String json = getIntent().getStringExtra("json");
		mItem = JSON.parseObject(json, CompAddressBookActivity.CompInfoItem.class);
	}
	
	private void initView() {	
		
		// 下拉背景图片
		bkgImg = (ImageView) findViewById(R.id.personal_background_image);
        // 下拉放大ScrollView
        scrollView = (MyScrollView) findViewById(R.id.personal_scrollView);
        //设置背景放大的背景图片
        scrollView.setImageView(bkgImg);
        //下拉监听
        scrollView.setOnHeaderRefreshListener(this);
		
		mNameTV = (TextView) findViewById(R.id.friend_item_name);
		mDepartmentTV = (TextView) findViewById(R.id.bumen);
		mPostTV = (TextView) findViewById(R.id.gangwei);
		mPhoneTV = (TextView) findViewById(R.id.shouji);
		mEmailTV = (TextView) findViewById(R.id.youxiang);
		
		mImgIV = (ImageView) findViewById(R.id.friend_item_img);
		
		mTakeMessage = (Button) findViewById(R.id.friend_item_btn1);
		mTakePhone = (Button) findViewById(R.id.friend_item_btn2);
		
		/**
		 * 设置基本信息
		 */
		mNameTV.setText(mItem.name);
		mDepartmentTV.setText(mItem.dept);
		mPostTV.setText(mItem.post);
		mPhoneTV.setText(mItem.phone);
		mEmailTV.setText(mItem.email);
		
		/**
		 * 设置头像
		 */
		if( mItem.url !=null && mItem.url.length()>0 ){
			// A remote avatar is fetched and center-cropped to 200x200. If the load fails, Picasso
			// shows the man or woman drawable, chosen by whether sex equals "男".
			Picasso.with(this).load(mItem.url)
							  .error(mItem.sex.equals("男")?R.drawable.man:R.drawable.woman)
							  .resize(200, 200).centerCrop()
							  .into(mImgIV);
		}else{
				// With no URL, the same sex-based choice is applied directly, with no network
				// load.
				if(mItem.sex.equals("男")){
					mImgIV.setImageResource(R.drawable.man);
					}else {
					mImgIV.setImageResource(R.drawable.woman);
				}
		}
		
		mTakeMessage.setOnClickListener(this);
		mTakePhone.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.friend_item_btn1:
			// A smsto: URI with ACTION_SENDTO opens a message composer already addressed to the
			// contact's phone.
			Uri smsToUri = Uri.parse("smsto:"+mItem.phone);
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			startActivity(mIntent);
			break;
		case R.id.friend_item_btn2:
			// The CALL action starts the call at once rather than only filling in the dialer.
			Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mItem.phone));
			startActivity(phoneIntent);
			break;
			default:
				break;
		}
	}
	
	

    /**
     * The pull callback is empty, so pulling the header reloads nothing.
     */
    @Override
	public void onHeaderRefresh(MyScrollView view) {
	}



    @Override
    protected boolean needTitle() {
        return true;
    
    }


    @Override
    protected String getTitleText() {
    	// The extra is parsed again here instead of reading mItem, so the title does not depend on
    	// initDate having run.
    	String json = getIntent().getStringExtra("json");
        return JSON.parseObject(json, CompAddressBookActivity.CompInfoItem.class).name;
    }

    @Override
    protected int getLayout() {
        return R.layout.comp_friend_info_activity;
    }

}
