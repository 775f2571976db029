package com.wellevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenHome() {
		assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(30, LocalStorage.versionCode(RuntimeEnvironment.getApplication()));
	}
}
