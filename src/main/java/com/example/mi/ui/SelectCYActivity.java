/*
 * Lets the user pick participants from the company address book and return them to the calling
 * screen. load posts the stored "HRMCOMP" with dptid "0", and fastjson maps the reply to
 * CompInfoItem objects. paint attaches MyBaseAdapter, which draws department headers, avatars and
 * a checkbox per row. Typing in the search field scrolls to the first name containing the text.
 * Tapping a row view toggles the person in the paired mId and mName lists and the state map. The
 * finish button joins those lists into comma-separated "id" and "name" extras, returning RESULT_OK
 * only when someone is chosen.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.org.CompInfoActivity;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择参与人
 *
 */

public class SelectCYActivity extends Base implements View.OnClickListener{

    private ListView mListView;
    private Button mBtn;
    private EditText mET;
    private ImageView mImg;
    private LinearLayout mLL;
    /**
     * Address book entries in the order the server sent them. It stays null until the first
     * successful load, which the search watcher checks for.
     */
    private List<CompInfoItem> list;
    private MyBaseAdapter adapter;
    /**
     * Keys are row positions. getView reads this map to restore each checkbox, because recycled
     * row views would otherwise keep an earlier row's tick.
     */
    HashMap<Integer,Boolean> state = new HashMap<>();//记录已选择
    /**
     * mId and mName are parallel: index i in each refers to the same selected person, in the order
     * they were tapped.
     */
    private ArrayList<String> mId = new ArrayList<String>();
    private ArrayList<String> mName = new ArrayList<String>();
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first so the search field, footer and list exist before load's callback
        // paints rows.
        initView();
        load();
    }

    private void initView(){

        mBtn = (Button) findViewById(R.id.finish_btn);
        mBtn.setVisibility(View.VISIBLE);
        mBtn.setOnClickListener(this);

        mET = (EditText) findViewById(R.id.comp_addressbook_ET);
        mET.addTextChangedListener(mTextwatcher);
        mImg = (ImageView) findViewById(R.id.comp_addressbook_Img);
        mImg.setOnClickListener(this);
        mLL = (LinearLayout) findViewById(R.id.comp_addressbook_LL);
        mLL.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.listview);

        // A 40-pixel blank footer follows the data rows and takes position list.size(), which
        // onItemClick ignores.
        View view = new View(this);
        AbsListView.LayoutParams parms = new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , 40 );
        view.setLayoutParams(parms);
        mListView.addFooterView(view);
    }

    TextWatcher mTextwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is visible only while the search field holds text.
            if(s.length() != 0){
                mImg.setVisibility(View.VISIBLE);
                // 列表尚未加载时不做定位
                if (list == null) {
                    return;
                }
                int position;
                // Linear scan for the first name containing the typed text. For example, "Bo"
                // against ["Ann","Bob","Bobby"] stops at position 1. With no match, position ends
                // at list.size(), the footer's index, so the list scrolls to its end.
                for(position=0;position<list.size();position++) {
                    if (list.get(position).name.contains(s)){
                        break;//查找输入字段第一次出现位置并显示
                    }
                }
                mListView.setSelection(position);
            }else {
                mImg.setVisibility(View.GONE);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    private void load(){
        AsyncHttpClient client = new AsyncHttpClient();
        String root = "https://api.hrm-service.example/axis2/services/";
        String url = root + Const.HRM_COMPADDRESSBOOK_IMFO;

        RequestParams params = new RequestParams();
        String comp = Pref.getString(this, "HRMCOMP", null);
        params.put("compid", comp);
        params.put("dptid", "0");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                String json = Parser.parse(response);
                // The field is replaced with the parsed array, which is also passed on to paint.
                list = com.alibaba.fastjson.JSON.parseArray(json,
                        CompInfoItem.class);
                paint(list);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                toast("未获取后台系统数据");
            }
        });
    }

    /**
     * The parameter shadows the field, but when called from load both refer to the same list. The
     * adapter and item listener are rebuilt on each call.
     */
    protected void paint(List<CompInfoItem> list) {
        adapter = new MyBaseAdapter(SelectCYActivity.this, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos,
                                    long id) {
                // The footer's position equals list.size() because it sits after every data row.
                if (pos == list.size())
                    return;// 点击了“Footer页脚”

                CompInfoItem item = (CompInfoItem) adapter
                        .getItemAtPosition(pos);
                jump(item,pos);
            }
        });
    }

    /**
     * 跳转页面
     */
    private void jump(CompInfoItem item, int pos) {
        // 把json和name通过Intent返回给调用页面
        Intent intent = new Intent();
        String json = JSON.toJSONString(item);
        intent.putExtra("json", json);
        intent.putExtra("name", item.name);
        // The result is set before finish so it is delivered to the caller.
        SelectCYActivity.this.setResult(Activity.RESULT_OK, intent);
        SelectCYActivity.this.finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.finish_btn:
                // With nothing selected the screen closes without setResult, so the caller
                // receives the default canceled result.
                if(mName.size()!=0){
                    String strName = mName.get(0);
                    String strId = mId.get(0);
                    // Joins in tap order. For example, picking Ann (id 3) and then Bob (id 7)
                    // gives name "Ann,Bob" and id "3,7".
                    for( int i=1 ;i<mName.size(); i++){
                         strName += ","+mName.get(i);
                        strId += ","+mId.get(i);
                    }

                    intent.putExtra("id",strId);
                    intent.putExtra("name", strName);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.comp_addressbook_Img:
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // icon.
                mET.setText("");
                break;
            case R.id.comp_addressbook_LL:
                intent.setClass(this,CompInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // item数据（数据类）
    public static class CompInfoItem {
        public String id;
        public String url;
        public String name;
        public String sex;
        public String phone;
        public String email;
        public String dept;
        public String post;
    }

    public class MyBaseAdapter extends BaseAdapter {

        Context mContext;
        List<CompInfoItem> data;

        MyBaseAdapter(Context context, List<CompInfoItem> list) {
            mContext = context;
            data = list;
        }

        @Override
        public int getCount() {
            // The count covers data rows only; ListView adds the footer itself.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompInfoItem item = (CompInfoItem) getItem(position);
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.select_cy_item, null);

                vh = new ViewHolder();
                vh.mFImg = (ImageView) convertView
                        .findViewById(R.id.friends_img_top);

                vh.mSex = (ImageView) convertView
                        .findViewById(R.id.friends_img_sen);

                vh.mTName = (TextView) convertView
                        .findViewById(R.id.friends_text_name);

                vh.tv_log = (TextView) convertView
                        .findViewById(R.id.feiends_AZ);

                vh.CB = (CheckBox)convertView.findViewById(R.id.select_cy_item_CB);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // A header shows only when this row's trimmed dept differs from the previous row's, so
            // each department's rows must be consecutive. For example, depts ["HR","HR","IT"] put
            // headers on rows 0 and 2. dept and sex are dereferenced directly, so every entry
            // needs both.
            String catalog = item.dept.trim();
            if (position == 0) {
                vh.tv_log.setVisibility(View.VISIBLE);
                vh.tv_log.setText(catalog);
            } else {
                CompInfoItem prev = data.get(position - 1);
                if (catalog.equals(prev.dept.trim())) {
                    vh.tv_log.setVisibility(View.GONE);
                } else {
                    vh.tv_log.setVisibility(View.VISIBLE);
                    vh.tv_log.setText(catalog);
                }
            }


            // 给ImageView设置值
            // 1 URL为空，根据性别来设置默认头像
            // 2 URL非法，根据性别来设置默认
            // 3 性别为空，根据URL来设置头像
            Picasso.with(mContext).load(item.url != null && item.url.length() > 0 ? item.url : null)
                    .error(item.sex.equals("男")?R.drawable.man:R.drawable.woman)
                    .resize(200, 200).centerCrop()
                    .into(vh.mFImg);


            // A null or empty url sets the default avatar directly. Any sex value other than "男"
            // gets the woman image and badge.
            if (item.url != null && item.url.length() > 0) {
                Picasso.with(mContext).load(item.url)
                        .error(item.sex.equals("男")?R.drawable.man:R.drawable.woman)
                        .resize(200, 200).centerCrop().into(vh.mFImg);

            } else {
                if(item.sex.equals("男")){
                    vh.mFImg.setImageResource(R.drawable.man);
                }else{
                    vh.mFImg.setImageResource(R.drawable.woman);
                }
            }
            if(item.sex.equals("男")) {
                vh.mSex.setImageResource(R.drawable.man_logo);
            }else{
                vh.mSex.setImageResource(R.drawable.woman_logo);
            }
            vh.mTName.setText(item.name);
            // The tick comes from state rather than from the recycled view, so a reused row does
            // not carry over another row's selection.
            vh.CB.setChecked(state.get(position)!=null);

            // holder is captured so the click toggles the checkbox of the row being bound;
            // position and item are captured the same way.
            final ViewHolder holder = vh;
            // A tap toggles the checkbox, the position map and both lists together. The id is
            // removed by value and the name at the same index, so both lists stay paired.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(holder.CB.isChecked()){
                        holder.CB.setChecked(false);
                        mName.remove(mId.indexOf(item.id));
                        mId.remove(item.id);
                        state.remove(position);
                    }else{
                        holder.CB.setChecked(true);
                        mId.add(item.id);
                        state.put(position,true);
                        mName.add(item.name);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Tag payload caching one row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView mFImg;            // 头像
        TextView mTName;            // 名字
        ImageView mSex;             // 性别
        /**
         * Department header label, shown above the first row of each department.
         */
        TextView tv_log;
        CheckBox CB;
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "选择参与人";
    }

    @Override
    protected int getLayout() {
        return R.layout.comp_addressbook;
    }

}
