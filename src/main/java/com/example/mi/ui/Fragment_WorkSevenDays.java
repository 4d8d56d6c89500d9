/*
 * Shows a three-cell work grid and a menu for unbinding the company the user is bound to.
 * onCreateView reads the screen width for square cells, titles the header from the HRMCOMPNAME
 * preference and wires the header bar to DialogBox. initData fills the grid and sends taps to
 * other screens. Unbinding runs in order: DialogBox, then the WorkDelete confirmation, then two
 * POST requests, the company unbind and, on success, unbind() followed by preference resets and an
 * activity restart. getView stores the view at position 2 in thirdItemView so that
 * onActivityResult can later show or hide that cell's badge image.
 */
package com.example.mi.ui;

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
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.entity.item;
import com.example.renyunSD.CalendarActivity;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Fragment_WorkSevenDays extends Fragment{	
	//网格中第三项的视图
	View thirdItemView;
	/**
	 * Flag given to every item built by initData. getView compares an item's flag with it to
	 * choose work_gv_item over work_gv_item01. Being static, it is shared by every instance of
	 * this fragment.
	 */
	public static int GridView = 0;
	Dialog dialog1;
	ImageView iv;
	private LinearLayout mImgBind;
	private TextView tv;
	GridView mGridView;
	/**
	 * Equals Activity.RESULT_OK (-1), so onActivityResult matches the code a started activity
	 * passes to setResult.
	 */
	private final static int RESULT_OK = -1;//是全局的常量，表示返回结果正确
	//数据源
    private ArrayList<item> ItemList=new ArrayList<item>();
    private String[] mTitles;//网格列表的名称
    private int[] mIds;//网格列表中的图片id
    ViewGroup.LayoutParams para;
    //当前屏幕的宽度
    int screenWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//获得屏幕的高和宽
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept for getView, which makes each cell a square one third of this width; for example,
        // 1080 px gives 360 x 360 px cells.
        screenWidth = dm.widthPixels;
		View view = inflater.inflate(R.layout.sevendays_work, null);
		tv = (TextView)view.findViewById(R.id.sevenDays_title_id);
		mGridView = (GridView)view.findViewById(R.id.sevenDays_work_GV);
		
		String compName = Pref.getString(getActivity(), "HRMCOMPNAME", null);
		// A missing or empty company name falls back to a fixed default title.
		if(compName == null || "".equals(compName)){
			tv.setText("工作台");
		}else{
			tv.setText(compName);
		}
		mImgBind = (LinearLayout)view.findViewById(R.id.sevenDays_work_LL_bar);
		mImgBind.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				DialogBox();
			}
		});
		// Must run after mGridView has been found, because initData sets its adapter and click
		// listener.
		initData();
		return view;
	}
	
	/**
	 * Builds the options dialog on a shared layout and relabels its first two rows as
	 * reset-password and unbind. dialog1 is a field rather than a local so the request callback in
	 * WorkDelete can dismiss it too.
	 */
	private void DialogBox() {		
		View view2 = View.inflate(getActivity(), R.layout.contacts_friends_dialog, null);
		RelativeLayout RL=(RelativeLayout)view2.findViewById(R.id.RelativeLayout1);
		TextView resetPass = (TextView)view2.findViewById(R.id.friend_dialog02);
		resetPass.setText("重置绑定密码");
		TextView unBind = (TextView)view2.findViewById(R.id.friend_dialog01);
		unBind.setText("解绑");
		TextView cafriend = (TextView)view2.findViewById(R.id.friend_dialog03);
		
		dialog1=new Dialog(getActivity(),R.style.friend_dialog);
		dialog1.setContentView(view2);
		dialog1.show();

		
		// Tapping the root layout closes the dialog, as does the third row; only the first two
		// rows lead anywhere.
		RL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog1.dismiss();				
			}
		});
		resetPass.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ResetBindPwdActivitySD01.class);
				startActivity(intent);
				dialog1.dismiss();
			}
		});
		
		unBind.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The options dialog closes before the confirmation dialog opens, so only one
				// dialog is on screen at a time.
				dialog1.dismiss();
				WorkDelete();
			}
		});
		
		cafriend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog1.dismiss();			
			}
		});		
	}
	
	/**
	 * Asks for confirmation before unbinding. The no button only closes the dialog, while the yes
	 * button posts the company unbind request.
	 */
	private void WorkDelete() {
		View view2 = View.inflate(getActivity(), R.layout.work_delete_dialog, null);
		
		TextView tx = (TextView)view2.findViewById(R.id.work_delete_tx);
		tx.setText("确定要解除绑定的公司？");
		Button deBtu1 = (Button)view2.findViewById(R.id.work_delete_no);
		Button deBtu2 = (Button)view2.findViewById(R.id.work_delete_yes);
		
		final Dialog dialog=new Dialog(getActivity(),R.style.dialog);
		dialog.setContentView(view2);
		dialog.show();
		deBtu1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		deBtu2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AsyncHttpClient client = new AsyncHttpClient();
				String ROOT = Pref.getString(getActivity(), "ROOT", null);
				String url = ROOT+Const.UNBIND_STFAPP;
				RequestParams params = new RequestParams();
				String comp = Pref.getString(getActivity(), "COMP", null);
				String empid = Pref.getString(getActivity(), "HRMEMPID", null);
				String hrmcompid = Pref.getString(getActivity(), "HRMCOMP", null);
				
				// compCode, empid and hrmcompid are read from the COMP, HRMEMPID and HRMCOMP
				// preferences at the moment of the click.
				params.put("compCode", comp);
				params.put("empid", empid);
				params.put("hrmcompid", hrmcompid);
				client.post(url, params, new AsyncHttpResponseHandler(){
	

					@Override
					public void onSuccess(String arg0) {
						// The reply goes through Parser.parse before fastjson maps it to Response.
						// Only a result of "1" counts as success; any other value leaves the
						// dialogs open and the stored state unchanged.
						String json = Parser.parse(arg0);
						Response response = JSON.parseObject(json, Response.class);
						if(response.result.equals("1")){
							dialog.dismiss();
							dialog1.dismiss();
							// unbind() reads HRMEMPID synchronously when called, so it must run
							// here, before anything clears that id. Its own success handler clears
							// the id later.
							unbind();
							// HRMCHECK is set to "0" and HRMCOMP to null before the screen
							// restarts, so the new screen reads the reset binding values.
							Pref.putString(getActivity(), "HRMCHECK", "0");
							Pref.putString(getActivity(), "HRMCOMP", null);
							Intent intent = new Intent();
							intent.setClass(getActivity(), BreadQActivity.class);
							startActivity(intent);
							// Starting a new instance and then finishing the one held in the
							// static instance field replaces the old screen, and the new one is
							// built from the reset preferences.
							BreadQActivity.instance.finish();
						}

					}					
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
					}				
				});				
			}
		});		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode , Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; any other result code leaves the badge as it was.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 100:
				// A positive flag shows the badge image on the third grid cell. Zero, a negative
				// value or a missing extra (read as 0) hides it. The cell comes from the view
				// getView recorded for position 2.
				int out_v = data.getIntExtra("flag", 0);
				if(out_v > 0){
					iv = (ImageView)thirdItemView.findViewById(R.id.work_item_not_Img);
					iv.setVisibility(View.VISIBLE);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.count_number));
				}else{
					iv = (ImageView)thirdItemView.findViewById(R.id.work_item_not_Img);
					iv.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Second unbind request, keyed by the staff id alone and sent to a fixed service base instead
	 * of the ROOT preference.
	 */
	public void unbind(){
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = "http://api.service.example/axis2/services/";
		String url = ROOT+Const.SD_UNBIND;
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("stfid", stfid);
		// The application context is captured now because the caller finishes the hosting activity
		// right after this call. The callbacks use it for preferences and toasts instead of
		// getActivity().
		final Context ctx = getActivity().getApplicationContext();
		
		client.post(url, params, new AsyncHttpResponseHandler(){
			

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Response response = JSON.parseObject(json, Response.class);
				if(response.result.equals("1")){
					// HRMEMPID is cleared only on a result of "1"; any other result keeps the
					// stored id.
					Pref.putString(ctx, "HRMEMPID", null);
					Toast.makeText(ctx, "解绑成功", Toast.LENGTH_SHORT).show();
				}
			}		
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(ctx, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}
	
	private void initData() {
    	// Cleared first so that rebuilding the view does not append a second copy of the items to
    	// the list this fragment keeps.
    	ItemList.clear();
		// Icons pair with titles by index, so the work_sevenDays string array must have no more
		// than three entries, or mIds[i] throws.
		mIds = new int[]{R.drawable.work_02, R.drawable.work_08, R.drawable.work_09};
		mTitles = getResources().getStringArray(R.array.work_sevenDays);
		for (int i = 0; i < mTitles.length; i++) {
        	item item = new item();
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
					int position, long arg3) {
				Intent intent = new Intent();
				// Positions follow the title order. Position 0 opens the calendar for a result
				// with request code 704; positions 1 and 2 open screens without expecting a
				// result.
				switch (position) {
				case 0:
					intent.setClass(getActivity(), CalendarActivity.class);
					startActivityForResult(intent, 704);
					break;
				case 1:
					intent.setClass(getActivity(), com.example.renyunSD.WorkPersonInfoActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(getActivity(), com.example.renyunSD.SalarySheet.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	 //自定义的适配器
	public class MyAdapter extends BaseAdapter {
    	private ArrayList<item> mItemList;
    	private Context mContext;
    	
    	//带参数的构造函数
    	public MyAdapter(ArrayList<item> ItemList, Context mContext){
    		this.mItemList = ItemList;
    		this.mContext = mContext;
    	}
    	
        @Override
        public int getCount() {
        	// A null list gives an empty grid instead of an exception.
        	return (mItemList != null) ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
        	return (mItemList != null) ? mItemList.get(position)	: null;
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	item item = mItemList.get(position);
        	// A cell is inflated only when no recycled view is offered. The holder caches the
        	// child views so rebinding can skip findViewById.
        	if(convertView == null){
        		holder = new ViewHolder();
        		if(item.getFlag() == GridView){
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.work_gv_item, null);
        		}else{
        			convertView = LayoutInflater.from(mContext).inflate(R.layout.work_gv_item01, null);
        		}
        		holder.tv = (TextView)convertView.findViewById(R.id.work_gv_item_txt);
    			holder.Img = (ImageView)convertView.findViewById(R.id.work_gv_item_Img);
    			holder.LL = (LinearLayout)convertView.findViewById(R.id.work_gv_item_LL);
				// para is a shared field reused for each new cell; each cell's container is
				// resized to a square with sides of screenWidth/3.
				para = holder.LL.getLayoutParams();
				para.width = screenWidth/3;
				para.height = screenWidth/3;
				holder.LL.setLayoutParams(para);
    			holder.notImg = (ImageView)convertView.findViewById(R.id.work_item_not_Img);
        		convertView.setTag(holder);
        	}else{
        		holder = (ViewHolder)convertView.getTag();
        	}
        	holder.Img.setImageResource(item.getId());
        	holder.tv.setText(item.getTitle());
        	
        	// Each time position 2 is bound, its current view is stored in thirdItemView, so
        	// onActivityResult reaches the badge of the view now showing that cell.
        	if(position == 2){
        		thirdItemView = convertView;
        	}
        	
			return convertView;
        }
        
        private class ViewHolder{
        	TextView tv;
        	ImageView Img,notImg;
        	LinearLayout LL;
        } 
    }
	public static class ApproverCountItem {
	    public String vct;
	    public String out;
	    public String ovt;
	}
}
