// Stand-in for Umeng push's registration callback (never called: the stand-in registers nowhere).
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
