/*
 * Asserts nothing, so it fails only when an exception is thrown, for example when the splash
 * started no activity and next is null.
 */
package com.velrirel.a2billingsipdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would (mvn -q test -Dtest=StartApp): launches the splash, lets its
 * 3 s pass, starts the screen it asks for and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds is when NavigationTest shows the splash starting its next screen, so a
		// shorter idle would find nothing started.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Passing the started intent gives the new screen the same extras the splash set.
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("Screen: " + screen.getSimpleName());
		print(shown.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown() is false when the view or any ancestor is hidden, so only visible text prints.
		// Buttons and edit fields are TextView subclasses and print too.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ ((TextView) view).getText());
		}
		// Children are printed depth-first in their drawing order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
