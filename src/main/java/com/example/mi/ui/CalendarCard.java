/*
 * Shows one month of attendance as a seven-column grid and colours each day from a server reply.
 * onCreateView first calls paint() to build the grid cells and the adapter, then calls query(),
 * whose success callback passes the parsed day list to paint(list). paint(list) recolours the
 * cells that paint() built and refreshes the adapter. The page's month comes from its position
 * relative to AttendanceQueryActivity.mAmongPager, while the server query and the click-through
 * use the date, year and month fields.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.CalDetail;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each page is one month; isThisMonth and isBefore choose how far server data is painted onto
 * myList.
 */
@SuppressWarnings("deprecation")
public class CalendarCard extends Fragment {
	
	private int year, month, position;

	public int date;
	private GridView mGridView;

	private int mBreakDayColor = 0xFFF3F3F3;

	MyAdapter adapter;

	int dayOfWeek;
	int size;
	int sizeOfPrevMonth;

	/**
	 * Holds the last parsed server list; myList holds the grid cells, and both paint methods and
	 * the adapter share it.
	 */
	private ArrayList<Day> dayList = new ArrayList<Day>();
	ArrayList<Day> myList = new ArrayList<Day>();

	private boolean isThisMonth = false;
	private boolean isBefore = false;

	/**
	 * Day of month on the device clock, set by paint(); it limits the colouring and places the
	 * highlight on the current-month page.
	 */
	private int today = 0;

	ViewGroup.LayoutParams tv1_para;
	ViewGroup.LayoutParams tv2_para;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	

	/**
	 * The system rebuilds a restored page with this; onCreate takes its month and position back
	 * from the state that onSaveInstanceState kept.
	 */
	public CalendarCard() {
	}

	//日历Card
	public CalendarCard(int _date, int _position) {
		date = _date;
		// Splits a yyyyMM number, so 201603 gives year 2016 and month 3.
		year = _date / 100;
		month = _date % 100;
		position = _position;
	}
	public CalendarCard(int _year, int _month, int _position) {
		this.year = _year;
		this.month = _month;
		position = _position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Reads back the array that onSaveInstanceState writes, in the same order: date, year,
			// month, position.
			int[] card = savedInstanceState.getIntArray("card");
			date = card[0];
			year = card[1];
			month = card[2];
			position = card[3];
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray("card", new int[] { date, year, month, position });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = LinearLayout.inflate(getActivity(),
				R.layout.fragment_calendar, null);
		mGridView = (GridView) view.findViewById(R.id.gv);
		// Both flags must be set before paint(), and paint() must run before query(), because the
		// response callback indexes myList and uses adapter.
		isThisMonth = (position == AttendanceQueryActivity.mAmongPager);
		isBefore = (position < AttendanceQueryActivity.mAmongPager);
		paint();
		query(String.valueOf(date));
		return view;
	}
	
	public int getDate(){
		return date;
	}
	public void setDate(int date){
		this.date = date;
	}
	
	private void query(String date)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = "https://api.service.example/axis2/services/";
        String url = root + Const.HRM_VIEWCANB;
        RequestParams params = new RequestParams();
        String comp = Pref.getString(getActivity(), "COMP", null);
        String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
        params.put("compCode", comp);
        params.put("stfid", stfid);
        params.put("date", date);
        // Cancels requests tied to the same activity before posting, but since this client is new
        // each time, the cancel may not reach other pages' clients.
        client.cancelRequests(getActivity(), true);
        client.post(getActivity(), url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
               content = Parser.parse(content);
               Res r = JSON.parseObject(content, Res.class);
               // The reply's calendar field is itself a JSON array string, so it is parsed a
               // second time into Day objects.
               dayList = (ArrayList<Day>) JSON.parseArray(r.calendar, Day.class);
               paint(dayList);
             
            }
            
