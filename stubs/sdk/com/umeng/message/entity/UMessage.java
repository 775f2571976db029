// Stand-in for Umeng push's message: the title and the extra key/values the app reads.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
	public String title;
	public Map<String, String> extra;
}
