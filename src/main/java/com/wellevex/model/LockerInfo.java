/*
 * LitePal row for a parking-space lock the user can open. It is identified by shareid and carries
 * the opening key, the owner's phone, the owner's nickname and a lock name.
 */
package com.wellevex.model;

import org.litepal.crud.DataSupport;

/**
 * 车位锁，服务器列表保存在本地
 */
public class LockerInfo extends DataSupport {
	private int shareid;
	/**
	 * 开锁密钥
	 */
	private String encrpty;
	/**
	 * 车位锁主人手机号
	 */
	private String owner;
	private String ownernick;
	private String lockname;

	/**
	 * A no-argument constructor, so LitePal can create rows when reading them back.
	 */
	public LockerInfo() {
	}

	/**
	 * Sets only the share id and key, which have no setters. The owner and name fields are filled
	 * afterwards through their setters.
	 */
	public LockerInfo(int shareid, String encrpty) {
		this.shareid = shareid;
		this.encrpty = encrpty;
	}

	public int getShareid() {
		return shareid;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnernick() {
		return ownernick;
	}

	public void setOwnernick(String ownernick) {
		this.ownernick = ownernick;
	}

	public String getLockname() {
		return lockname;
	}

	public void setLockname(String lockname) {
		this.lockname = lockname;
	}
}
