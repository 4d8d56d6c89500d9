package com.example.renyunSD;

/**
 * 个人资料（SD 公司）：同 com.example.mi.ui.WorkPersonInfoActivity，走 SD 的服务。
 */
public class WorkPersonInfoActivity extends com.example.mi.ui.WorkPersonInfoActivity {

	@Override
	protected String path() {
		return "SD_HandleStf/getInfo";
	}
}
