/*
 * Single-field LitePal row holding cached home-page HTML. The empty constructor lets LitePal build
 * rows when reading.
 */
package com.wellevex.model;

import org.litepal.crud.DataSupport;

/**
 * 缓存的首页 html
 */
public class MainHtml extends DataSupport {
	private String content;

	public MainHtml() {
	}

	public MainHtml(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
