/*
 * Drives the account page of SipHome through its list menu under Robolectric, against the local
 * billing server that AppTest starts. Each test logs in through home(), switches the view pager to
 * the account page, and clicks a menu row by position. Dialog answers go through the vcode field
 * and the positive button. Results are read from toasts, alert dialogs, started intents or views
 * inside the placeholder container. The data comes from the server's default file, except in the
 * one test that writes its own file.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import billing.BillingServer;

import com.portsip.PortSipSdk;
import com.velrirel.a2billingsipdialer.acitivites.CallSettingA2Billing;
import com.velrirel.a2billingsipdialer.acitivites.Codec;
import com.velrirel.a2billingsipdialer.acitivites.InCallActivity;
import com.velrirel.a2billingsipdialer.acitivites.SipHome;
import com.velrirel.a2billingsipdialer.wizards.BasePrefsWizard;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account page's menu, in the order of menue_list. */
public class AccountTest extends AppTest {
	/**
	 * The logged-in home, built fresh before each test.
	 */
	private SipHome home;

	@Before
	public void openAccountPage() {
		home = home(SipHome.class);
		// Page 2 of the pager holds the account menu; idle runs the work that the page switch
		// posts.
		SipHome.mViewPager.setCurrentItem(2);
		idle();
	}

	private void menu(int position) {
		ListView account = (ListView) home.findViewById(R.id.account);
		// Clicks the row at this position with no view. The item-click listener only gets the
		// position, so positions follow the menu order.
		account.performItemClick(null, position, 0);
		idle();
	}

	private void answer(int position, String text) {
		menu(position);
		// The row's dialog is the latest one shown, and its vcode field takes the input.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.vcode)).setText(text);
		click(dialog.findViewById(R.id.positive));
	}

	private View page() {
		// Screens opened from the menu are placed in the placeholder container, so lookups go
		// through it.
		return home.findViewById(R.id.placeholder);
	}