            @Override
            public void onFailure(Throwable error, String content)
            {
              // Skips the toast when the fragment is no longer attached.
              if (getActivity() == null) return;
              toast("\u672a\u83b7\u53d6\u540e\u53f0\u7cfb\u7edf\u6570\u636e");
            }
        });
    }
	
	private void paint(ArrayList<Day> list){
		// Returns on a null or empty list, leaving the plain grid.
		if(null==list||list.size()<=0) return;
		int day;
		// For an earlier month, every returned day gets a colour, an exe value, a type and its
		// type label.
		if(isBefore)
		{
			for(Day d:list){
				// Days whose name matches either of the two fixed strings get the break colour;
				// the rest are coloured by exe.
				if(!"\u661f\u671f\u516d".equals(d.day)&&!"\u661f\u671f\u65e5".equals(d.day)){
					day = date2day(d.date);
					// The grid has dayOfWeek - 1 leading cells, so day d is at index dayOfWeek - 2
					// + d; a month starting on Wednesday (3) puts day 1 at index 2.
					myList.get(dayOfWeek - 2 + day).setColor(genColor(d.type,d.exe));
				}
				else{
					myList.get(dayOfWeek - 2 + date2day(d.date)).setColor(mBreakDayColor);
				}
				myList.get(dayOfWeek - 2 + date2day(d.date)).setExe(d.exe);
				myList.get(dayOfWeek - 2 + date2day(d.date)).setType(d.type);
				myList.get(dayOfWeek - 2 + date2day(d.date)).setNeedTypeText(true);
			}
			adapter.update(myList);
		}else{
			if(isThisMonth)
			{
				for(Day d:list){
					day = date2day(d.date);
					// Only days before today are coloured; today and later stay white but still
					// carry exe, type and the label. Months after this one are not painted.
					if(day<today){
						if(!"\u661f\u671f\u516d".equals(d.day)&&!"\u661f\u671f\u65e5".equals(d.day)){
							myList.get(dayOfWeek - 2 + date2day(d.date)).setColor(genColor(d.type,d.exe));
						}
						else{
							myList.get(dayOfWeek - 2 + date2day(d.date)).setColor(mBreakDayColor);
						}
						myList.get(dayOfWeek - 2 + date2day(d.date)).setExe(d.exe);
						myList.get(dayOfWeek - 2 + date2day(d.date)).setType(d.type);
					}else{
						myList.get(dayOfWeek - 2 + date2day(d.date)).setColor(mWhiter);
						myList.get(dayOfWeek - 2 + day).setExe(d.exe);
						myList.get(dayOfWeek - 2 + day).setType(d.type);
					}
					myList.get(dayOfWeek - 2 + day).setNeedTypeText(true);
				}
				adapter.update(myList);
			}
		}
		
	}

	private void paint() {
		Calendar cld1 = Calendar.getInstance();
		
		today=cld1.get(Calendar.DAY_OF_MONTH);
		// Moving to day 1 before adding months stops a day such as the 31st from rolling past a
		// shorter target month.
		cld1.set(Calendar.DAY_OF_MONTH, 1);
	
		//往前后月
		cld1.add(Calendar.MONTH, position
				- AttendanceQueryActivity.mAmongPager);
		dayOfWeek = getDayOfWeek(cld1);
		//某月天数
		cld1.add(Calendar.MONTH, +1);
		// The first of the next month minus one day gives the last day, and so the month's length.
		cld1.add(Calendar.DAY_OF_MONTH, -1);
		size = cld1.get(Calendar.DAY_OF_MONTH);
		
		//前月天数
		cld1.set(Calendar.DAY_OF_MONTH, 1);
		// Back to day 1 and one day earlier gives the last day of the previous month, used to
		// number the leading cells.
		cld1.add(Calendar.DAY_OF_MONTH, -1);
		sizeOfPrevMonth = cld1.get(Calendar.DAY_OF_MONTH);

		Day day;
		for (int i = 1; i < dayOfWeek; i++) {
			day = new Day();
			// With a 31-day previous month and dayOfWeek 3, i = 1 and 2 give 30 and 31.
			day.date = String.valueOf(sizeOfPrevMonth - dayOfWeek + i + 1);
			day.flag = -1;
			day.setColor(mOtherMonthDayColor);
			day.setThisMonthDay(false);
			myList.add(day);
		}

		for (int i = 1; i <= size; i++) {
			day = new Day();
			day.date = String.valueOf(i);
			day.flag = 0;
			day.setColor(mWhiter);
			day.setThisMonthDay(true);
			myList.add(day);
		}

		// Counts the cells in the last row and pads it to seven; 30 days starting Wednesday fill
		// 32 cells, so 3 cells of the next month are added.
		if ((size + dayOfWeek - 1) % 7 != 0) {
			for (int i = (size + dayOfWeek - 1) % 7, j = 1; i < 7; i++, j++) {
				day = new Day();
				day.date = String.valueOf(j);
				day.flag = 1;
				day.setColor(mOtherMonthDayColor);
				day.setThisMonthDay(false);
				myList.add(day);
			}
		}
		adapter = new MyAdapter(myList, getActivity());
		mGridView.setAdapter(adapter);
	}
	private void toast(String txt)
	{
		Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT).show();
	}
	

	private int date2day(String date) {
		// Removes hyphens and keeps the last two digits, so a year-month-day string ending in 07
		// gives 7.
		int day = Integer.valueOf(date.replace("-", "").trim());
		return day % 100;
	}

	private int mOtherMonthDayColor = 0xFFFFFFFF;// 其他月的天数,白色
	//非休息日颜色
	private int mNomorDayColor = 0xFFD5F4D1;// 非休息的天数
	//异常颜色
	private int mAbnormalColor = 0xFFFFD4B1;// 异常的天数
	
	private int mWhiter = 0xFFFFFFFF;// 白色

	private int mThisMonthTextColor = 0xFFA6A6A6;
	private int mOtherMonthTextColor = 0xFFE6E6E6;
	private int mWorkTextColor = 0xFFFF8400;
	private int mRestTextColor = 0xFF68B101;

	// 通过exe来确定颜色
	public int genColor(String key,String exe) {
		if("1".equals(exe.trim()))
		{
			return mAbnormalColor;
		}else {
			return mNomorDayColor;
		}
	}

	/**
	 * Monday is 1 and Sunday is 7, which is also one more than the number of leading cells in a
	 * grid that starts on Monday.
	 */
	public static int getDayOfWeek(Calendar cal) {
		int dayOfWeek = 0;
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			dayOfWeek = 1;
			break;
		case Calendar.TUESDAY:
			dayOfWeek = 2;
			break;
		case Calendar.WEDNESDAY:
			dayOfWeek = 3;
			break;
		case Calendar.THURSDAY:
			dayOfWeek = 4;
			break;
		case Calendar.FRIDAY:
			dayOfWeek = 5;
			break;
		case Calendar.SATURDAY:
			dayOfWeek = 6;
			break;
		case Calendar.SUNDAY:
			dayOfWeek = 7;
			break;
		}
		return dayOfWeek;
	}

	/**
	 * Binds the Day cells to the grid; update swaps the list and redraws.
	 */
	public class MyAdapter extends BaseAdapter {

		private ArrayList<Day> mItemList;
		private Context mContext;

		public MyAdapter(ArrayList<Day> itemList, Context context) {
			mItemList = itemList;
			mContext = context;
		}

		@Override
		public int getCount() {
			return (mItemList != null) ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mItemList != null) ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void update(ArrayList<Day> list) {
			mItemList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Day item = mItemList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.calendar_day_item, null);
				holder.background = (TextView) convertView
						.findViewById(R.id.tv1);
				holder.date = (TextView) convertView.findViewById(R.id.tv2);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				
				// Cell sizes are set only when a view is first inflated; recycled views keep them
				// through the ViewHolder tag.
				tv1_para = holder.background.getLayoutParams();
				tv1_para.width = AttendanceQueryActivity.dayWidth;
				tv1_para.height = AttendanceQueryActivity.dayWidth + HEIGHT_ADD_PX;
				holder.background.setLayoutParams(tv1_para);
				tv2_para = holder.date.getLayoutParams();
				tv2_para.width = AttendanceQueryActivity.dayWidth * 3 / 5;
				tv2_para.height = AttendanceQueryActivity.dayWidth * 3 / 5;
				holder.date.setLayoutParams(tv2_para);
				holder.date.setGravity(Gravity.CENTER);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.background.setBackgroundColor(item.color);
			
			if (item.isThisMonthDay()) {
				holder.date.setTextColor(mThisMonthTextColor);
			} else {
				holder.date.setTextColor(mOtherMonthTextColor);
			}
			// The today ring is drawn only on the current-month page, and only for a cell of this
			// month whose number equals today.
			if (!isThisMonth) {
				holder.date.setBackgroundResource(R.drawable.empty_bkg);
			} else {
				if (item.flag == 0) {
					if (today == Integer.valueOf(item.date)) {
						holder.date.setBackgroundResource(R.drawable.calendar_today_bkg);
					} else {
						holder.date.setBackgroundResource(R.drawable.empty_bkg);
					}
				} else {
					holder.date.setBackgroundResource(R.drawable.empty_bkg);
				}
			}
			
			holder.date.setText(item.date);
			
			if(item.isNeedTypeText()){
				// The type label gets the rest colour when it equals the rest label from getType,
				// and the work colour otherwise.
				if("\u4f11".equals(getType(item.type).trim()))
				holder.type.setTextColor(mRestTextColor);
				else
				holder.type.setTextColor(mWorkTextColor);
				holder.type.setText(getType(item.type));
				holder.type.setVisibility(View.VISIBLE);
			}else{
				holder.type.setVisibility(View.GONE);
			}
			//点击当天日期
			convertView.setOnClickListener(new View.OnClickListener()
			{
					
				@Override
				public void onClick(View v)
				{
					// Only cells of this month open the detail screen; month and day are
					// zero-padded, so month 3 and day 7 give year-03-07.
					if (item.flag == 0)
					{
						String mm = ""+month;
						String dd = ""+item.date;
						if(mm.length()<2)
							mm="0"+mm;
						if(dd.length()<2)
							dd="0"+dd;
						Intent intent = new Intent(getActivity(),CalDetail.class);
						intent.putExtra("date", year+"-"+mm+"-"+dd);
						startActivity(intent);
					}
				}
					
			});
			
			return convertView;
		}
	}

	/**
	 * One grid cell; paint() sets flag to -1 for previous-month cells, 0 for this month and 1 for
	 * next month.
	 */
	public static class Day {
		public String date;
		/**
		 * 1:其他月的天数;0:当月的天数
		 * **/
		public int flag;
		public int color;
		public String day;
		public String exe;
		public String type;
		public boolean isThisMonthDay = true;
		public boolean needTypeText = false;
		public void setColor(int color){
			this.color = color;
		}
		public void setType(String type){
			this.type = type;
		}
		public void setExe(String exe){
			this.exe = exe;
		}
		public boolean isThisMonthDay() {
			return isThisMonthDay;
		}
		public void setThisMonthDay(boolean isThisMonthDay) {
			this.isThisMonthDay = isThisMonthDay;
		}
		public boolean isNeedTypeText() {
			return needTypeText;
		}

		public void setNeedTypeText(boolean needTypeText) {
			this.needTypeText = needTypeText;
		}
	}

	private static class ViewHolder {
		TextView background;
		TextView date;
		TextView type;
	}
	/**
	 * Maps a type key to one of two short labels; any key but the one fixed string gives the work
	 * label.
	 */
	public String getType(String key)
	{
		String  mType="";
		if("\u4f11\u606f".equals(key))
		{
			mType="\u4f11";
		}else{
			mType="\u73ed";
		}
		return mType;
	}
	
	
	//As JSON
	public static class Res
    {
		public String calendar;
    	
    }
   /**
    * Added to the cell width to get each cell's background height.
    */
   public static  int HEIGHT_ADD_PX = 20;
}
