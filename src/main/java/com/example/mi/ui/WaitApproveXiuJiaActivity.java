/*
 * Leave-approval screen; it only picks XIUJIA as the Kind for WaitApproveActivity.
 */
package com.example.mi.ui;

/** 休假审批。 */
public class WaitApproveXiuJiaActivity extends WaitApproveActivity {

	@Override
	protected Kind kind() {
		return XIUJIA;
	}
}
