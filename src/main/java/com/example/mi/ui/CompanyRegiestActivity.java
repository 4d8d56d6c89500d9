/*
 * Collects a company registration: Chinese and English names, a city from CitySelect1Activity, a
 * contact person, phone, email, and a business-licence photo from the camera or gallery.
 * onActivityResult sets the mHaveAddress and mHavePhoto flags, which myRegiester checks after its
 * field checks. Results come back under request codes 100 (gallery), 101 (camera) and 702 (city).
 * A valid form is posted as multipart to the ROOT preference plus Const.HRM_REGCOMP. On a result
 * of "1" the form scroll view is hidden and the success panel mLinearLL is shown.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.city.City;
import com.example.mi.city.CitySelect1Activity;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompanyRegiestActivity extends Base implements View.OnClickListener{

    private LinearLayout mChooseCityLL;
    private RelativeLayout mTakePhotoRL;
    
    private EditText mNameET; // 单位名称
    private EditText mNameENET; // 英文名称
    private TextView mCityTV; // 单位所在城市
    private TextView mProtocolTV; // 用户协议
    private EditText mPeopleET; // 联系人
    private EditText mPhoneET; // 联系电话
    private EditText mEmailET; // 邮箱
    
    private CheckBox mCheckBox; // 协议选中按钮
    private Button mRegiestBT; // 点击注册按钮
    
    private ImageView mImg; // 营业执照图片
    
    private ScrollView mScrollView;
    private LinearLayout mLinearLL;
    
	/**
	 * Set only in onActivityResult once a picture is decoded and processed. Never cleared.
	 */
	private boolean mHavePhoto = false; // 是否已经选过图
	private boolean mHaveAddress = false; // 选择过地址
	
	/**
	 * Both image sources end up in this file: the camera writes here directly, and a gallery pick
	 * is copied here by setPicToView. compressAndAddWatermark then reads it.
	 */
	private String IMG_PATH = Fragment_Me.PATH_IMAGE+"/"+"YingYeZhiZhao.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        initView();
        // Looks up the two panels that a successful submission swaps.
        load();
	}
	
	private void load(){
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mLinearLL = (LinearLayout) findViewById(R.id.ll);
	}
	
	private void initView(){
		mChooseCityLL = (LinearLayout) findViewById(R.id.edittext03);
		mTakePhotoRL = (RelativeLayout) findViewById(R.id.edittext07);
		
		mNameET  = (EditText) findViewById(R.id.name_et);
		mNameENET = (EditText) findViewById(R.id.nameEn_et);
		mCityTV = (TextView) findViewById(R.id.city_tv);
		mProtocolTV = (TextView) findViewById(R.id.protocol);
		// The underline comes from a paint flag rather than from styled text.
		mProtocolTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mPeopleET = (EditText) findViewById(R.id.people_et);
		mPhoneET = (EditText) findViewById(R.id.phone_et);
		mEmailET = (EditText) findViewById(R.id.email_et);
		
		mCheckBox = (CheckBox) findViewById(R.id.agree);
		mCheckBox.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		// Only myCheck changes the button's enabled state, so the initial state comes from the
		// layout.
		mRegiestBT = (Button) findViewById(R.id.regiester);
		
		mImg =  (ImageView) findViewById(R.id.approve_Img);
		
		mChooseCityLL.setOnClickListener(this);
		mTakePhotoRL.setOnClickListener(this);
		mProtocolTV.setOnClickListener(this);
		mRegiestBT.setOnClickListener(this);
		mCheckBox.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.edittext03:
			myChooseCity();
			break;
		case R.id.edittext07:
			myTakePhoto();
			break;
		case R.id.agree:
			myCheck();
			break;
		case R.id.protocol:
			jumpProtocol();
			break;
		case R.id.regiester:
			// Any exception from submission is only printed, and the form stays as it was.
			try {
				myRegiester();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 跳转到用户协议页面
	 */
	private void jumpProtocol() {
		Intent intent = new Intent(CompanyRegiestActivity.this,RenYunUserServerProtocolActivity.class);
		startActivity(intent);
	}

	/**
	 * 根据协议勾选状态切换注册按钮
	 */
	private void myCheck() {
		if( mCheckBox.isChecked() ){
			mRegiestBT.setEnabled(true);
			mRegiestBT.setBackgroundResource(R.drawable.btn_workstu_ck);
		}else{
			mRegiestBT.setEnabled(false);
			mRegiestBT.setBackgroundResource(R.drawable.pwd_background);
		}
	}
	
	/**
	 * 注册
	 * @throws Exception 
	 */
	private void myRegiester() throws Exception {
		
		/**
		 * 真实名称
		 */
		if( mNameET.getText()!=null && mNameET.getText().toString().length()>0 ){	
		}else{
			toast("请输入真实名称");
			return; 
		}
		
		/**
		 * 英文名称
		 */
		if( mNameENET.getText()!=null && mNameENET.getText().toString().length()>0 ){
		}else{
			toast("请输入英文名称");
			return; 
		}
		
		// matches() must cover the whole string, so only ASCII letters pass. For example, "Acme"
		// passes but "Acme Ltd" fails on the space.
		if( !(mNameENET.getText().toString().matches("^[a-zA-Z]*")) ){
			toast("英文名称必须纯英文");
			return; 
		}
		
		/**
		 * 联系人
		 */
		if( mPeopleET.getText()!=null && mPeopleET.getText().toString().length()>0 ){	
		}else{
			toast("请输入联系人姓名");
			return; 
		}
		
		/**
		 * 联系电话
		 */
		if( mPhoneET.getText()!=null && mPhoneET.getText().toString().length()>0 ){	
		}else{
			toast("请输入联系方式");
			return; 
		}
		
		/**
		 * 电子邮件
		 */
		if( mEmailET.getText()!=null && mEmailET.getText().toString().length()>0 ){	
		}else{
			toast("请输入电子邮件");
			return; 
		}
		
		/**
		 * 位置信息
		 */
		if(!(mHaveAddress)){
			toast("请选择城市");
			return;
		}
		
		/**
		 * 图片
		 */
		if(!(mHavePhoto)){
			toast("请上传图片");
			return;
		}
		
		//若上取正常数据，则进行上传操作
		AsyncHttpClient client = new AsyncHttpClient();
		// The server root is read from preferences on each submission.
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.HRM_REGCOMP;
		RequestParams params = new RequestParams();
		params.put("name", mNameET.getText().toString());
		params.put("ename",mNameENET.getText().toString());
		
		// The city text is written by case 702 as either "province-city-district" or
		// "city-district". In the two-part case the first part is sent as both pro and city: "A-B"
		// gives pro=A, city=A, district=B.
		if( mCityTV.getText().toString().split("-").length ==3 ){
			params.put("pro", mCityTV.getText().toString().split("-")[0]);
			params.put("city", mCityTV.getText().toString().split("-")[1]);
			params.put("district", mCityTV.getText().toString().split("-")[2]);
		}else{
			params.put("pro", mCityTV.getText().toString().split("-")[0]);
			params.put("city", mCityTV.getText().toString().split("-")[0]);
			params.put("district", mCityTV.getText().toString().split("-")[1]);
		}
		
		params.put("user", mPeopleET.getText().toString());
		params.put("phone", mPhoneET.getText().toString());
		params.put("email", mEmailET.getText().toString());
		// Uploads the "_c" file, not IMG_PATH.
		params.put("fcont", new File(Fragment_Me.PATH_IMAGE+"/"+"YingYeZhiZhao_c.jpg"));
		
		// Both callbacks dismiss the dialog before anything else.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
			    dlg.dismiss();
			    
			    // The raw response goes through Parser.parse before fastjson maps it to Response.
			    // Only a result of "1" counts as success.
			    String json = Parser.parse(response);
			    Response r = JSON.parseObject(json, Response.class);
			    
			    if(r.result.equals("1")){
			    	toast("提交成功！");
			    	// On success the uploaded file is deleted and the form is replaced by the
			    	// success panel.
			    	new File(Fragment_Me.PATH_IMAGE+"/"+"YingYeZhiZhao_c.jpg").delete();
			    	mScrollView.setVisibility(View.GONE);
				    mLinearLL.setVisibility(View.VISIBLE);
			    }else{
			    	toast("提交失败！");
			    }
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	/**
	 * 选择拍照
	 */
	private void myTakePhoto(){
        // The dialog items come from R.array.dialog_talk_post. Index 0 opens the camera and index
        // 1 the gallery.
        new AlertDialog.Builder(this).setItems(R.array.dialog_talk_post,
        		new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 拍照
							Uri dstUri = Uri.fromFile(new File(IMG_PATH));
	                        Intent intentCamera = new Intent();
	                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
	                        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	                        startActivityForResult(intentCamera, 101);
							break;
						case 1:
							// 相册
							Intent intentPhoto = new Intent();
							intentPhoto.setAction(Intent.ACTION_PICK);
							intentPhoto.setDataAndType(
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intentPhoto, 100);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}
	
	/**
	 * 选择城市
	 */
	private void myChooseCity(){
		Intent intent = new Intent();
		intent.setClass(this, CitySelect1Activity.class);
		
		// The picker is seeded with the current selection. While the text still reads "请点击选择",
		// placeholder labels are passed instead.
		String sheng = "";
		String shi = "";
		String qu = "";
		
		City cityJX = new City();
		if( "请点击选择".equals(mCityTV.getText().toString()) ){
			sheng = "省";shi = "市";qu = "区";
		}else{
			/**
			 * 判断数据格式
			 */
			if( mCityTV.getText().toString().trim().split("-").length ==3 ){
				sheng = mCityTV.getText().toString().trim().split("-")[0];
				shi = mCityTV.getText().toString().trim().split("-")[1];
				qu = mCityTV.getText().toString().trim().split("-")[2];
			}else if( mCityTV.getText().toString().trim().split("-").length ==2 ){
				// The province is the city part with "市" removed: "X市-Y" gives province "X", city
				// "X市", district "Y".
				sheng = mCityTV.getText().toString().trim().split("-")[0].replace("市", "");
				shi = mCityTV.getText().toString().trim().split("-")[0];
				qu = mCityTV.getText().toString().trim().split("-")[1];
			}
		}
		
		cityJX.setProvince(sheng);
		cityJX.setCity(shi);
		cityJX.setDistrict(qu);
		
		intent.putExtra("city",cityJX);
		// 702 is the request code that onActivityResult matches for the city result.
		startActivityForResult(intent, 702);
	}
	
	/**
	 * 结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK or code 8 is handled. Any other result code leaves the flags and views
		// unchanged.
		if(resultCode == RESULT_OK
				|| resultCode == 8){
			switch (requestCode) {
			case 100:
				// 相册
				if (data != null) {
					Uri uri = data.getData();
					// The gallery URI is resolved to a file path and decoded. If decoding returns
					// null, the break leaves mHavePhoto false.
					String path = ImageUtil.getAlbumImagePath(this, uri);
					
					Bitmap photo = BitmapFactory.decodeFile(path);
					if (photo == null) {
						break;
					}
                  	// Copies the gallery bitmap into IMG_PATH so the shared compress-and-watermark
                  	// step reads the same file for both sources.
                  	setPicToView(photo);
                  	
                  	/**
                  	 * 压缩图片，并添加水印
                  	 */
                  	String mPath02 = ImageUtil.compressAndAddWatermark(IMG_PATH);
                  	Bitmap bmp02 = BitmapFactory.decodeFile(mPath02);
                  	mImg.setImageBitmap(bmp02); // 图片控件赋值
                  	
                  	// Set even when the watermark step returns a path that fails to decode.
                  	mHavePhoto = true;
				}
				break;
			case 101:
				// 拍照
	            /**
	             * 压缩图片，并添加水印
	             */
              	String mPath01 = ImageUtil.compressAndAddWatermark(IMG_PATH);
              	Bitmap bmp01 = BitmapFactory.decodeFile(mPath01);
              	mImg.setImageBitmap(bmp01); // 图片控件赋值
              	
              	mHavePhoto = true;
				break;
				
			case 702:
				// 选择地区后返回的信息
				if(data!=null){
					mHaveAddress = true;
					// The flag is set before the returned City is read.
					City city = data.getParcelableExtra("city");
					
					// For these four names the text is stored in two parts, "city-district". All
					// others use three parts. myChooseCity and myRegiester parse both forms.
					if(city.getProvince().equalsIgnoreCase("北京")
					  ||city.getProvince().equalsIgnoreCase("上海")
					  ||city.getProvince().equalsIgnoreCase("天津")
					  ||city.getProvince().equalsIgnoreCase("重庆")){
						mCityTV.setText(city.getCity()+"-"+city.getDistrict()); 
					}else{
						mCityTV.setText(city.getProvince()+"-"+city.getCity()+"-"+city.getDistrict()); 
					}
				}
				break;

			default:
				break;
			}
		} 
		
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG to the same path as IMG_PATH. If external storage is
	 * not mounted, nothing is written and the caller still proceeds.
	 */
	private void setPicToView(Bitmap mBitmap) {
    	//检测SD卡是否存在
        String sdStatus = Environment.getExternalStorageState();
        if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
	        FileOutputStream b = null;
	        String fileName = Fragment_Me.PATH_IMAGE+"/"+"YingYeZhiZhao.jpg";
	        try {
	            b = new FileOutputStream(fileName);
	            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }finally {
	            if (b != null) {
	                try {
	                    // Flushing and closing sit in finally, so the stream is released even when
	                    // opening or compressing fails.
	                    b.flush();
	                    b.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	       }
        }   
    }

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "免费注册示例HR云管理平台";
	}

	@Override
	protected int getLayout() {
		return R.layout.company_regiest_activity;
	}
}
