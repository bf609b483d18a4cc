/*
 * Runs the app's opening screens under Robolectric and checks which activity each one starts next:
 * the splash's timed hand-off, the chooser's two buttons and the mode screen's proceed button. The
 * helpers build a screen, click it and read the next started intent from its shadow.
 * SplashActivity and ModeSelect keep the chosen route in static fields that outlive each screen.
 * So a test must set or clear them before it asserts, and each later choice in a test overwrites
 * them.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrirel.a2billingsipdialer.acitivites.ChooseApp;
import com.velrirel.a2billingsipdialer.acitivites.LoginActivity;
import com.velrirel.a2billingsipdialer.acitivites.ModeSelect;
import com.velrirel.a2billingsipdialer.acitivites.SipHome;
import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class NavigationTest extends AppTest {

	@Test
	public void splashOpensChooseAppAfterThreeSeconds() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling 2900 ms and then 100 ms shows that nothing starts before 2.9 s and that the
		// chooser starts by 3 s, which pins the delay to the last 100 ms.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ChooseApp.class.getName(), next.getComponent().getClassName());
		// The splash passes EXTRA_TEXT as true. choose() sends the same extra, so the chooser sees
		// the launch the splash gives it.
		assertTrue(next.getBooleanExtra(Intent.EXTRA_TEXT, false));
		assertTrue(splash.isFinishing());
	}

	/**
	 * Builds ChooseApp as the splash would launch it and clicks the given button id. It requires
	 * the chooser to finish itself and returns the intent it started.
	 */
	private Intent choose(int button) {
		Intent start = new Intent().putExtra(Intent.EXTRA_TEXT, true);
		Activity chooser = Robolectric.buildActivity(ChooseApp.class, start).setup().get();
		click(chooser, button);
		assertTrue(chooser.isFinishing());
		return shadowOf(chooser).getNextStartedActivity();
	}

	@Test
	public void chooseAppRoutesToLoginOrModeSelect() {
		// Clearing the flag first means the later assertTrue can only pass if the button set it,
		// not an earlier test.
		SplashActivity.a2billing = false;
		Intent login = choose(R.id.a2billing);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(Intent.EXTRA_TEXT, false));
		assertTrue(SplashActivity.a2billing);
		assertFalse(SplashActivity.mobisip);

		// A second choice in the same test shows that the flags exclude each other: picking
		// mobisip sets it and clears a2billing again.
		Intent mode = choose(R.id.mobisip);
		assertEquals(ModeSelect.class.getName(), mode.getComponent().getClassName());
		assertTrue(SplashActivity.mobisip);
		assertFalse(SplashActivity.a2billing);
	}

	/**
	 * A radio id of 0 clicks no radio button, so proceed acts on whatever the screen selects by
	 * default.
	 */
	private Intent proceed(int radio) {
		Activity select = Robolectric.buildActivity(ModeSelect.class).setup().get();
		if (radio != 0) {
			click(select, radio);
		}
		click(select, R.id.proceed);
		return shadowOf(select).getNextStartedActivity();
	}

	@Test
	public void modeSelectRoutesCallModeHomeAndOtherChoicesToLogin() {
		assertEquals(SipHome.class.getName(), proceed(R.id.rbCallmode).getComponent().getClassName());
		assertEquals(0, ModeSelect.flag_mode);
		assertEquals(LoginActivity.class.getName(), proceed(R.id.rbDialer).getComponent().getClassName());
		assertEquals(1, ModeSelect.flag_mode);
		// With no radio clicked, proceed still routes to LoginActivity, as the dialer choice does.
		assertEquals(LoginActivity.class.getName(), proceed(0).getComponent().getClassName());
	}
}
