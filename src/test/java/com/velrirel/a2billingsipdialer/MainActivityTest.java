/*
 * Checks MainActivity, the tab-bar home used when the mobisip flag is set and a2billing is off.
 * Each test logs in through AppTest.home and then drives the tabs; after another tab's screen is
 * left, the content container must hold the dial pad again. Call-log rows and contacts go into the
 * in-memory provider through insert(), and a contact pick is answered with a result intent.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrirel.a2billingsipdialer.acitivites.InCallActivity;
import com.velrirel.a2billingsipdialer.acitivites.MainActivity;
import com.velrirel.a2billingsipdialer.acitivites.ModeSelect;
import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	private MainActivity main;

	@Before
	public void openTabBarHome() {
		SplashActivity.mobisip = true;
		SplashActivity.a2billing = false;
		// The flags are set before home() so that login starts MainActivity rather than SipHome.
		ModeSelect.flag_mode = 1;
		main = home(MainActivity.class);
	}

	private static Uri insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Arguments are key, value pairs, and every value is stored as a string, so dates and
			// durations go in as text.
			values.put((String) pairs[i], pairs[i + 1].toString());
		}
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	@Test
	public void opensOnTheDialPadAndItsTabsShowCallLogAndSettingsUntilBack() {
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NumpadFragment);
		insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "111", CallLog.Calls.DATE, 1000, CallLog.Calls.DURATION, 5);
		// This row's date is 2000 against 1000, and it is listed first, so the log shows the
		// newest call first.
		insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "222", CallLog.Calls.DATE, 2000, CallLog.Calls.DURATION, 9);
		click(main, R.id.call_log);
		ListView calls = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		assertEquals(2, calls.getAdapter().getCount());
		TextView newest = (TextView) calls.getAdapter().getView(0, null, calls).findViewById(R.id.number);
		assertEquals("222", newest.getText().toString());
		// Back from the call log shows the dial pad again with an empty field.
		main.onBackPressed();
		idle();
		assertDialPadShows("");

		click(main, R.id.tab_setting);
		ListView menu = (ListView) main.findViewById(R.id.account);
		assertEquals(5, menu.getAdapter().getCount());
		main.onBackPressed();
		idle();
		assertDialPadShows("");
	}

	/** R.id.content holds the dial pad's own view, on screen, with this number in its field. */
	private void assertDialPadShows(String number) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		// Exactly one child means the screen that was left did not stay behind in the container.
		assertEquals(1, content.getChildCount());
		View dialPad = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		assertSame(dialPad, content.getChildAt(0));
		assertTrue(dialPad.isShown());
		assertEquals(number, ((TextView) dialPad.findViewById(R.id.etsipaddress)).getText().toString());
	}

	@Test
	public void pickedContactFillsTheDialPad() {
		Uri contact = insert(Phone.CONTENT_URI, Phone.DISPLAY_NAME, "Alice", Phone.NUMBER, "5551234");
		click(main, R.id.tab_contacts);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is delivered while the activity is paused, as on a return from another
		// activity, and is read on resume.
		homeController.pause();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		homeController.resume();
		idle();
		// The contact's number fills the field and the numpad tab is checked again.
		assertDialPadShows("5551234");
		assertTrue(((RadioButton) main.findViewById(R.id.tab_numpad)).isChecked());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		// The first back only warns; a second one right after it finishes.
		main.onBackPressed();
		assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void quitEndsTheCallsAndUnregisters() {
		MyApplication.getPref().edit().putInt("voipcall", 1).commit();
		NumpadFragment.etSipNum.setText("4420");
		click(main, R.id.callImageBtn1);
		Robolectric.buildActivity(InCallActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		MyApplication app = (MyApplication) main.getApplication();
		long session = app.getLines()[0].getSessionId();
		// Menu item 0 quits. The session is hung up, so hangUp on the old id returns -1, the app
		// goes offline and the activity finishes.
		shadowOf(main).clickMenuItem(0);
		assertEquals(-1, app.getPortSIPSDK().hangUp(session));
		assertFalse(app.getLines()[0].getSessionState());
		assertFalse(app.isOnline());
		assertTrue(main.isFinishing());
	}
}
