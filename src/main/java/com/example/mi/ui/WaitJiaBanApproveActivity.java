/*
 * Overtime-approval screen; it only picks JIABAN as the Kind for WaitApproveActivity.
 */
package com.example.mi.ui;

/** 加班审批。 */
public class WaitJiaBanApproveActivity extends WaitApproveActivity {

	@Override
	protected Kind kind() {
		return JIABAN;
	}
}
