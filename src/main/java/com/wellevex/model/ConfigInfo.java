/*
 * LitePal row holding one string setting for one user. classname, key and userid together identify
 * the entry, and the value cannot change after construction.
 */
package com.wellevex.model;

import org.litepal.crud.DataSupport;

/**
 * 用户配置项，按 类名(classname)+键(key) 区分，如 Notification/AutoPayment。
 */
public class ConfigInfo extends DataSupport {
	private String classname;
	private String key;
	private String value;
	private int userid;

	/**
	 * All four fields come only from here, since the class has no setters.
	 */
	public ConfigInfo(String classname, String key, String value, int userid) {
		this.classname = classname;
		this.key = key;
		this.value = value;
		this.userid = userid;
	}

	public String getClassName() {
		return classname;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
