/*
 * Checks a server for a newer app version and, if there is one, offers it in a dialog. checkUpdate
 * stores the context and posts the company code and staff id from preferences. It decodes the
 * reply into Res and compares its ver with the installed versionName through hasNewVersion. It
 * then shows doYouWantUpdate, or the noUpdate notice when flag is 1. Accepting the offer hands
 * Res.url to UpdateManager for download. Every method reads the shared context field, so
 * checkUpdate must run before noUpdate or doYouWantUpdate.
 */
package com.example.mi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.UpdateManager;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UpdateApp {

	/**
	 * Assigned only in checkUpdate and read by every other method, so it must be set before any of
	 * them runs.
	 */
	private Context context = null;
	
	/**
	 * Target of the decoded reply: fastjson fills the fields by name, doYouWantUpdate shows note,
	 * ver and size, and url is what gets downloaded.
	 */
	private static class Res {
		public String ver;
		public String url;
		public String note;
		public String size;
	}
	
	public void noUpdate() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle("结果");
    	builder.setMessage("没有新版本");
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	
    	builder.show();
	}
	
	private void update(String url) {
		new UpdateManager(context, url).startDownload();
	}
	
	/**
	 * 获取当前软件版本号
	 */
	private String getVersion() {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private boolean hasNewVersion(String curV,
								  String serverV) {
		int curNum = 0;
		int serverNum = 0;
		boolean res = false;
		try {
			// Compares dot-separated numeric parts from left to right, with a missing part
			// counting as 0. For example, 1.2 against 1.10 ties at 1, then 2 < 10 returns true,
			// while 1.2 against 1.2.0 never differs and ends with false. A null version or a
			// non-numeric part throws, is logged, and false is returned.
			String[] cur = curV.split("\\."), server = serverV.split("\\.");
			for (int i = 0; i < cur.length || i < server.length; i++) {
				curNum = i < cur.length ? Integer.parseInt(cur[i]) : 0;
				serverNum = i < server.length ? Integer.parseInt(server[i]) : 0;
				if ( curNum != serverNum ) {
					return curNum < serverNum;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * 检查更新：flag 为 1 时，没有新版本也弹出提示
	 */
	public void checkUpdate(Context con, final int flag) {
		context = con;
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(context, "ROOT", null);
		String url = root + Const.MBQ_VER;
		RequestParams rp = new RequestParams();
		String comp = Pref.getString(context, "COMP", null);
		String stfid = Pref.getString(context, "STFID", null);
		
		rp.put("compCode", comp);
		rp.put("stfid", stfid);
		client.post(url, rp, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				Res r = null;
				try {
					r = JSON.parseObject(json, Res.class);
				} catch (Exception e) {
					// A reply that fastjson cannot decode ends the check without any dialog, even
					// when flag is 1.
					return;
				}
				if ( r == null ) {
					return;
				}
				
				// Null when the package lookup fails; hasNewVersion then returns false, so no
				// offer is shown.
				String curV = getVersion();
				if ( hasNewVersion(curV, r.ver) ) {
					doYouWantUpdate(r);
				} else {
					if ( flag == 1 ) {
						noUpdate();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		
		});
	}
	
	public void doYouWantUpdate(final Res r) {
		View view = View.inflate(context, R.layout.update_app_dialog, null);
		Button OK = (Button)view.findViewById(R.id.ok);
		Button Cancel = (Button)view.findViewById(R.id.cancel);
		TextView note = (TextView)view.findViewById(R.id.note_tv);
		TextView version = (TextView)view.findViewById(R.id.version_tv);
		TextView size = (TextView)view.findViewById(R.id.size_tv);
		note.setText(r.note);
		version.setText(r.ver);
		size.setText(r.size);
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		
		OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// The download is started before the dialog closes; the dialog and its view are
				// not kept anywhere afterwards.
				update(r.url);
				dialog.cancel();
			}
		});
		
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	
}
