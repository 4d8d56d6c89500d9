package com.renyun.main;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * 聊天客户端：startServer 在后台线程连接聊天服务器并发出登录行 firstLineJson，
 * 连接以登录行中的 sender（本人 stfid）登记。
 */
public class mianbaoQJsonClient {
	private final Context context;
	private final String firstLineJson;

	public mianbaoQJsonClient(Context context, String firstLineJson) {
		this.context = context;
		this.firstLineJson = firstLineJson;
	}

	public void startServer() {
		int stfid;
		try {
			stfid = Integer.parseInt(JSON.parseObject(firstLineJson).getString("sender"));
		} catch (RuntimeException e) {
			Log.w("mianbaoQJsonClient", "no numeric sender in " + firstLineJson);
			return;
		}
		new ClientConServerIOSThread(context, firstLineJson, stfid).start();
	}
}
