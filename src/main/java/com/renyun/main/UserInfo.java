package com.renyun.main;

/**
 * 一条聊天消息（发送方、接收方、内容等）。
 */
public class UserInfo {
	private String type;
	private String content;
	private String sender;
	private String receiver;
	private String sendTime;
	private String isLeft;
	private String sendername;

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getIsLeft() {
		return isLeft;
	}

	public void setIsLeft(String isLeft) {
		this.isLeft = isLeft;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}
}
