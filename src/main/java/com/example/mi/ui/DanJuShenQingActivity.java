/*
 * Menu for starting a new request. It reuses the count_approve layout, relabels three of its tiles
 * as leave, overtime and business-trip applications, and each tap opens the matching application
 * form.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class DanJuShenQingActivity extends Base implements View.OnClickListener {

    private LinearLayout mLLCC, mLLXJ, mLLJB;
    private TextView mTxtCC, mTxtXJ, mTxtJB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // These labels are set in code because DanJuApproveActivity shows approval labels on the
        // same views of the shared layout.
        mTxtXJ = (TextView) findViewById(R.id.xiujia_note);
        mTxtJB = (TextView) findViewById(R.id.jiaban_note);
        // The waichu_note view carries the business-trip label here, and its tile approve_03 opens
        // WaiChuShenQingActivity.
        mTxtCC = (TextView) findViewById(R.id.waichu_note);
        mTxtXJ.setText("休假申请");
        mTxtJB.setText("加班申请");
        mTxtCC.setText("出差申请");
        // Only three tiles get a listener; approve_04 is not wired here.
        findViewById(R.id.approve_02).setOnClickListener(this);
        findViewById(R.id.approve_01).setOnClickListener(this);
        findViewById(R.id.approve_03).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approve_02: {
                Intent xiujia = new Intent(DanJuShenQingActivity.this, XiuJiaShenQingActivity.class);
                startActivity(xiujia);
                break;
            }
            case R.id.approve_01: {
                Intent jiaban = new Intent(DanJuShenQingActivity.this, JiaBanShenQingActivity.class);
                startActivity(jiaban);
                break;
            }
            case R.id.approve_03: {
                Intent waichu = new Intent(DanJuShenQingActivity.this, WaiChuShenQingActivity.class);
                startActivity(waichu);
                break;
            }

            default:
                break;
        }

    }

    /**
     * Uses the same layout as the approval screen; the count badges in it are never filled by this
     * activity.
     */
    @Override
    protected int getLayout() {
        return R.layout.count_approve;
    }

    @Override
    protected String getTitleText() {
        return "单据申请";
    }

    @Override
    protected boolean needTitle() {
        return true;
    }
}
