/*
 * Shows the contribution breakdown for one policy entry, passed in as JSON in the "json" extra.
 * initView parses it as SocialMessageActivity.SocialMsgItem and uses its trimmed flag to pick one
 * of two scroll layouts. It fills only that layout's text views from the item's fields. The title
 * comes from the item's name.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;

/**
 * 社保 信息
 */
public class SocialSecurityMsgActivity extends Base {

    /**
     * After initView, exactly one of the two scroll views is visible, chosen by the flag.
     */
    private ScrollView scroll1;
    private ScrollView scroll2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){

        // The "json" extra holds a SocialMessageActivity.SocialMsgItem; getTitleText parses the same
        // extra separately.
        String json = getIntent().getStringExtra("json");
        SocialMessageActivity.SocialMsgItem mItem = JSON.parseObject(json, SocialMessageActivity.SocialMsgItem.class);

        scroll1 = (ScrollView) findViewById(R.id.scroll1); // 有 附属险
        scroll2 = (ScrollView) findViewById(R.id.scroll2); // 没有 附属险
        // Only a flag of exactly "1" after trimming, such as " 1", picks the six-field layout; any
        // other value, such as "0", falls to the ten-field layout. The views filled here use _s2
        // ids, separate from the same-named ones in scroll1.
        if ("1".equals(mItem.flag.trim())){
            scroll1.setVisibility(View.GONE);
            scroll2.setVisibility(View.VISIBLE);

            TextView mTxt1 = (TextView) findViewById(R.id.cbaseh_s2); // 个人养老
            mTxt1.setText(mItem.cbaseh);
            TextView mTxt2 = (TextView) findViewById(R.id.pbaseh_s2); // 企业养老
            mTxt2.setText(mItem.pbaseh);
            TextView mTxt3 = (TextView) findViewById(R.id.cbasel_s2); // 个人基础养老
            mTxt3.setText(mItem.cbasel);
            TextView mTxt4 = (TextView) findViewById(R.id.pbasel_s2); // 企业基础养老
            mTxt4.setText(mItem.pbasel);
            TextView mTxt5 = (TextView) findViewById(R.id.cperl_s2); // 个人失业保险
            mTxt5.setText(mItem.cperl);
            TextView mTxt6 = (TextView) findViewById(R.id.pperl_s2); // 企业失业保险
            mTxt6.setText(mItem.pperl);

        }else{
            // This layout also shows the cperh/pperh pair and the cofee/pofee pair, ten values in
            // all against six in the flag "1" layout.
            scroll1.setVisibility(View.VISIBLE);
            scroll2.setVisibility(View.GONE);

            TextView mTxt1 = (TextView) findViewById(R.id.cbaseh);
            mTxt1.setText(mItem.cbaseh);
            TextView mTxt2 = (TextView) findViewById(R.id.pbaseh);
            mTxt2.setText(mItem.pbaseh);
            TextView mTxt3 = (TextView) findViewById(R.id.cbasel);
            mTxt3.setText(mItem.cbasel);
            TextView mTxt4 = (TextView) findViewById(R.id.pbasel);
            mTxt4.setText(mItem.pbasel);
            TextView mTxt5 = (TextView) findViewById(R.id.cperh);
            mTxt5.setText(mItem.cperh);
            TextView mTxt6 = (TextView) findViewById(R.id.pperh);
            mTxt6.setText(mItem.pperh);
            TextView mTxt7 = (TextView) findViewById(R.id.cperl);
            mTxt7.setText(mItem.cperl);
            TextView mTxt8 = (TextView) findViewById(R.id.pperl);
            mTxt8.setText(mItem.pperl);
            TextView mTxt9 = (TextView) findViewById(R.id.cofee); // 个人 附属险
            mTxt9.setText(mItem.cofee);
            TextView mTxt10 = (TextView) findViewById(R.id.pofee); //企业附属险
            mTxt10.setText(mItem.pofee);

        }


    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        // Reads the name field from its own parse of the extra, so the title does not depend on
        // initView's local item.
        String json = getIntent().getStringExtra("json");
        SocialMessageActivity.SocialMsgItem mItem = JSON.parseObject(json, SocialMessageActivity.SocialMsgItem.class);
        return mItem.name;
    }

    @Override
    protected int getLayout() {
        return R.layout.social_security_msg_activity;
    }


}
