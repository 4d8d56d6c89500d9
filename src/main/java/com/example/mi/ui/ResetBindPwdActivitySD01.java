/*
 * Lets a signed-in employee set a new binding password from the app. onCreate wires the button,
 * then onClick checks both fields before CZBindPwd posts the new password together with
 * credentials read from Pref. Validation failures and server replies are reported through toast.
 * The screen closes only after the server answers with result "1".
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * 员工在App里面重置绑定密码
 */
public class ResetBindPwdActivitySD01 extends Base implements View.OnClickListener {

    /**
     * Holds the new password; its trimmed text is the value that gets sent.
     */
    private EditText mETNew;
    /**
     * Confirmation field; it is only compared with the new password and is never sent.
     */
    private EditText mETRe;
    private Button mBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        mETNew = (EditText) findViewById(R.id.ResetBindPwd_ET_NewPwd);
        mETRe = (EditText) findViewById(R.id.ResetBindPwd_ET_RePwd);
        mBtn = (Button) findViewById(R.id.ResetBindPwd_Btn);
        // The activity is its own listener, and onClick tells the source apart by view id.
        mBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ResetBindPwd_Btn:
                // Each field must be non-empty and at least 6 characters long after trimming. For
                // example, "  12345 " trims to 5 characters and shows the new-password prompt.
                if (!"".equals(mETNew.getText().toString().trim()) && mETNew.getText().toString().trim().length() >= 6) {
                    if (!"".equals(mETRe.getText().toString().trim()) && mETRe.getText().toString().trim().length() >= 6) {
                        // The comparison uses the trimmed texts, so "abc123 " and "abc123" count
                        // as equal. On a mismatch only the confirmation field is cleared, so the
                        // user retypes just that field.
                        if ( !mETNew.getText().toString().trim().equals(mETRe.getText().toString().trim())) {
                            toast( "新密码与确认密码不一致，请重新输入");
                            mETRe.setText("");
                            break;
                        }
                        // Reached only when both fields pass the length check and match.
                        CZBindPwd();
                        break;
                    }
                    toast("请输入6-18位确认密码");
                    break;
                }
                toast("请输入6-18位新密码");
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored employee id as "billid" and the trimmed new password as "pwd", with the signed-in
     * account's stfid and login password as proof. The screen
     * closes only when the result is "1". Any other result leaves it open so the user can retry.
     */
    private void CZBindPwd(){
        AsyncHttpClient client = new AsyncHttpClient();
        String root = "https://api.hrm-service.example/axis2/services/";
        String url = root + Const.SD_BIND_RESET;

        RequestParams params = new RequestParams();
        String empid = Pref.getString(this, "HRMEMPID", null);
        params.put("billid", empid);
        params.put("pwd",mETNew.getText().toString().trim());
        params.put("stfid", Pref.getString(this, "STFID", null));
        params.put("password", Pref.getString(this, "PWD", null));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The reply is unwrapped by Parser.parse before fastjson maps it onto Response. A
                // null parse result is treated the same as any result other than "1".
                String json = Parser.parse(response);
                Response r = JSON.parseObject(json,Response.class);
                if(r != null && "1".equals(r.result)){
                    toast("重置成功");
                    finish();
                }else{
                    toast("重置失败");
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // On a network or HTTP failure the screen stays open with the entered text kept.
                toast("未获取APP数据");
            }
        });
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "重置绑定密码";
    }

    @Override
    protected int getLayout() {
        return R.layout.reset_bind_pwd;
    }
}
