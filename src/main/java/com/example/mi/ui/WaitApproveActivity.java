/*
 * Base class for the three approval hosts. Each subclass returns one Kind, and the title and both
 * list pages are derived from it. The pending list passes false to
 * WaitApproveListFragment.newInstance and the approved list passes true. Kind groups every service
 * path and the refresh broadcast for one request type, and JIABAN, XIUJIA and WAICHU are the
 * shared constants.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

import com.example.breadQ.R;
import com.quametec.tools.URL;

/**
 * 加班、休假、外出审批的共同宿主：待审批和已审批两页（WaitApproveListFragment），
 * 点一行打开 WaitApproveCountActivity。三者只差 Kind 里的路径、广播和标题。
 */
public abstract class WaitApproveActivity extends TabPagerActivity {

	/** 一类单据的审批接口。 */
	public static class Kind {
		public final String key;
		/**
		 * This is a string resource id; the hosts and the detail screen resolve it with getString.
		 */
		public final int title;
		/** 待审批列表、已审批列表、单据详细、审批进度、通过、不通过 */
		public final String valid, psd, detail, process, approve, invalid;
		/** 审批后发出的广播（DanJuApproveActivity 和列表页据此刷新） */
		public final String action;

		Kind(String key, int title, String valid, String psd, String detail, String process,
				String approve, String invalid, String action) {
			this.key = key;
			this.title = title;
			this.valid = valid;
			this.psd = psd;
			this.detail = detail;
			this.process = process;
			this.approve = approve;
			this.invalid = invalid;
			this.action = action;
		}

		/**
		 * Looks up a Kind from a key carried in an intent extra. An unknown or null key falls back
		 * to JIABAN instead of failing.
		 */
		public static Kind of(String key) {
			if (XIUJIA.key.equals(key)) {
				return XIUJIA;
			} else if (WAICHU.key.equals(key)) {
				return WAICHU;
			}
			return JIABAN;
		}
	}

	public static final Kind JIABAN = new Kind("jiaban", R.string.jiabanshenpi, URL.My_url.APPROVER_JIABAN,
			URL.My_url.APPROVER_JIABAN_HOISTRY, URL.My_url.APPROVER_JIABAN_ITEM, URL.My_url.APPROVER_JIABAN_NOTE,
			URL.My_url.APPROVER_JIABAN_PASS, URL.My_url.APPROVER_JIABAN_NOPASS, "action.refreshJiaBan");
	public static final Kind XIUJIA = new Kind("xiujia", R.string.xiujiashenpi, URL.My_url.APPROVER_XIUJIA,
			URL.My_url.APPROVER_XIUJIA_HOISTRY, URL.My_url.APPROVER_XIUJIA_ITEM, URL.My_url.APPROVER_XIUJIA_NOTE,
			URL.My_url.APPROVER_XIUJIA_PASS, URL.My_url.APPROVER_XIUJIA_NOPASS, "action.refreshXiujia");
	public static final Kind WAICHU = new Kind("waichu", R.string.waichushenpi, URL.My_url.APPROVER_WAICHU,
			URL.My_url.APPROVER_WAICHU_HOISTRY, URL.My_url.APPROVER_WAICHU_ITEM, URL.My_url.APPROVER_WAICHU_NOTE,
			URL.My_url.APPROVER_WAICHU_PASS, URL.My_url.APPROVER_WAICHU_NOPASS, "action.refreshWaichu");

	protected abstract Kind kind();

	@Override
	protected String getTitleText() {
		return getString(kind().title);
	}

	@Override
	protected String[] tabTitles() {
		return new String[] { "待审批", "已审批" };
	}

	@Override
	protected Fragment[] pages() {
		return new Fragment[] { WaitApproveListFragment.newInstance(kind(), false),
				WaitApproveListFragment.newInstance(kind(), true) };
	}
}
