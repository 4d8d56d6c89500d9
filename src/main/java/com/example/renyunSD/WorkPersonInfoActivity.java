package com.example.renyunSD;

/**
 * 个人资料（SD 公司）：同 com.example.mi.ui.WorkPersonInfoActivity（URL.My_url.MY_DATA）。
 */
public class WorkPersonInfoActivity extends com.example.mi.ui.WorkPersonInfoActivity {
}
