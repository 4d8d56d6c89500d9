/*
 * Edits one amount: it shows the note, amount and title passed as intent extras, and returns the
 * trimmed input as the "content" extra with RESULT_OK. The input is accepted only when it has at
 * most one decimal point, is not a lone point and is not blank; otherwise a toast is shown and the
 * screen stays open. A delete area clears the field.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class ChangerSeekbarValueActivity extends Base {
    private LinearLayout del_ll;
    private Button sure;
    private EditText money;
    private TextView note;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        del_ll=(LinearLayout) findViewById(R.id.del_ll);
        sure=(Button) findViewById(R.id.sure);
        money=(EditText) findViewById(R.id.money_et);
        note=(TextView) findViewById(R.id.note);
        Intent intent =getIntent();
        note.setText(intent.getStringExtra("note"));
        money.setText(intent.getStringExtra("money"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (money.getText()==null) {
                    toast("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                String content = money.getText().toString();
                // 按小数点拆分，多于一个小数点或只有一个小数点视为输入有误
                String[] num =content.split("\\.", -1);
                // With limit -1, trailing empty parts are kept, so "1.2.3" gives three parts and
                // is rejected while "1." gives two and passes.
                if (num.length>2 || ".".equals(content.trim())) {
                    toast("\u8f93\u5165\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                    return;
                }
                // The split check runs first, so whitespace-only input gets past it and is caught
                // here as empty.
                if (content == null || content.trim().length() <= 0) {
                    toast("\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", content.trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        del_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money.setText("");
            }
        });
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        // getStringExtra yields null when the caller passes no "title" extra.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected int getLayout() {
        return R.layout.tax_persion_secutity_activity;
    }
}
