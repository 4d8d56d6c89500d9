/*
 * Base class for the apply screens. Each subclass supplies the type path, the submit path and the
 * records page. The form page is built from those two paths through
 * ShenQingFormFragment.newInstance, and a null typePath hides the type choice.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * 单据申请（加班、休假、出差）的共同宿主：第一页填写申请（ShenQingFormFragment），
 * 第二页是本人的申请记录（子类给出的列表页）。提交成功后切到记录页，记录页变为可见时重新加载。
 */
public abstract class ShenQingActivity extends TabPagerActivity {

	/** 取类型的接口路径；没有类型时为 null。 */
	protected abstract String typePath();

	/** 提交申请的接口路径。 */
	protected abstract String applyPath();

	/** 申请记录页。 */
	protected abstract Fragment listFragment();

	@Override
	protected String[] tabTitles() {
		return new String[] { "填写申请", "申请记录" };
	}

	@Override
	protected Fragment[] pages() {
		return new Fragment[] { ShenQingFormFragment.newInstance(typePath(), applyPath()), listFragment() };
	}
}
