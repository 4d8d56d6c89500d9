/*
 * Shows how many requests of four kinds are waiting for this approver, and opens the matching
 * pending list when a tile is tapped. onCreate registers a broadcast receiver for four refresh
 * actions, then binds the views and fetches the counts from the server. Each matching broadcast
 * posts a message to a Handler, and the Handler runs the fetch again. A successful fetch updates
 * the four badges and stores their sum in flag, which both back paths return to the calling
 * activity. The receiver stays registered until onDestroy.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class DanJuApproveActivity extends Base implements View.OnClickListener {
    private ImageView mJb, mXj, mWc, mBx;
    private TextView mTjb, mTxj, mTwc, mTbx;
    List<ApproverCountItem> list;
    /**
     * Sum of the four counts from the last successful fetch; stays 0 until one succeeds and is
     * returned as the "flag" result extra.
     */
    int flag = 0;
    private TextView jiaban, xiujia, waichu, baoxiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here so that onDestroy's unregisterReceiver has a receiver to
        // remove; initView then starts the first count fetch.
        initDate();
        initView();
    }

    private void initDate() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshJiaBan");
        intentFilter.addAction("action.refreshXiujia");
        intentFilter.addAction("action.refreshWaichu");
        intentFilter.addAction("action.refreshBaoXiao");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

    }

    private void initView() {

        jiaban = (TextView) findViewById(R.id.jiaban_note);
        jiaban.setText(R.string.jiabanshenpi);
        xiujia = (TextView) findViewById(R.id.xiujia_note);
        xiujia.setText(R.string.xiujiashenpi);
        waichu = (TextView) findViewById(R.id.waichu_note);
        waichu.setText(R.string.waichushenpi);
        baoxiao = (TextView) findViewById(R.id.baoxiao_note);
        baoxiao.setText(R.string.baoxiaoshenpi);

        mJb = (ImageView) findViewById(R.id.jiaban_img);
        mTjb = (TextView) findViewById(R.id.jiaban_text);

        mXj = (ImageView) findViewById(R.id.xiujia_img);
        mTxj = (TextView) findViewById(R.id.xiujia_text);

        mWc = (ImageView) findViewById(R.id.waichu_img);
        mTwc = (TextView) findViewById(R.id.waichu_text);

        mBx = (ImageView) findViewById(R.id.baoxiao_img);
        mTbx = (TextView) findViewById(R.id.baoxiao_text);


        findViewById(R.id.approve_01).setOnClickListener(this);
        findViewById(R.id.approve_02).setOnClickListener(this);
        findViewById(R.id.approve_03).setOnClickListener(this);
        findViewById(R.id.approve_04).setOnClickListener(this);
        // The count_approve layout is also used by DanJuShenQingActivity, which never touches this
        // tile, so the fourth tile is made visible here explicitly.
        findViewById(R.id.approve_04).setVisibility(View.VISIBLE);
        ApproverCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshBroadcastReceiver);
    }

    /**
     * Posts the approver id stored under "HRMEMPID" to viewSum and shows the reply on the badges;
     * it is called once from initView and again for each refresh broadcast.
     */
    private void ApproverCount() {

        AsyncHttpClient client = new AsyncHttpClient();
        String root = "http://api.example/axis2/services/";
        String url = root + "HRM_HandleAttVct/viewSum";
        RequestParams params = new RequestParams();
        // With no stored id this is null, and the request is still sent.
        String stfid = Pref.getString(this, "HRMEMPID", null);
        params.put("approver", stfid);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String json) {
                // Parser.parse runs on the raw body before fastjson maps it onto ApproverCountItem
                // by field name.
                json = Parser.parse(json);
                ApproverCountItem Item = JSON.parseObject(json, ApproverCountItem.class);
                // A count of exactly "0" hides only the badge icon; the badge text is not cleared,
                // so it keeps whatever it showed before.
                if ("0".equals(Item.ovt)) {
                    mJb.setVisibility(View.GONE);
                } else {
                    mJb.setVisibility(View.VISIBLE);
                    mTjb.setText(Item.ovt);
                }

                if ("0".equals(Item.vct)) {
                    mXj.setVisibility(View.GONE);
                } else {
                    mXj.setVisibility(View.VISIBLE);
                    mTxj.setText(Item.vct);
                }

                if ("0".equals(Item.out)) {
                    mWc.setVisibility(View.GONE);
                } else {
                    mWc.setVisibility(View.VISIBLE);
                    mTwc.setText(Item.out);
                }

                if ("0".equals(Item.reb)) {
                    mBx.setVisibility(View.GONE);
                } else {
                    mBx.setVisibility(View.VISIBLE);
                    mTbx.setText(Item.reb);
                }
                // The four counts are added as integers, so each must be a decimal string; for
                // example ovt "3", out "1", vct "0" and reb "2" give flag 6, and the leave badge
                // is hidden.
                flag = Integer.parseInt(Item.ovt) + Integer.parseInt(Item.out) + Integer.parseInt(Item.vct) + Integer.parseInt(Item.reb);

            }

            @Override
            public void onFailure(Throwable arg0, String res) {
                // A failure is reported only when the device is offline; other failures leave the
                // badges unchanged without a message.
                if (!CheckNetworkConnectState.isNetworkConnected(DanJuApproveActivity.this)) {
                    toast("网络未连接，请检查网络配置！");
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approve_01: {
                Intent jiaban = new Intent(DanJuApproveActivity.this, WaitJiaBanApproveActivity.class);
                startActivity(jiaban);
                break;
            }
            case R.id.approve_02: {
                Intent xiujia = new Intent(DanJuApproveActivity.this, WaitApproveXiuJiaActivity.class);
                startActivity(xiujia);
                break;
            }
            case R.id.approve_03: {
                Intent waichu = new Intent(DanJuApproveActivity.this, WaitWaiChuApproveActivity.class);
                startActivity(waichu);
                break;
            }
            case R.id.approve_04: {
                Intent baoxiao = new Intent(DanJuApproveActivity.this, WaitBaoXiaoApproverActivity.class);
                startActivity(baoxiao);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Runs the count fetch for each message it receives, so a refresh broadcast leads to a new
     * request; the message's arg1 is not read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApproverCount();
            super.handleMessage(msg);
        }
    };
    //广播接收
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already limits deliveries to these four actions; this check accepts the
            // same four.
            if (action.equals("action.refreshJiaBan") || action.equals("action.refreshXiujia") ||
                    action.equals("action.refreshWaichu") || action.equals("action.refreshBaoXiao")) {
                Message msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Holds the server's counts as strings: ovt feeds the overtime badge, vct the leave badge, out
     * the outing badge and reb the reimbursement badge.
     */
    public static class ApproverCountItem {
        public String ovt;
        public String out;
        public String vct;
        public String reb;
    }

    @Override
    protected int getLayout() {
        return R.layout.count_approve;
    }

    @Override
    protected String getTitleText() {
        return "经理审批";
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    /**
     * Returns RESULT_OK with the current flag, so the caller gets the latest total of pending
     * items.
     */
    @Override
    public void back(View v) {
        Intent i = new Intent();
        i.putExtra("flag", flag);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Does the same as back, so the hardware back key and the title-bar back give the caller the
     * same result.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("flag", flag);
        setResult(RESULT_OK, i);
        finish();
    }
}
