/*
 * Nickname and username of one lock-sharing entry, set once in the constructor and then only read.
 */
package com.wellevex.model;

/**
 * 车位锁共享对象
 */
public class ShareUser {
	private String nickname;
	/**
	 * 手机号
	 */
	private String username;

	public ShareUser(String nickname, String username) {
		this.nickname = nickname;
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}
}
