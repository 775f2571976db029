// Stand-in for Umeng's PushAgent. No push server: enable() registers nowhere (no registration id,
// the callback is never called) and the alias calls do nothing. Messages reach the app only through
// deliverMessage(UMessage) (a stand-in hook for tests / a local source), which hands them to the
// handler set with setMessageHandler, on the calling thread.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
	private static PushAgent instance;
	private Context context;
	private UmengMessageHandler messageHandler;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void onAppStart() {
	}

	public void setPushCheck(boolean check) {
	}

	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return false;
	}

	public String getRegistrationId() {
		return "";
	}

	public boolean removeAlias(String alias, String type) throws Exception {
		return false;
	}

	public boolean addExclusiveAlias(String alias, String type) throws Exception {
		return false;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void deliverMessage(UMessage msg) {
		if (messageHandler != null)
			messageHandler.handleMessage(context, msg);
	}
}
