/*
 * Reimbursement-approval screen with two tabs: TabPagerActivity receives the title, the tab labels
 * and one page fragment per tab.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

import com.example.breadQ.R;

/**
 * 报销审批：待审批（WaitApproverBaoxiaoFragment）和已审批（WaitApproverBaoXiaoFragmentHoistry）两页。
 */
public class WaitBaoXiaoApproverActivity extends TabPagerActivity {

	@Override
	protected String getTitleText() {
		return getString(R.string.baoxiaoshenpi);
	}

	@Override
	protected String[] tabTitles() {
		return new String[] { "待审批", "已审批" };
	}

	@Override
	protected Fragment[] pages() {
		// Pages line up with tabTitles by index: pending first, approved second.
		return new Fragment[] { new WaitApproverBaoxiaoFragment(), new WaitApproverBaoXiaoFragmentHoistry() };
	}
}
