/*
 * Checks LoginActivity against the local billing server. A good login stores the server, username
 * and register flag, marks the app online, and opens SipHome, or MainActivity when
 * SplashActivity.mobisip is set. login() builds a fresh activity each time, fills the server,
 * username and password fields and clicks login, so one test can try several cases in turn.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velrirel.a2billingsipdialer.acitivites.LoginActivity;
import com.velrirel.a2billingsipdialer.acitivites.MainActivity;
import com.velrirel.a2billingsipdialer.acitivites.SipHome;
import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private Activity login(String server, String user, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.server)).setText(server);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.login);
		return login;
	}

	@Test
	public void loginRegistersAndOpensTheHome() {
		Activity login = login(serverApi, "demo", "demo123");
		assertEquals(SipHome.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// These are the same keys saveAccount writes and the automatic login reads.
		assertTrue(MyApplication.getPref().getBoolean("register", false));
		assertTrue(((MyApplication) login.getApplication()).isOnline());
		assertEquals(serverApi, MyApplication.getPref().getString("server_api", ""));
		assertEquals("demo", MyApplication.getPref().getString("username", ""));
	}

	@Test
	public void mobisipLoginOpensTheTabBarHome() {
		SplashActivity.mobisip = true;
		Activity login = login(serverApi, "demo", "demo123");
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldRefusedAccountAndNoAnswerStayOnLogin() {
		// An empty password gets a toast, and the activity stays open.
		Activity empty = login(serverApi, "demo", "");
		assertEquals("Please enter server, username and password", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		Activity refused = login(serverApi, "demo", "wrong");
		// A refused password shows Login failed followed by the reason, starts nothing, and leaves
		// register false.
		assertEquals("Login failed: Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertFalse(refused.isFinishing());
		assertFalse(MyApplication.getPref().getBoolean("register", false));

		// With the server stopped, nothing answers at serverApi, and that is reported as
		// Communication Error.
		server.stop();
		Activity noAnswer = login(serverApi, "demo", "demo123");
		assertEquals("Communication Error", ShadowToast.getTextOfLatestToast());
		assertFalse(noAnswer.isFinishing());
	}

	@Test
	public void savedAccountLogsInAtOnceWhenAsked() {
		saveAccount("demo123");
		// EXTRA_TEXT set to true asks for the saved account to be used at once, with no typing and
		// no click.
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra(Intent.EXTRA_TEXT, true)).setup().get();
		idle();
		assertEquals(SipHome.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
