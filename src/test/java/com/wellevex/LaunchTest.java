/*
 * Runs the launch screens under Robolectric without the stub server. launch builds the start
 * screen, moves the main looper's clock three seconds ahead so its delayed start runs, and returns
 * the intent it fired. Within one test the first launch leads to the guide, the second to home,
 * and version code 30 is left stored.
 */
package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.activity.sys.SplashActivity;
import com.wellevex.ui.activity.sys.StartActivity;
import com.wellevex.utils.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A1: the launcher fades in, then opens the guide on a first run and the home screen after. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static Intent launch() {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// idleFor advances the looper's fake clock, so the delay passes without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenHome() {
		// Order matters: launch is called twice in the same test, and only the first call may lead
		// to the guide.
		assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(30, LocalStorage.versionCode(RuntimeEnvironment.getApplication()));
	}

	/** Pages through the guide as a user swipes; the enter button on the last page opens home. */
	static Intent enter(SplashActivity splash) {
		ViewPager pages = (ViewPager) splash.findViewById(R.id.imagebrowser);
		// Starts at page 1 because the guide opens on page 0; before each move the enter button
		// must still be gone, so it may show only on the last page. With a one-page guide the loop
		// does not run.
		for (int i = 1; i < pages.getAdapter().getCount(); i++) {
			assertEquals(View.GONE, splash.findViewById(R.id.btnEnter).getVisibility());
			pages.setCurrentItem(i);
		}
		splash.findViewById(R.id.btnEnter).performClick();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void theGuideEndsWithEnterAndBackSkipsIt() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), enter(splash).getComponent().getClassName());
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back on the guide's first page also opens home.
		splash.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
