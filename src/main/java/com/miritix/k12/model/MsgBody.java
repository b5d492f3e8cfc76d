/*
 * A serializable chat message bean with no logic. ChatActivity builds one for each sent text,
 * reads them through ChatMsgDao and receives them inside broadcasts. It chooses the bubble side
 * from isComing and the layout from type.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 一条聊天消息（表 table_chat_msg 的一行）：发送方与接收方的聊天账号（id@域）、是否收到的
 * （isComing 0 收到，1 发出）、内容、时间、类型（msg_type_text / img / location / voice）、是否已读
 * （"0" 未读，"1" 已读）；bak2 为语音时长。
 */
public class MsgBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromUser;// 发送方
	private String toUser;// 接收方
	/**
	 * Stored as an int, unlike the string flags here; ChatActivity.ChatAdapter treats 0 as
	 * incoming and any other value as outgoing.
	 */
	private int isComing;// 0 收到，1 发出
	private String content;// 内容
	private String date;// 时间
	private String type;// 消息类型
	/**
	 * Stored as a string, so test it with equals against "0" or "1".
	 */
	private String isReaded;// "0" 未读，"1" 已读
	private String bak2;// 语音时长

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public int getIsComing() {
		return isComing;
	}

	public void setIsComing(int isComing) {
		this.isComing = isComing;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public String getBak2() {
		return bak2;
	}

	public void setBak2(String bak2) {
		this.bak2 = bak2;
	}
}
