package com.renyun.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.tools.Pref;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 与聊天服务器的一条连接：在本线程中连接、发出第一行、登记到 ManageClientConServer，
 * 然后逐行读取服务器发来的 JSON 消息并以广播 Pref.ACTION 转给界面。
 */
public class ClientConServerIOSThread extends Thread {
	private static final String TAG = "ClientConServer";

	private final Context context;
	private final String firstLine;
	private final int stfid;
	private volatile Socket s;

	ClientConServerIOSThread(Context context, String firstLine, int stfid) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.firstLine = firstLine;
		this.stfid = stfid;
	}

	public Socket getS() {
		return s;
	}

	@Override
	public void run() {
		try {
			s = new Socket(Pref.SERVER_IP, Pref.SERVER_PORT);
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
			pw.println(firstLine);
			pw.flush();
			ManageClientConServer.addClientConServerIOSThread(stfid, this);
			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().length() == 0)
					continue;
				try {
					broadcast(JSON.parseObject(line));
				} catch (RuntimeException e) {
					Log.w(TAG, "bad line: " + line, e);
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "chat connection closed: " + e);
		} finally {
			ManageClientConServer.removeIfSame(stfid, this);
			close();
		}
	}

	/**
	 * 消息转成 String[]：0 发送方 1 内容 2 发送时间 3 类型 4 isleft 5 接收方 6 发送方名称
	 */
	private void broadcast(JSONObject jo) {
		String[] mes = new String[] { str(jo, "sender"), str(jo, "content"), str(jo, "sendtime"),
				str(jo, "type"), str(jo, "isleft"), str(jo, "receiver"), str(jo, "sendername") };
		Intent intent = new Intent(Pref.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(Pref.MSGKEY, mes);
		context.sendBroadcast(intent);
	}

	private static String str(JSONObject jo, String key) {
		String v = jo.getString(key);
		return v == null ? "" : v;
	}

	void close() {
		Socket sock = s;
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}
}
