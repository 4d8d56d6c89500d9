/*
 * Builds the work-tab screen: a grid of feature tiles that each open another activity, a title bar
 * holding the bound company's name, and a bar that opens a menu to reset the binding password or
 * unbind from the company. onCreateView reads screen width and preferences, then initData fills
 * ItemList and attaches MyAdapter, whose getView sizes each tile to a third of the screen width.
 * When the approval tile (position 4) is drawn, its view is kept in approverItemView and
 * ApproverCount asks the server for pending counts to show or hide a badge. onActivityResult
 * updates the same badge after the approval screen returns. Unbinding runs two requests, one after
 * the other: WorkDelete's request and then unbind, after which preferences are reset and
 * BreadQActivity is restarted.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Checkin;
import com.example.breadQ.Notice;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.entity.item;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Fragment_Work extends Fragment {
	/**
	 * Tile models rebuilt by initData; MyAdapter holds this same list, so clearing it also empties
	 * the adapter's data.
	 */
	private ArrayList<item> ItemList=new ArrayList<item>();
	
	GridView  mGridView;
	/**
	 * Drawable ids paired by index with mTitles; the titles array must not have more entries than
	 * this array, or initData throws an index error.
	 */
	private  int[] mIds;
	private  String[] mTitles;
	/**
	 * Same value as Activity.RESULT_OK, so onActivityResult only reacts to screens that finished
	 * with success.
	 */
	private static final int RESULT_OK = -1;
	private TextView titleView;
	ImageView badgeImage;
	private LinearLayout mImgBind;
	/**
	 * Shared between DialogBox and WorkDelete so a successful unbind can also close the menu
	 * dialog.
	 */
	Dialog dialog1 ;
	
	/**
	 * Every tile's flag is set to this value in initData, and getView compares against it, so
	 * while it stays unchanged every tile uses the work_gv_item layout.
	 */
	public static int GridView = 0;
	ViewGroup.LayoutParams para;
	int screenWidth; //用来存储屏幕宽度
	/**
	 * Set by getView when position 4 is drawn; onActivityResult reads it, so it is only usable
	 * once the grid has been laid out.
	 */
	View approverItemView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The width in pixels is kept for MyAdapter to size tiles as square thirds of the screen.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		View view1 = inflater.inflate(R.layout.work, null);
		titleView = (TextView)view1.findViewById(R.id.title_id);
		mGridView = (GridView)view1.findViewById(R.id.work_GV);
		
		

         String compName = Pref.getString(getActivity(), "HRMCOMPNAME", null);
         // A missing or empty company name falls back to the default title.
         if(compName == null || compName.equals("")){
        	 titleView.setText("工作台");	
         }else{
        	 titleView.setText(compName);
         }
         mImgBind=(LinearLayout)view1.findViewById(R.id.work_LL_bar);
        mImgBind.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
						DialogBox();
			}
		});
        // Must run after mGridView is found, because initData attaches the adapter and click
        // listener to it.
        initData();
        
		return view1;
	
   }

      /**
       * Shows the bar menu; the third option and taps on the background only close it.
       */
      private void DialogBox(){
		View  view = View.inflate(getActivity(),R.layout.contacts_friends_dialog, null);
		RelativeLayout RL=(RelativeLayout)view.findViewById(R.id.RelativeLayout1);
		TextView resetPass = (TextView)view.findViewById(R.id.friend_dialog02);
		resetPass.setText("重置绑定密码");
		TextView unBind = (TextView)view.findViewById(R.id.friend_dialog01);
		unBind.setText("解绑");	
		TextView cafriend = (TextView)view.findViewById(R.id.friend_dialog03);
		// Stored in the field instead of a local so WorkDelete's success callback can dismiss it
		// too.
		dialog1 = new Dialog(getActivity(),R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();
		RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
				
			}
		});
		resetPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 重置绑定密码
				Intent intent=new Intent();
				intent.setClass(getActivity(), ResetBindPwdActivity01.class);
				startActivity(intent);
				dialog1.dismiss();
			}
		});
		unBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				dialog1.dismiss();
				// The menu is closed first, then a confirmation dialog is shown; nothing is sent
				// until the user confirms there.
				WorkDelete();
			}
		});
		cafriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
				
			}
		});

	}
      
 /**
  * Asks for confirmation and, on yes, posts the company code, employee id and HRM company id from
  * preferences to ROOT plus UNBIND_STFAPP.
  */
 private void  WorkDelete(){
	   	 View  view2 = View.inflate(getActivity(), R.layout.work_delete_dialog, null);
	   	 TextView tx=(TextView)view2.findViewById(R.id.work_delete_tx);
	   	 tx.setText("确定要解除绑定的公司？");
		Button deBtu1 = (Button)view2.findViewById(R.id.work_delete_no);
		Button deBtu2 = (Button)view2.findViewById(R.id.work_delete_yes);
		final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
		dialog.setContentView(view2);
		dialog.show();
		deBtu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
			}
		});
		deBtu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AsyncHttpClient client = new AsyncHttpClient();
				String root = Pref.getString(getActivity(), "ROOT", null);
				String url = root + Const.UNBIND_STFAPP;
				RequestParams params = new RequestParams();
				String comp = Pref.getString(getActivity(),"COMP", null);
				String empid = Pref.getString(getActivity(), "HRMEMPID",null);
                String compid=Pref.getString(getActivity(), "HRMCOMP", null);
				params.put("compCode",comp);
				params.put("empid", empid);
				params.put("hrmcompid",compid);
				// The callback runs after the request completes; a response is treated as success
				// only when its parsed result field is exactly "1".
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override	
					public void onSuccess(String response) {
						String r = Parser.parse(response);
						Response res = JSON.parseObject(r, Response.class);							
                       if("1".equals(res.result)){														
							dialog.dismiss();
							dialog1.dismiss();
							
							// Called before any preference is changed, and unbind reads HRMEMPID
							// right away, so the employee id is still present for its request.
							unbind();                                             //解绑
							
							// HRMCHECK set to "0" marks the account as not bound, and HRMCOMP is
							// cleared so later screens see no bound company.
							Pref.putString(getActivity(), "HRMCHECK", "0");   //重置状态0； 代表没绑定HRM
                            Pref.putString(getActivity(), "HRMCOMP", null);
                            Intent intent=new Intent();
 						    intent.setClass(getActivity(), BreadQActivity.class);
 						    startActivity(intent);
 						    // A fresh BreadQActivity is started and the instance it exposes
 						    // statically is finished, so only the new one remains.
 						    BreadQActivity.instance.finish();
					       
				}
}
					@Override
					public void onFailure(Throwable e, String response) {
		                   Toast.makeText(getActivity(), "未获取APP数据",Toast.LENGTH_SHORT).show();	
					}
				});
				
			}
		});
	
	}
 /**
  * Only request code 100, the approval screen, is handled; 704 from attendance query is ignored
  * here.
  */
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
                switch (requestCode) {
              
                          case 100:{
                        	// A flag extra above zero shows the badge; a missing extra defaults to
                        	// 0 and hides it. For example, flag 3 shows it and flag 0 removes it.
                        	int pos= data.getIntExtra("flag", 0);
                        	if(pos>0){
                        		badgeImage= (ImageView)approverItemView.findViewById(R.id.work_item_not_Img);       //审批提醒
         						badgeImage.setVisibility(View.VISIBLE);
                              	badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.count_number));
                    	}else{
                    		badgeImage= (ImageView)approverItemView.findViewById(R.id.work_item_not_Img);       //审批提醒
         					badgeImage.setVisibility(View.GONE);
                    	}
                                }
                        }
                }
        }           
 
 
 /**
  * Sends the stored employee id as stfid to the HRM unbind service and, when the result is "1",
  * clears HRMEMPID.
  */
 public  void unbind(){        
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.service.example/axis2/services/";
		String url = root + Const.HRM_UNBIND;
		RequestParams params = new RequestParams();            
		params.put("stfid",Pref.getString(getActivity(), "HRMEMPID", null));
		// The application context is captured so the callback's toasts and preference writes do
		// not depend on this fragment's activity, which WorkDelete finishes right after calling
		// this method.
		final Context ctx = getActivity().getApplicationContext();
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override	
			public void onSuccess(String response) {			
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				
					if (r.result.equals("1")) {
						Pref.putString(ctx, "HRMEMPID", null);
						Toast.makeText(ctx, "解绑成功",Toast.LENGTH_SHORT).show();
	
						
				}				
				}
			
				@Override
				public void onFailure(Throwable e, String response) {
					Toast.makeText(ctx, "未获取后台系统数据",Toast.LENGTH_SHORT).show();	
				}
			});
		}
    
    
	 
		/**
		 * 服务器数据结构对象
		 */
		     public static class ApproverCountItem {		
		   		/**
		   		 * Pending counts parsed by fastjson from the viewSum reply; any field missing from
		   		 * the reply stays null.
		   		 */
		   		public String  out;
		   		public String  vct;
		   		public String  ovt;
		   		public String  reb;
		     	
		}   
	 
		     /**
		      * Fetches approval counts for the logged-in approver and shows the badge inside vw,
		      * the approval tile's view, when any count is not "0".
		      */
		     public  void ApproverCount(View vw){
		    
		 		 AsyncHttpClient client = new AsyncHttpClient();
		 		 String root = "http://api.service.example/axis2/services/";
		 		 String url = root + "HRM_HandleAttVct/viewSum";
		 		 RequestParams params = new RequestParams();

		 			String stfid =  Pref.getString(getActivity(), "HRMEMPID", null);           //登录人ID
		 			params.put("approver", stfid);					
		 			       		client.post(url, params, new AsyncHttpResponseHandler() {
		 					@Override
		 					public void onSuccess(String response) {

		 				         String json = Parser.parse(response);						
		 						ApproverCountItem Item = JSON.parseObject(json, ApproverCountItem.class); 
		 						            String outCount;
		 						           String ovtCount;
		 						        String vctCount;
		 						       String rebCount;
		 						            	// Null counts become "0" so the all-zero test below
		 						            	// treats missing fields as nothing pending.
		 						            	if(Item.out==null){
		 						            		outCount="0";
		 						            	}else{
		 						            		outCount=Item.out.toString();
		 						            	}
		 						            	if(Item.ovt==null){
		 						            		ovtCount="0";
		 						            	}else{
		 						            		ovtCount=Item.ovt.toString();
		 						            	}
		 						            	if(Item.vct==null){
		 						            		vctCount="0";
		 						            	}else{
		 						            		vctCount=Item.vct.toString();
		 						            	}
		 						            	if(Item.reb==null){
		 						            		rebCount="0";
		 						            	}else{
		 						            		rebCount=Item.reb.toString();
		 						            	}
		 						            	
		 						            	badgeImage= (ImageView)vw.findViewById(R.id.work_item_not_Img );             //展示新的消息小红点
		 						            	// The badge is hidden only when all four counts are
		 						            	// exactly "0". For example, out "2" with the rest
		 						            	// null shows the badge; "00" would also count as
		 						            	// non-zero because strings are compared, not
		 						            	// numbers.
		 						            	if("0".equals(outCount)&&"0".equals(ovtCount)&&"0".equals(vctCount)&&"0".equals(rebCount)){
		 						            		badgeImage.setVisibility(View.GONE);	
		 						            	}else{
		 						            		badgeImage.setVisibility(View.VISIBLE);
		 						                  	badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.count_number));

		 						            	}
		 					                         }							
		 				@Override
		 				public void onFailure(Throwable e,String response) {
		 						// A failed request only shows a toast when the device has no
		 						// network; other failures leave the badge unchanged.
		 						if (!CheckNetworkConnectState.isNetworkConnected(getActivity())) {
		 							Toast.makeText(getActivity(), "网络未连接，请检查网络配置！", Toast.LENGTH_SHORT).show();	                   
		 					}						
		 		           }
		 			});		 		
		 							
		 	}    
		    
		   /**
		    * Pairs each title from the work_01 string array with the drawable at the same index
		    * and attaches the adapter and click handling to the grid.
		    */
		   private  void initData(){
		    	//数据初始化
		    	   ItemList.clear();
		    	   		// The last two entries are blank placeholders; getView hides the icon for
		    	   		// positions 10 and 11.
		    	   		mIds = new int[]{ R.drawable.work_01, R.drawable.work_02, R.drawable.work_03, R.drawable.work_04, 
		    	    		 R.drawable.work_05, R.drawable.work_06, R.drawable.work_07,R.drawable.work_08, R.drawable.work_09,
		    	    		 R.drawable.work_14,R.drawable.white,R.drawable.white};
			    		mTitles = this.getResources().getStringArray(R.array.work_01);
			    		for(int i=0;i<mTitles.length;i++){
			    			item item=new item();
			    			item.setTitle(mTitles[i]);
			    			item.setId(mIds[i]);		
			    			item.setFlag(GridView);			    			
			    			ItemList.add(item);			    			
			    		}
			    		MyAdapter adapter = new MyAdapter(ItemList, getActivity());
			    		mGridView.setAdapter(adapter);
			    		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								Intent intent = new Intent();
								// Dispatches on grid position, so the order of the titles array
								// and of mIds must match these cases; positions 10 and 11 open
								// nothing.
								switch(arg2){
							//打卡
								case 0:									
									intent.setClass(getActivity(),Checkin.class);
									startActivity(intent);
									break;
							//考勤查询
								case 1:
									intent.setClass(getActivity(),AttendanceQueryActivity.class);
									startActivityForResult(intent, 704);
									break;
							//报销单
								case 2:								
									intent.setClass(getActivity(),BXDActivity.class);
									startActivity(intent);
									
									break;
							//单据申请
								case 3:								
								
									intent.setClass(getActivity(),DanJuShenQingActivity.class);
									startActivity(intent);
									break;
							//审批
								case 4:							
									intent.setClass(getActivity(),DanJuApproveActivity.class);
									// Started for a result so onActivityResult can refresh the
									// approval badge with request code 100.
									startActivityForResult(intent, 100);
									break;
									
							//电话簿
								case 5:
									intent.setClass(getActivity(),CompAddressBookActivity.class);
									startActivity(intent);
									break;
							//通知
								case 6:
									intent.setClass(getActivity(),Notice.class);
									startActivity(intent);
									break;
							//个人资料
								case 7:
									intent.setClass(getActivity(), WorkPersonInfoActivity.class);
									startActivity(intent);
									break;
							//工资条查询
								case 8:
									intent.setClass(getActivity(),SalarySheet.class);
									startActivity(intent);
									break;
							//我的任务
								case 9:
									intent.setClass(getActivity(),TaskContreActivity.class);
									startActivity(intent);
									break;
									}
							}
						});
		    }

	@SuppressLint("NewApi")
	public class MyAdapter extends BaseAdapter{
		private ArrayList<item> mItemList;
		private Context mContext;
		@SuppressWarnings("unused")
		public MyAdapter(ArrayList<item> list, Context context){
			mItemList =list;
			mContext = context;
		}
		@Override
		public int getCount() {
			// A null list is treated as empty, so the grid shows no tiles instead of failing.
			return (null != mItemList)?mItemList.size():0;
		}
		@Override
		public Object getItem(int arg0) {
			return (null != mItemList)?mItemList.get(arg0):null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			item item=mItemList.get(arg0);	
    		ViewHolder holder = null;
    		// Layout, holder lookup and tile sizing happen only when a view is first created;
    		// recycled views reuse the holder stored in their tag.
    		if(arg1 == null){
    			holder = new ViewHolder();
    			if(item.getFlag()==GridView){
    			arg1 = LayoutInflater.from(mContext).inflate(R.layout.work_gv_item, null);
    			}else{
    				arg1 = LayoutInflater.from(mContext).inflate(R.layout.work_gv_item01, null);	
    			}
    			holder.tv = (TextView)arg1.findViewById(R.id.work_gv_item_txt);
    			holder.Img = (ImageView)arg1.findViewById(R.id.work_gv_item_Img);	
    			holder.LL = (LinearLayout) arg1.findViewById(R.id.work_gv_item_LL);
//    		      ViewGroup.LayoutParams 获取当前控件的布局对象
    			para = holder.LL.getLayoutParams();
    		  // Each tile is made square at a third of the screen width, for example 360 by 360
    		  // pixels on a 1080-pixel-wide screen, giving three columns that fill the width.
    		  para.width = screenWidth/3;//设置当前控件布局的宽度
    		  para.height =  screenWidth/3;//设置当前控件布局的高度
    		  holder.LL.setLayoutParams(para);//将设置好的布局参数应用到控件中
    			
    			holder.notImg = (ImageView)arg1.findViewById(R.id.work_item_not_Img);    			//审批提醒
    			
    			arg1.setTag(holder);
    		}else{
    			holder = (ViewHolder) arg1.getTag();
    		}
    		if(10==arg0||11==arg0){
    			holder.Img.setVisibility(View.GONE);
    		}
    		// Image and title are set on every call because a recycled view may have shown another
    		// tile before.
    		holder.Img.setImageResource(item.getId());
    		holder.tv.setText(item.getTitle());
    		// Each draw of the approval tile records its view and starts a new count request, so
    		// the badge is refreshed whenever the grid redraws that position.
    		if(arg0==4){
    			approverItemView=arg1;
    			ApproverCount(arg1);
    			//如果是审批单据，则查询服务器，有待审批的单据就展示小红点
    		}
		return arg1;
		}

	}
	/**
	 * Holds the views looked up once per inflated tile so getView avoids repeated findViewById
	 * calls.
	 */
	private static class ViewHolder{
    	public TextView tv;
    	public ImageView Img;
    	public ImageView notImg;
    	public LinearLayout LL;	
    }
	
}
