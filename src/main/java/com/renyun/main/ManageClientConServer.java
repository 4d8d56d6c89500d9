package com.renyun.main;

import java.util.HashMap;
import java.util.Map;

/**
 * 按本人 stfid 登记聊天服务器的连接。
 */
public class ManageClientConServer {
	private static final Map<Integer, ClientConServerIOSThread> threads = new HashMap<Integer, ClientConServerIOSThread>();

	/** 登记连接；同一 stfid 原有的连接被关闭 */
	public static void addClientConServerIOSThread(int stfid, ClientConServerIOSThread thread) {
		ClientConServerIOSThread old;
		synchronized (threads) {
			old = threads.put(stfid, thread);
		}
		if (old != null && old != thread)
			old.close();
	}

	/** 取连接，没有时为 null */
	public static ClientConServerIOSThread getClientConServerIOSThread(int stfid) {
		synchronized (threads) {
			return threads.get(stfid);
		}
	}

	/** 注销并关闭连接 */
	public static void removeClientConServerIOSThread(int stfid) {
		ClientConServerIOSThread old;
		synchronized (threads) {
			old = threads.remove(stfid);
		}
		if (old != null)
			old.close();
	}

	/** 连接自己断开时注销，只在登记的仍是它时才移除 */
	static void removeIfSame(int stfid, ClientConServerIOSThread thread) {
		synchronized (threads) {
			if (threads.get(stfid) == thread)
				threads.remove(stfid);
		}
	}
}
