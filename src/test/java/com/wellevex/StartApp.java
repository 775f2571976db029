package com.wellevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellevex.ui.activity.sys.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start command (README): runs the app as a phone would, from the launcher, and prints the
 * screen it reaches and the texts it shows, against the replacement server (AppTest starts it). Run with {@code mvn -B -q test -Dtest=StartApp}.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent next = LaunchTest.launch();
		Activity shown = show(next);
		if (shown instanceof SplashActivity) {
			shown = show(LaunchTest.enter((SplashActivity) shown));
		}
	}

	private static Activity show(Intent next) throws Exception {
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StringBuilder texts = new StringBuilder();
		collect(shown.getWindow().getDecorView(), texts);
		System.out.println("Reached " + screen.getSimpleName() + ", showing: " + texts);
		return shown;
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append('[').append(((TextView) v).getText()).append("] ");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
