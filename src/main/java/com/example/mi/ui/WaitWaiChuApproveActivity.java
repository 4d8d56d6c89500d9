/*
 * Going-out approval screen; it only picks WAICHU as the Kind for WaitApproveActivity.
 */
package com.example.mi.ui;

/** 外出审批。 */
public class WaitWaiChuApproveActivity extends WaitApproveActivity {

	@Override
	protected Kind kind() {
		return WAICHU;
	}
}
