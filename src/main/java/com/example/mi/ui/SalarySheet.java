/*
 * Shows the employee's pay periods as a list and opens the details of the one tapped. load posts
 * the stored "HRMEMPID" as stfid, and parse turns each key/value pair of the returned JSON object
 * into an Item. paint then binds those items to the ListView through ListAdapter. Tapping a row
 * hands the item's key as "perid" and its value as "date" to SalarySheetInfoActivity. Rows appear
 * only after the asynchronous reply arrives, so the list starts empty.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.renyunSD.SalarySheetInfoActivity;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/*
员工在app上打开工资单，可以选择工资单。
 */
public class SalarySheet extends Base {


    /**
     * Last unwrapped reply text, overwritten on each successful load.
     */
    String json;
    private List<Item> initListnew = new ArrayList<>();
    private ListView mLV;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load only starts the request. paint looks up the ListView itself, so rows can be drawn
        // whether or not initView has run by then.
        load();
        initView();
    }

    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        String root = "https://api.hrm-service.example/axis2/services/";
        final String url = root + "HRM_HandlePayList/getPayPeriod";

        RequestParams params = new RequestParams();
        String empid = Pref.getString(this, "HRMEMPID", null);
        params.put("stfid", empid);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                json = Parser.parse(response);
                // Each successful reply replaces the list and builds a new adapter rather than
                // calling ListAdapter.update.
                initListnew = parse(json);
                paint(initListnew);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                toast("未获取后台系统数据");
            }
        });
    }

    private void  paint(List<Item> list){
        mLV = (ListView) findViewById(R.id.only_listview_LV);
        adapter = new ListAdapter(SalarySheet.this, list);
        mLV.setAdapter(adapter);
    }

    /**
     * A body that is not a JSON object gives an empty list and therefore no rows. Rows follow
     * whatever order obj.keys() yields. For example, {"p1":"A"} gives one Item with key "p1" and
     * val "A", so the row shows "A".
     */
    private List<Item> parse(String json){
        List<Item> result = new ArrayList<>();
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
        Iterator<String> ite = obj.keys();
        while( ite.hasNext() ){
            String key = ite.next();
            String val = null;
            try {
                val = obj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                // A value that cannot be read stops the loop, but pairs read before it are still
                // returned.
                break;
            }
            result.add( new Item(key,val) );
        }
        return result;
    }

    /**
     * One pay period: key is the id sent on as "perid", and val is the text shown in the row.
     */
    private static class Item{
        public String key;
        public String val;
        public Item(String k, String v){
            key = k;
            val = v;
        }
    }

    public class ListAdapter extends BaseAdapter {
            Context mContext;
            List<Item> data;

            ListAdapter(Context context, List<Item> list) {
                mContext = context;
                data = list;
            }

            public void update(List<Item> uplist){
                this.data = uplist;
                this.notifyDataSetChanged();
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
                // Row ids are plain positions.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Item titem = (Item) getItem(position);
                ViewHolder vh = null;
                // A row is inflated only when no recycled view is offered. Its TextView is kept in
                // a ViewHolder tag so reuse skips findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.salarysheet_item, null);

                    vh = new ViewHolder();
                    vh.TxtData = (TextView) convertView.findViewById(R.id.salarysheet_item_TV);

                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                vh.TxtData.setText(titem.val);

                // The listener is set again on every bind, so a recycled row opens the item it now
                // shows, not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jump(titem);
                    }
                });
                return convertView;
            }
        }

    protected void jump(Item item){
        Intent intent = new Intent(this,SalarySheetInfoActivity.class);

        // The shown text travels as "date" and the key as "perid", the extras handed to
        // SalarySheetInfoActivity.
        String date = item.val;
        String perid = item.key;
        intent.putExtra("perid",perid);
        intent.putExtra("date",date);

        startActivity(intent);
    }

    private static class ViewHolder {
        TextView TxtData;
    }

    private void initView(){
        // mLV is assigned again by paint when data arrives.
        mLV = (ListView) findViewById(R.id.only_listview_LV);
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "工资单";
    }

    @Override
    protected int getLayout() {
        return R.layout.only_listview;
    }
}
