/*
 * A serializable conversation-list row with no logic; ChatActivity fills one after each sent
 * message and passes it to SessionDao to insert or update.
 */
package com.miritix.k12.model;

import java.io.Serializable;

/**
 * 消息列表里的一个会话（表 table_session 的一行）：对方名字 from 与聊天账号 fromId、本人账号 to、
 * 最后一条消息的预览 content、类型与时间、未读条数。
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private String from;// 对方名字
	/**
	 * The chat account in id@domain form, which ChatActivity also uses as the message peer.
	 */
	private String fromId;// 对方账号
	private String to;// 本人账号
	private String content;// 最后一条消息预览
	private String type;// 最后一条消息类型
	private String time;// 最后一条消息时间
	/**
	 * Held as a string; ChatActivity stores "0" for a conversation it has just sent to.
	 */
	private String notReadCount;// 未读条数

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(String notReadCount) {
		this.notReadCount = notReadCount;
	}
}
