/*
 * Checks that the settings screens write their choices into the app's shared preferences and show
 * them again when reopened. back ticks checkbox preferences by key and presses back, which is
 * where the call-setting screens store their flags or refuse to close. flag reads an int whose -1
 * default means nothing was stored. codec reaches into the codec screen's container for its
 * checkboxes by position.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velrirel.a2billingsipdialer.acitivites.CallSettingA2Billing;
import com.velrirel.a2billingsipdialer.acitivites.CallSettingVelrirel;
import com.velrirel.a2billingsipdialer.acitivites.Codec;
import com.velrirel.a2billingsipdialer.wizards.BasePrefsWizard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

	private static PreferenceActivity back(Class<? extends PreferenceActivity> screen, String... checked) {
		PreferenceActivity settings = Robolectric.buildActivity(screen).setup().get();
		for (String key : checked) {
			((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
		}
		// Pressing back is what makes the call-setting screens store their flags, so no flag is
		// checked before this.
		settings.onBackPressed();
		return settings;
	}

	private static int flag(String key) {
		// A -1 default tells "never stored" apart from a stored 0 for an unticked box.
		return MyApplication.getPref().getInt(key, -1);
	}

	@Test
	public void callSettingA2BillingStoresTheChoiceAsFlags() {
		// Ticking VoIP and callback but not local stores 1, 0 and 1. Each flag is 1 exactly when
		// its box was ticked.
		assertTrue(back(CallSettingA2Billing.class, "CALL_VoIP", "CALL_Back").isFinishing());
		assertEquals(1, flag("voipcall"));
		assertEquals(0, flag("localaccess"));
		assertEquals(1, flag("callback"));
	}

	@Test
	public void callSettingVelrirelStoresTheChoiceAsFlags() {
		assertTrue(back(CallSettingVelrirel.class, "CALL_Local").isFinishing());
		assertEquals(0, flag("voipcall"));
		assertEquals(1, flag("localaccess"));
	}

	@Test
	public void noModeChosenKeepsTheScreenWithItsDialog() {
		// With no box ticked, both screens stay open, show an alert dialog and store no voipcall
		// flag, so it still reads -1.
		for (Class<? extends PreferenceActivity> screen : new Class[] { CallSettingA2Billing.class,
				CallSettingVelrirel.class }) {
			assertFalse(back(screen).isFinishing());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(-1, flag("voipcall"));
		}
	}

	private static CheckBox codec(Activity screen, int index) {
		// The container's first child holds the codec boxes in order; index 2 is G729.
		ViewGroup boxes = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.codec_container)).getChildAt(0);
		return (CheckBox) boxes.getChildAt(index);
	}

	@Test
	public void codecBoxesKeepTheirStateWhenReopened() {
		Activity screen = Robolectric.buildActivity(Codec.class).setup().get();
		assertEquals("G729", codec(screen, 2).getText().toString());
		// G729 starts ticked. One click unticks it, and a newly built screen shows it unticked, so
		// the click is stored at once while box 0 keeps its own state.
		assertTrue(codec(screen, 2).isChecked());
		codec(screen, 2).performClick();
		Activity again = Robolectric.buildActivity(Codec.class).setup().get();
		assertFalse(codec(again, 2).isChecked());
		assertTrue(codec(again, 0).isChecked());
	}

	@Test
	public void codecScreenKeepsOneListWhenRecreated() {
		// recreate() builds the activity a second time. The container still has a single child, so
		// the list is not added twice.
		Activity screen = Robolectric.buildActivity(Codec.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.codec_container)).getChildCount());
	}

	@Test
	public void accountScreenKeepsWhatIsTyped() {
		PreferenceActivity screen = Robolectric.buildActivity(BasePrefsWizard.class).setup().get();
		((EditTextPreference) screen.findPreference("access_number")).setText("5550100");
		// A newly built screen shows the typed number, and the same value is in the app's
		// preferences under access_number.
		PreferenceActivity again = Robolectric.buildActivity(BasePrefsWizard.class).setup().get();
		assertEquals("5550100", ((EditTextPreference) again.findPreference("access_number")).getText());
		assertEquals("5550100", MyApplication.getPref().getString("access_number", ""));
	}
}
