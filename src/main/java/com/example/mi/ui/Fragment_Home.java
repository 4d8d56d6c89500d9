/*
 * Shows a home screen with seven shortcut tiles and, when the device is online, an auto-rotating
 * banner whose images are fetched from the server. loadImage sizes the banner and posts the
 * request; on a non-empty reply paint builds n+2 pages (last image, every image, first image),
 * binds them through MyPagerAdapter and starts the timer. The timer thread only posts to handler,
 * which advances the pager on the handler's looper, while the page listener keeps the dot
 * indicator and currentItem in step and jumps from the edge copies back to the real pages. When
 * offline, only a static placeholder image is shown.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.mi.override.MyLinearLayout;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Fragment_Home extends Fragment {
	/* 初始化Intent */
	private Intent intent = new Intent();
	/**
	 * Seven shortcut tiles; initView attaches the click handler that opens each tile's screen.
	 */
	private MyLinearLayout mLL01,mLL02,mLL03,mLL04,mLL05,mLL06,mLL07;
	private ViewPager viewPager;// 滑动图片
	/**
	 * Replaced with the server's list when a reply arrives; paint reads its size and its first and
	 * last items.
	 */
	private List<UrlItem> mList = new ArrayList<UrlItem>();
	/**
	 * Overwritten by paint with the real image count, which decides how many indicator dots stay
	 * visible and where the wrap-around jumps land.
	 */
	private int IMAGE_COUNT = 3;// 要轮播的图片的个数
	private int TIME_INTERVAL = 3;// 轮播时间，可以自己设置（秒）
	/**
	 * Together these set the banner's aspect ratio; only their ratio matters, because the height
	 * is computed from the screen width.
	 */
	public static int IMAGE_WIDTH = 720;
	public static int IMAGE_HEIGHT = 250;
	private RadioGroup radioGroup;
	private RadioButton mDouZi4,mDouZi5;
	private ArrayList<HomeImageFragment> fragmentsList = new ArrayList<HomeImageFragment>();
	/**
	 * Starts at 1, the first real image, because page 0 is the copy of the last image;
	 * onPageSelected keeps it updated so the timer advances from wherever the user left the pager.
	 */
	private int currentItem = 1;// 滑动图片索引
	private MyPagerAdapter adapter;
	private ScheduledExecutorService scheduledExecutorService;// 线程处理滑动
	private RelativeLayout mImgRL;
	private ImageView imghome;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home, null);
		// initView must run first because the network branch below uses mImgRL, which initView
		// binds.
		initView(view);
		imghome = (ImageView) view.findViewById(R.id.imghome);
		if(CheckNetworkConnectState.isNetworkConnected(getActivity())){		 
			 imghome.setVisibility(View.GONE);			 
			 mImgRL.setVisibility(View.VISIBLE);
			 loadImage(view);
		}else
		{
			mImgRL.setVisibility(View.GONE);
		    imghome.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	private void loadImage(View view) {
		/* 滑动图片 */
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);//自定义图片浏览器
		//设置大小
		LinearLayout.LayoutParams params_rl=(LinearLayout.LayoutParams) mImgRL.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
		// 1080*250/720 = 375 pixels of banner height.
		if(params_rl==null){
			params_rl=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					AutoInsertLab.getScreenWidth(getActivity())*IMAGE_HEIGHT/IMAGE_WIDTH);
			mImgRL.setLayoutParams(params_rl);
		}else{
			// The view is not yet attached, so the changed height is applied when it is first laid
			// out.
			params_rl.height=AutoInsertLab.getScreenWidth(getActivity())*IMAGE_HEIGHT/IMAGE_WIDTH;
		}
		mDouZi4 = (RadioButton) view.findViewById(R.id.dou_zi_4);
		mDouZi5 = (RadioButton) view.findViewById(R.id.dou_zi_5);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.MBQ_ADV;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		params.put("type","ANDROID");
		// The reply is handled asynchronously; until it arrives the pager has no adapter and no
		// timer.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				String json = Parser.parse(result);
				mList = JSON.parseArray(json, UrlItem.class);
				// paint reads get(0) and get(size-1), so an empty or unparsable list leaves the
				// banner without pages.
				if (mList != null && !mList.isEmpty()) {
					paint(mList);
				}
				}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getActivity(), "未获取APP数据",
						Toast.LENGTH_SHORT).show();
			}
		});

		

		
	}

	private void paint(List<UrlItem> mList){
		// Dots 1 to 3 always stay visible; dot 4 is hidden for three or fewer images and dot 5 for
		// four or fewer.
		IMAGE_COUNT = mList.size();	 	
        if(IMAGE_COUNT <= 3){
			mDouZi4.setVisibility(View.GONE);
			mDouZi5.setVisibility(View.GONE);
        }else if(IMAGE_COUNT == 4){
			mDouZi5.setVisibility(View.GONE);
        }
		
		// 在viewpager中加入图片    图片的顺序(n, 1, 2, 3... ...n, 1)
		fragmentsList.clear();
		// Page 0 is a copy of the last image, so swiping backwards from the first image shows the
		// last one; with three images the pages are [3, 1, 2, 3, 1].
		HomeImageFragment ifm = new HomeImageFragment();
		Bundle bn = new Bundle();
		bn.putString("imgUrl", mList.get(mList.size()-1).img);
		bn.putString("intentUrl", mList.get(mList.size()-1).url);
		bn.putString("flag", mList.get(mList.size()-1).flag);
		ifm.setArguments(bn);
		fragmentsList.add(ifm);
		for(UrlItem uitem:mList){
			HomeImageFragment ifm1 = new HomeImageFragment();
			Bundle bn1 = new Bundle();
			bn1.putString("imgUrl", uitem.img);
			bn1.putString("intentUrl", uitem.url);
			bn1.putString("flag", uitem.flag);
			ifm1.setArguments(bn1);
			fragmentsList.add(ifm1);
		  }
		// 加入第一张图片，解决滑动第一张图片时，出现滑动效果。
		HomeImageFragment ifm2 = new HomeImageFragment();
		Bundle bn2 = new Bundle();
		bn2.putString("imgUrl", mList.get(0).img);
		bn2.putString("intentUrl", mList.get(0).url);
		bn2.putString("flag", mList.get(0).flag);
		ifm2.setArguments(bn2);
		fragmentsList.add(ifm2);
		

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		        // State 0 is the idle state; jumping only after the scroll settles, without
		        // animation, makes the copy page look like the real one. With three images,
		        // stopping on page 4 jumps to page 1 and stopping on page 0 jumps to page 3.
		        switch (arg0) {
		        case 0:   // 滑动停止时，从首尾的副本页跳回对应的真实页
		            if (viewPager.getCurrentItem() == IMAGE_COUNT + 1) {
		            	viewPager.setCurrentItem(1, false);
		            } else if (viewPager.getCurrentItem() == 0) {
		            	viewPager.setCurrentItem(IMAGE_COUNT,false);
		            }
		             
		             
		            break;
		         
		        }
		    }

		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    }

		    @Override
		    public void onPageSelected(int arg0) {
		        // Updating currentItem here means both timer ticks and the user's swipes are
		        // counted from the same position.
		        currentItem = arg0;
		        // The three branches follow the page layouts for three, four and five images; the
		        // edge copies select the dot of the image they duplicate, e.g. with four images
		        // page 0 checks dot 4 and page 5 checks dot 1.
		        if (IMAGE_COUNT <= 3) {
		        	switch (arg0) {
		            case 0:
		            	radioGroup.check(R.id.dou_zi_3);
		                break;
		            case 1:
		                radioGroup.check(R.id.dou_zi_1);
		                break;
		            case 2:
		            	radioGroup.check(R.id.dou_zi_2);
		                break;
		            case 3:
		            	radioGroup.check(R.id.dou_zi_3);
		                break;
		            case 4:
		            	radioGroup.check(R.id.dou_zi_1);
		                break;
		            }
				} else if (IMAGE_COUNT == 4) {
					switch (arg0) {
					case 0:
						radioGroup.check(R.id.dou_zi_4);
						break;
					case 1:
						radioGroup.check(R.id.dou_zi_1);
						break;
					case 2:
						radioGroup.check(R.id.dou_zi_2);
						break;
					case 3:
						radioGroup.check(R.id.dou_zi_3);
						break;
					case 4:
						radioGroup.check(R.id.dou_zi_4);
						break;
					case 5:
						radioGroup.check(R.id.dou_zi_1);
						break;
					}
				} else {
					switch (arg0) {
		            case 0:
		            	radioGroup.check(R.id.dou_zi_5);
		                break;
		            case 1:
		                radioGroup.check(R.id.dou_zi_1);
		                break;
		            case 2:
		            	radioGroup.check(R.id.dou_zi_2);
		                break;
		            case 3:
		            	radioGroup.check(R.id.dou_zi_3);
		                break;
		            case 4:
		            	radioGroup.check(R.id.dou_zi_4);
		                break;
		            case 5:
		            	radioGroup.check(R.id.dou_zi_5);
		                break;
		            case 6:
		            	radioGroup.check(R.id.dou_zi_1);
		                break;
		            }
					
		        }
		    }
		});
		// The child fragment manager is used because the image pages are fragments nested inside
		// this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// Starting on page 1 shows the first real image rather than its leading copy.
		viewPager.setCurrentItem(currentItem);

		startPlay();
		
	}
	private void initView(View view) {
		mImgRL=(RelativeLayout) view.findViewById(R.id.img_rl);		
		mLL01 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL01);
		mLL02 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL02);
		mLL03 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL03);
		mLL04 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL04);
		mLL05 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL05);
		mLL06 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL06);
		mLL07 = (MyLinearLayout) view
				.findViewById(R.id.fragment_home_LL07);
		mLL01.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {	
				// When the stored HRMCHECK preference is exactly "0", FindWorkActivity01 is
				// opened; any other value, including a missing one, opens FindWorkActivity.
				if("0".equals(Pref.getString(getActivity(), "HRMCHECK", null))){
				Intent intent = new Intent(getActivity(),FindWorkActivity01.class);
				startActivity(intent);}else{
					Intent intent = new Intent(getActivity(),FindWorkActivity.class);
					startActivity(intent);
				}
			}
		});
		mLL02.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				// The shared intent field is reused; setClass replaces its target each time, so
				// every tile opens its own screen.
				intent.setClass(getActivity(), MyBonusActivity.class);
				startActivity(intent);				
			}
		});
		mLL03.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				intent.setClass(getActivity(), SocialSecurityAvtivity.class);
				startActivity(intent);				
			}
		});
		mLL04.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				intent.setClass(getActivity(), SocialSecurityContributionsQueryActivity.class);
				startActivity(intent);				
			}
		});
		mLL05.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				intent.setClass(getActivity(), TaxCountActivity.class);
				startActivity(intent);				
			}
		});
		mLL06.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				intent.setClass(getActivity(), SocialSecurityAlertsActivity.class);
				startActivity(intent);			
			}
		});		
		mLL07.setClickListener(new MyLinearLayout.ClickListener() {
			
			@Override
			public void onClick() {
				intent.setClass(getActivity(), CompanyRegiestActivity.class);
				startActivity(intent);			
			}
		});
		
		
		
		
       
		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        // Dot 1 matches currentItem's starting page 1.
        radioGroup.check(R.id.dou_zi_1);
	}

	// 自定义VIEWPAGER的ADAPTER
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Hands out the fragments built in paint by position, so getCount is the image count plus
		 * the two edge copies.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public HomeImageFragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

	}
	// 循环体
	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// The timer runs off the handler's thread, so it only posts an empty message and
			// leaves the page change to handleMessage.
			synchronized (viewPager) {
				handler.obtainMessage().sendToTarget();
			}
		}

	}
	// 开始轮播
	private void startPlay() {
		// First tick after 1 second, then one every TIME_INTERVAL seconds (3 by default);
		// scheduleAtFixedRate keeps that rate however long each tick takes.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,TIME_INTERVAL, TimeUnit.SECONDS);

	}

	// 视图销毁时停止轮播；视图重建时 loadImage 重新开始
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (scheduledExecutorService != null) {
			// shutdown stops the periodic task from being scheduled again.
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, so pager
	 * changes happen there rather than on the timer thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Scrolls with animation to the next page; when that is the trailing copy, the idle
			// callback in the page listener then jumps back to page 1.
			viewPager.setCurrentItem(currentItem + 1);
		}

	};
	/**
	 * fastjson fills these fields by name from the server's JSON; paint passes img as "imgUrl",
	 * url as "intentUrl" and flag as "flag" to each page.
	 */
	public static class UrlItem{
		public String url;
		public String img;
		public String flag;
	}
}
