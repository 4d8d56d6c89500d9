/*
 * Sends a record of a user action: it reads ROOT, COMP and STFID from Pref, then posts them with
 * the given type asynchronously.
 */
package com.quametec.tools;

import android.content.Context;

import com.quametec.constant.Const;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PublicLoadFunction {
	//上报用户操作记录
	public static void RecordAction(final Context context,final String type){
		AsyncHttpClient client =new AsyncHttpClient();
		String root = Pref.getString(context, Pref.ROOT, null);
		// If ROOT was never stored, root is null, and the concatenation yields a URL starting with
		// "null".
		String url = root + Const.MBQ_USERCK;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(context, Pref.COMP, null);
		String stfid = Pref.getString(context, Pref.STFID,null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("type",type);
		// Both callbacks are empty, so the response and any failure are ignored.
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {}
			@Override
			public void onFailure(Throwable error, String content) {}
		}); 		
	}
}
