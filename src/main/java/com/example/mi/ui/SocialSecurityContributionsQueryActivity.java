/*
 * Looks up two social security payment links for a chosen city and lets the user copy or open
 * each. Tapping the header row starts FindWorkCityActivity with request code 802, and a RESULT_OK
 * reply stores the city, updates the header and calls load. load posts the city and saved company
 * code, maps the reply to Item and puts urla and urlb into two text views before revealing the
 * result layout. The click handler then copies either link to the clipboard or opens it with an
 * ACTION_VIEW intent.
 */
package com.example.mi.ui;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

/**
 * 社保缴费查询
 */
public class SocialSecurityContributionsQueryActivity extends Base implements View.OnClickListener {


    private TextView mTxtCity; // 头布局1  选择城市
    private TextView mTxt; // 头布局2

    private LinearLayout mLL; // 查询结果布局
    private RelativeLayout mRL; // 选择城市

    private TextView mTxt01;
    private TextView mTxt02;
    private TextView mTxt03;
    private TextView mTxt04;
    private TextView mTxt05;
    private TextView mTxt06;

    /**
     * Set only from the picker result and read by load as the "city" request parameter.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicLoadFunction.RecordAction(this, "3");
        initView();
    }

    /**
     * Field suffixes don't follow the view id suffixes. mTxt01 (Btn03) shows urla and mTxt02
     * (Btn06) shows urlb, while Btn02 and Btn05 copy and Btn01 and Btn04 open. Only the four
     * action views and the header row get this activity as their click listener.
     */
    private void initView(){
        mTxtCity = (TextView) findViewById(R.id.social_security_contributions_query_TxtCity);
        mTxt = (TextView) findViewById(R.id.social_security_contributions_query_Txt);
        mTxt01 = (TextView) findViewById(R.id.social_security_contributions_query_Btn03);
        mTxt03 = (TextView) findViewById(R.id.social_security_contributions_query_Btn02);
                mTxt03.setOnClickListener(this);
        mTxt04 = (TextView) findViewById(R.id.social_security_contributions_query_Btn01);
                mTxt04.setOnClickListener(this);
        mTxt02 = (TextView) findViewById(R.id.social_security_contributions_query_Btn06);
        mTxt05 = (TextView) findViewById(R.id.social_security_contributions_query_Btn05);
                mTxt05.setOnClickListener(this);
        mTxt06 = (TextView) findViewById(R.id.social_security_contributions_query_Btn04);
                mTxt06.setOnClickListener(this);
        mLL = (LinearLayout) findViewById(R.id.social_security_contributions_query_LL);
        mRL = (RelativeLayout) findViewById(R.id.social_security_contributions_query_Rl);
                mRL.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void load() {

        AsyncHttpClient client = new AsyncHttpClient();

        String root = Pref.getString(SocialSecurityContributionsQueryActivity.this, "ROOT", null);

        // Uses the same preference keys as the policy lookup, but this request appends
        // Const.MBQ_WEB to the root.
        String url = root + Const.MBQ_WEB;

        RequestParams params = new RequestParams();
        String comp = Pref.getString(SocialSecurityContributionsQueryActivity.this, "COMP", null);
        params.put("compCode", comp);
        params.put("city", city);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String string) {

                // Parser.parse yields a single JSON object whose urla and urlb keys fill Item.
                String json = Parser.parse(string);
                System.out.println(json);
                Item mItem = new Item();
                mItem = JSON.parseObject(json, Item.class);
                mTxt01.setText(mItem.urla);
                mTxt02.setText(mItem.urlb);
                // The result layout is revealed only after both link texts are set.
                mLL.setVisibility(View.VISIBLE);
            }

            // On failure the links are hidden, so the last city's links don't pass for this one's.
            @Override
            public void onFailure(Throwable error, String content) {
                mLL.setVisibility(View.GONE);
            }

        });

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // One handler serves all five views, and the switch on view id picks the action. The
        // Intent and clipboard are fetched before the switch whether or not the branch uses them.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        switch (view.getId()){

            case R.id.social_security_contributions_query_Rl: // 头布局2 选择所在城市
                intent.setClass(this, FindWorkCityActivity.class);
                startActivityForResult(intent, 802);
                break;
            // Copy and open both read the displayed text, trimmed, so they act on whatever link
            // the last successful load showed.
            case R.id.social_security_contributions_query_Btn02: // 复制1
                cm.setText(mTxt01.getText().toString().trim());
                toast("已复制");
                break;
            case R.id.social_security_contributions_query_Btn04: // 跳转2
                jump(mTxt02.getText().toString().trim());
                break;
            case R.id.social_security_contributions_query_Btn01: // 跳转1
                jump(mTxt01.getText().toString().trim());
                break;
            case R.id.social_security_contributions_query_Btn05: // 复制2
                cm.setText(mTxt02.getText().toString().trim());
                toast("已成功");
                break;
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void jump(String url){
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the city and the shown links unchanged.
        if (resultCode == RESULT_OK){

            switch (requestCode){
                case 802:
                    if (data != null){
                        city = data.getExtras().getString("str1");
                        mTxtCity.setText("所选城市");
                        mTxt.setText(city);
                        load();
                    }
                    break;
            }

        }
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "社保缴费查询";
    }

    @Override
    protected int getLayout() {
        return R.layout.social_security_contributions_query;
    }

    /**
     * fastjson fills these public fields by name from the response object.
     */
    public static class Item{
        public String urla;
        public String urlb;
    }
}
