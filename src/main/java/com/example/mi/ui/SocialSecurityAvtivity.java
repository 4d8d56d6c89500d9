/*
 * Lets the user pick a city and lists the social security policy entries returned for it. Tapping
 * the city row opens FindWorkCityActivity with request code 702. The returned city is stored in
 * sCity, shown in the header and passed to load, which posts it with the saved company code to the
 * server. The parsed list replaces mList and goes through show, which sets section visibility and
 * hands the list to the shared adapter. Tapping a row serializes that entry to JSON and opens
 * SocialMessageActivity with it.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.PublicLoadFunction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 社保政策查询
 */
public class SocialSecurityAvtivity extends Base {


    private RelativeLayout mChooseCity;
    private TextView mCity; // 所选城市
    private TextView mChoose; // 所选城市
    private ListView mListView;
    private LinearLayout mShow;
    private View mCutLine;
    private View mCutLine2;
    /**
     * Starts empty, so show hides the result sections until a city has come back from the picker.
     */
    private String sCity = "";
    /**
     * Caches a row's two text views in the row's tag, so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView TxtName;
        TextView TxtNote;
    }

    /**
     * fastjson fills these public fields from the server array by matching JSON keys to field
     * names, and jump serializes the whole object again.
     */
    public static class SocialItem{

        public String name;
        public String note;
        public String id;

    }

    /**
     * Starts as an empty list so the adapter reports a count of zero before any load. load later
     * replaces the reference rather than adding to it.
     */
    private List<SocialItem> mList = new ArrayList<SocialItem>();

    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicLoadFunction.RecordAction(SocialSecurityAvtivity.this, "2");
        initView();

    }

    private void initView(){
        mChooseCity = (RelativeLayout) findViewById(R.id.choose_city);
        mCity = (TextView) findViewById(R.id.city);
        mChoose = (TextView) findViewById(R.id.tv1); // 已选择城市标题
        mShow = (LinearLayout) findViewById(R.id.show); // 显示
        mListView = (ListView) findViewById(R.id.list); // ListView
        mCutLine = findViewById(R.id.cut_line);
        mCutLine2 = findViewById(R.id.cut_line2);
        adapter = new MyAdapter(SocialSecurityAvtivity.this, mList); // 适配器
        mListView.setAdapter(adapter);

        // 选择城市按钮点击事件
        mChooseCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocialSecurityAvtivity.this, FindWorkCityActivity.class);
                startActivityForResult(intent, 702);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 702:
                // Only a non-null result Intent is handled. resultCode is not checked, so any
                // returned data carrying a "str1" extra triggers a reload.
                if (data != null) {
                    sCity = data.getExtras().getString("str1");
                    mCity.setText(sCity);
                    mChoose.setText("所选城市");
                    load(sCity);
                }
                break;
        }
    }

    /**
     * 加载数据
     */
    private void load(String city) {

        AsyncHttpClient client = new AsyncHttpClient();

        // The base URL and company code both come from preferences stored under "ROOT" and "COMP".
        // This request appends Const.MBQ_SB to the root.
        String root = Pref.getString(SocialSecurityAvtivity.this, "ROOT", null);

        String url = root + Const.MBQ_SB;

        RequestParams params = new RequestParams();
        String comp = Pref.getString(SocialSecurityAvtivity.this, "COMP", null);
        params.put("compCode", comp);
        params.put("city", city);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String string) {

                // Parser.parse turns the raw body into the JSON array text that fastjson maps to
                // SocialItem objects.
                String json = Parser.parse(string);
                mList = JSON.parseArray(json, SocialItem.class);
                show(mList);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                toast("未获取APP数据");
            }

        });

    }

    /**
     * 显示
     */
    private void show(List<SocialItem> mList){

        // The parameter shadows the field. With a city chosen, the header, first divider and list
        // are shown, and the second divider depends on the result size. For example, three entries
        // show it, while zero hide it and leave the empty list visible.
        if (sCity.length() > 0){
            mShow.setVisibility(View.VISIBLE); // 显示
            mCutLine.setVisibility(View.VISIBLE); // 显示分割线
            if (mList.size()>0){
                mCutLine2.setVisibility(View.VISIBLE);
            }else{
                mCutLine2.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.VISIBLE);
        }else{
            mShow.setVisibility(View.GONE); // 隐藏
            mCutLine.setVisibility(View.GONE); // 隐藏分割线
            mCutLine2.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }

        // Runs in both branches, so the adapter always gets the newest list even when the sections
        // are hidden.
        adapter.update(mList);

    }

    /**
     * ListView 点击事件
     */
    private void jump(SocialItem mItem){
        Intent intent = new Intent(this, SocialMessageActivity.class);
        String json = JSON.toJSONString(mItem);
        intent.putExtra("json", json);
        startActivity(intent);
    }

    /**
     * An inner class, so getView can call the activity's jump. It reads whichever list update last
     * set.
     */
    public class MyAdapter extends BaseAdapter {

        List<SocialItem> data;
        Context mContext;

        MyAdapter(Context context, List<SocialItem> list) {
            mContext = context;
            data = list;
        }

        /**
         * Swaps in the new list reference without copying it, then tells the ListView to rebuild
         * its rows.
         */
        public void update(List<SocialItem> uplist){
            data = uplist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; SocialItem.id is not used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            final SocialItem mItem = (SocialItem) getItem(position);

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder is stored in the tag. Otherwise the holder from the tag is reused.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.social_security_item, null);
                vh.TxtName = (TextView) convertView.findViewById(R.id.name);
                vh.TxtNote = (TextView) convertView.findViewById(R.id.note);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.TxtName.setText(mItem.name);
            vh.TxtNote.setText(mItem.note);

            // The listener is replaced on every bind, so a recycled row opens the entry now at its
            // position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump(mItem);
                }
            });

            return convertView;
        }
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "社保政策查询";
    }

    @Override
    protected int getLayout() {
        return R.layout.social_security_activity;
    }




}