	private String text(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void accountAndCallSettingAndCodecOpenTheirScreens() {
		menu(0);
		// getNextStartedActivity removes the intent it returns, so each check sees only the intent
		// from the click just before it.
		assertEquals(BasePrefsWizard.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu(1);
		assertEquals(CallSettingA2Billing.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu(2);
		assertEquals(Codec.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ratesShowTheRateOfTheLongestPrefix() {
		answer(3, "");
		assertEquals("Please enter the country code", ShadowToast.getTextOfLatestToast());
		// Spaces and a plus sign do not stop a match. The number 44201234 is answered with the
		// rate of prefix 4420, as the test name says the longest prefix wins.
		answer(3, "+44 20 1234");
		assertEquals("0.0400", text(R.id.sel));
		assertEquals("United Kingdom London", text(R.id.des));
		assertEquals("4420", text(R.id.dilpre));
		assertEquals("USD", text(R.id.cur));
		assertEquals(View.GONE, page().findViewById(R.id.empty).getVisibility());
		// rateback leaves the rate page so that the menu list can be found for the next answer.
		click(page().findViewById(R.id.rateback));
		// A code with no matching rate shows the empty view and hides the tl view.
		answer(3, "777");
		assertEquals(View.VISIBLE, page().findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, page().findViewById(R.id.tl).getVisibility());
	}

	@Test
	public void callBackSavesTheDefaultCallbackNumber() {
		// Surrounding spaces are trimmed before saving, and the saved value fills the dialog when
		// the row is opened again.
		answer(4, " 15550001 ");
		assertEquals("15550001", MyApplication.getPref().getString("callbacknum", ""));
		menu(4);
		assertEquals("15550001", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.vcode))
				.getText().toString());
	}

	@Test
	public void refillRaisesTheBalanceOnceAndIsListedInTheHistory() {
		// Before any refill the history shows its empty view; cancel closes it so the menu can be
		// reached.
		menu(6);
		assertEquals(View.VISIBLE, page().findViewById(R.id.empty).getVisibility());
		click(page().findViewById(R.id.cancel));

		// The voucher exists only on the server this test runs. Its value of 5 is added to the
		// demo account's 0.00, giving Credit: 5.00 USD.
		server.addVoucher("V100", "5");
		answer(5, "V100");
		assertEquals("Refill successful", alert());
		assertEquals("Credit: 5.00 USD", NumpadFragment.balance.getText().toString());
		// A used voucher is refused the same way as an unknown one, so the balance goes up only
		// once.
		answer(5, "V100");
		assertEquals("Invalid or used voucher", alert());
		answer(5, "V404");
		assertEquals("Invalid or used voucher", alert());

		menu(6);
		ListView history = (ListView) page().findViewById(R.id.history);
		// Only the one successful refill is listed; the two refused attempts add no row.
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("5.00", ((TextView) row.findViewById(R.id.cr)).getText().toString());
	}

	@Test
	public void callHistoryListsTheCallsAndItsCallButtonFillsTheDialPad() {
		menu(7);
		ListView history = (ListView) page().findViewById(R.id.history);
		// The rows come from the server's call history for the demo account.
		assertEquals(3, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("Cost 0.08", ((TextView) row.findViewById(R.id.cost)).getText().toString());
		click(row.findViewById(R.id.call));
		// The row's call button switches the pager to page 0, the dial pad, and puts the called
		// number in its field.
		assertEquals(0, SipHome.mViewPager.getCurrentItem());
		assertEquals("442071234567", NumpadFragment.etSipNum.getText().toString());
	}

	@Test
	public void passwordWithReservedCharactersReachesTheServerInEveryRequest() throws Exception {
		// One account whose password holds & and +, characters that have meaning in a URL query,
		// with one rate and one call.
		File data = File.createTempFile("billing", ".txt");
		Files.write(data.toPath(), Arrays.asList("account demo p&ss+1 USD", "rate 4420 0.0400 London",
				"call demo 442071234567 120 2026-11-30 10:15:00 0.08"));
		// The default server is stopped first; start(0) binds a free port, so serverApi must be
		// rebuilt from its return value.
		server.stop();
		server = new BillingServer(data.getPath());
		serverApi = "http://127.0.0.1:" + server.start(0) + "/api";
		// Rates, refill, refill history and call history each send the password, so all four
		// succeeding shows that it arrives intact.
		saveAccount("p&ss+1");
		answer(3, "4420");
		assertEquals("0.0400", text(R.id.sel));
		click(page().findViewById(R.id.rateback));
		server.addVoucher("V100", "5");
		answer(5, "V100");
		assertEquals("Refill successful", alert());
		menu(6);
		assertEquals(1, ((ListView) page().findViewById(R.id.history)).getAdapter().getCount());
		click(page().findViewById(R.id.cancel));
		menu(7);
		assertEquals(1, ((ListView) page().findViewById(R.id.history)).getAdapter().getCount());

		// Setting balrec, going offline and building a new SipHome makes the home fetch the
		// balance again, so that request also carries this password.
		MyApplication.getPref().edit().putBoolean("balrec", true).commit();
		((MyApplication) home.getApplication()).setOnlineState(false);
		idle();
		Robolectric.buildActivity(SipHome.class).setup();
		idle();
		// Unlike the text set after a refill, the text set when the home starts has a leading
		// space.
		assertEquals(" Credit: 5.00 USD", NumpadFragment.balance.getText().toString());
	}

	@Test
	public void refusedAccountGivesCommunicationError() {
		// Only the password is changed, and the server's refusal is reported as a communication
		// error rather than as a login message.
		MyApplication.getPref().edit().putString("password", "wrong").commit();
		answer(3, "4420");
		assertEquals("Communication Error", alert());
	}

	@Test
	public void logoutUnregistersAndEndsTheLiveSessions() {
		MyApplication.getPref().edit().putInt("voipcall", 1).commit();
		SipHome.mViewPager.setCurrentItem(0);
		NumpadFragment.etSipNum.setText("4420");
		click(home, R.id.callImageBtn1);
		Robolectric.buildActivity(InCallActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		MyApplication app = (MyApplication) home.getApplication();
		// The session id is read before logout so the SDK can be asked about it afterwards.
		long session = app.getLines()[0].getSessionId();
		SipHome.mViewPager.setCurrentItem(2);
		idle();
		menu(8);
		PortSipSdk sdk = app.getPortSIPSDK();
		// -1 from hangUp and from call shows that the SDK takes no more calls after logout.
		assertEquals(-1, sdk.hangUp(session));
		assertEquals(-1, sdk.call("4420", false, false));
		assertFalse(app.getLines()[0].getSessionState());
		assertFalse(app.isOnline());
		// The default here is true, so the check passes only if logout stored false.
		assertFalse(MyApplication.getPref().getBoolean("register", true));
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitLeavesForTheHomeScreen() {
		menu(9);
		assertTrue(home.isFinishing());
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
