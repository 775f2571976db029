/*
 * LitePal entity for the signed-in user. App keeps at most one such row and treats a non-empty
 * privatekey as the mark of being logged in.
 */
package com.wellevex.model;

import org.litepal.crud.DataSupport;

/**
 * 登录用户，登录接口的 result 由 Gson 填充并保存在本地。privatekey 是数字形式的用户 id。
 */
public class Account extends DataSupport {
	/**
	 * 本地行号
	 */
	private long id;
	/**
	 * token and privatekey have no setters, so they come only from Gson or from the stored row.
	 */
	private String token;
	private String privatekey;
	private String mobile;
	private String nickname;
	/**
	 * 头像地址
	 */
	private String img;
	private String driverlicence;
	private String realname;

	public long getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	/**
	 * App.isLogin calls equals on this value, comparing it with "".
	 */
	public String getPrivatekey() {
		return privatekey;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Changes made through these setters stay in memory until the row is saved again. Because App
	 * returns the same instance, they show everywhere at once.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDriverlicence() {
		return driverlicence;
	}

	public void setDriverlicence(String driverlicence) {
		this.driverlicence = driverlicence;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}
}
