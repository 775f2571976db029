// Stand-in for Umeng push's message handler: the app subclasses it and registers it with
// PushAgent.setMessageHandler; PushAgent.deliverMessage hands messages to handleMessage.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void handleMessage(Context context, UMessage msg) {
	}
}
