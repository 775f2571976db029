// Stand-in for Baidu navigation's device API: nothing to unhook.
package com.baidu.navisdk.vi;

public class VDeviceAPI {
	public static void unsetNetworkChangedCallback() {
	}
}
