// Stand-in for LitePal's entry point: keeps the application context the small DataSupport
// replacement opens its database in. Call LitePal.initialize(this) in Application.onCreate.
package org.litepal;

import android.content.Context;

public class LitePal {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		if (context == null)
			throw new IllegalStateException("LitePal.initialize(Context) was not called");
		return context;
	}
}
