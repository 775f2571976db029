/*
 * LitePal row for a message kept on the device and tied to one user by userid. Read and hidden
 * state are 0/1 flags, and new rows start unread and visible.
 */
package com.wellevex.message;

import org.litepal.crud.DataSupport;

/**
 * 本地保存的消息（表 usermessage）
 */
public class UserMessage extends DataSupport {
	/**
	 * Assigned by LitePal when the row is saved, and exposed only through a getter.
	 */
	private long id;
	private int sn;
	private String title;
	/**
	 * yyyy-MM-dd HH:mm:ss，按此排序
	 */
	private String time;
	private String content;
	/**
	 * http 链接或 MessageType 数字
	 */
	private String url;
	/**
	 * MessageType 的数字；公共消息不设类型，按系统消息存
	 */
	private String type = MessageType.系统消息 + "";
	/**
	 * Set together with the other fields before saving, so rows of different users can share the
	 * table.
	 */
	private int userid;
	/**
	 * 0 未读，1 已读
	 */
	private int viewed;
	/**
	 * 0 已删除不显示；新消息默认显示
	 */
	private int show = 1;

	public long getId() {
		return id;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The type is stored as text rather than as an int, so queries compare strings.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * Expects 0 or 1 as described on the field. No other values are checked.
	 */
	public void setViewed(int viewed) {
		this.viewed = viewed;
	}

	/**
	 * Setting 0 hides the row while it stays in the table.
	 */
	public void setShow(int show) {
		this.show = show;
	}
}
