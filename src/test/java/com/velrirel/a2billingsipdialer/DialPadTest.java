/*
 * Checks the dial pad and its call modes after a login through AppTest.home. The voipcall,
 * localaccess and callback preference ints decide what the call button does: open an SDK session
 * with an InCallActivity, send a tel: intent through the access number, send a callback request to
 * the billing server, or show an option dialog when several modes are on. Results are read from
 * the static NumpadFragment views, the app's lines and online state, started intents, toasts,
 * dialogs and the server's own call history.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrirel.a2billingsipdialer.Remote.RemoteData;
import com.velrirel.a2billingsipdialer.acitivites.InCallActivity;
import com.velrirel.a2billingsipdialer.acitivites.SipHome;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.NodeList;

public class DialPadTest extends AppTest {

	private static void modes(int voip, int local, int callback) {
		// 1 turns a mode on and 0 turns it off; the call button reads them when it is clicked.
		MyApplication.getPref().edit().putInt("voipcall", voip).putInt("localaccess", local)
				.putInt("callback", callback).commit();
	}

	private static String typed() {
		return NumpadFragment.etSipNum.getText().toString();
	}

	private static void dial(SipHome home, String number) {
		NumpadFragment.etSipNum.setText(number);
		click(home, R.id.callImageBtn1);
	}

	@Test
	public void keysDeleteAndLongPressesEditTheNumber() {
		SipHome home = home(SipHome.class);
		for (int key : new int[] { R.id.one, R.id.two, R.id.zero, R.id.star, R.id.sharp }) {
			click(home, key);
		}
		// Each key adds its character: one, two, zero, star and sharp give 120*#.
		assertEquals("120*#", typed());
		click(home, R.id.ibEditdelete);
		assertEquals("120*", typed());
		// With the cursor moved to the start, a long press on zero inserts + there instead of at
		// the end.
		NumpadFragment.etSipNum.setSelection(0);
		home.findViewById(R.id.zero).performLongClick();
		assertEquals("+120*", typed());
		// A long press on delete clears the whole field, where a click removes one character.
		home.findViewById(R.id.ibEditdelete).performLongClick();
		assertEquals("", typed());
	}

	@Test
	public void homeShowsRegisteredAndTheCreditAndFollowsTheStatus() {
		SipHome home = home(SipHome.class);
		assertEquals("Registered", NumpadFragment.status.getText().toString());
		// The credit is fetched for the demo account at login. Going offline resets both labels,
		// and the balance falls back to DEFAULT_BALANCE after the same leading space.
		assertEquals(" Credit: 0.00 USD", NumpadFragment.balance.getText().toString());
		((MyApplication) home.getApplication()).setOnlineState(false);
		idle();
		assertEquals("disconnected", NumpadFragment.status.getText().toString());
		assertEquals(" " + NumpadFragment.DEFAULT_BALANCE, NumpadFragment.balance.getText().toString());
	}

	@Test
	public void balanceIsFetchedAgainOnResumeAfterACall() throws Exception {
		SipHome home = home(SipHome.class);
		// balrec marks that the balance must be fetched again. After the voucher's 7.5 is added,
		// the new SipHome shows 7.50 and clears the flag.
		MyApplication.getPref().edit().putBoolean("balrec", true).commit();
		server.addVoucher("V1", "7.5");
		Balance.getRefill(home, "V1");
		((MyApplication) home.getApplication()).setOnlineState(false);
		idle();
		Robolectric.buildActivity(SipHome.class).setup();
		idle();
		assertEquals(" Credit: 7.50 USD", NumpadFragment.balance.getText().toString());
		assertFalse(MyApplication.getPref().getBoolean("balrec", true));
	}

	@Test
	public void voipCallHoldsALiveSessionUntilHangUp() {
		modes(1, 0, 0);
		SipHome home = home(SipHome.class);
		// 0044 becomes +44 in the in-call number, and the field is cleared once the call starts.
		dial(home, "0044201234");
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("+44201234", call.getStringExtra("number"));
		assertEquals("", typed());
		InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class, call).setup().get();
		Line line = ((MyApplication) home.getApplication()).getLines()[0];
		assertTrue(line.getSessionState());
		assertTrue(line.getSessionId() > 0);
		click(inCall, R.id.hangup);
		assertFalse(line.getSessionState());
		// Hang-up resets the session id to -1 and finishes the in-call screen.
		assertEquals(-1, line.getSessionId());
		assertTrue(inCall.isFinishing());
	}

	@Test
	public void voipCallWithoutLoginAsksForRegistration() {
		modes(1, 0, 0);
		// Built without home(), so no account is saved or logged in. The connectivity broadcast
		// still makes the app count itself online, so the refusal comes from the missing
		// registration and not from being offline.
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(((MyApplication) home.getApplication()).isOnline());
		dial(home, "4420");
		assertEquals("Please Register the User !", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void refusedVoipCallShowsCallFailed() {
		// With every codec in CODEC_NAMES turned off, the call ends with Call failed and no live
		// session.
		for (String codec : AudioSettingFragment.CODEC_NAMES) {
			MyApplication.getPref().edit().putBoolean("codec_" + codec, false).commit();
		}
		modes(1, 0, 0);
		SipHome home = home(SipHome.class);
		dial(home, "4420");
		InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Call failed", ((TextView) inCall.findViewById(R.id.status)).getText().toString());
		assertFalse(((MyApplication) home.getApplication()).getLines()[0].getSessionState());
	}

	@Test
	public void localAccessCallDialsTheAccessNumberThenTheNumber() {
		modes(0, 1, 0);
		SipHome home = home(SipHome.class);
		dial(home, "0044201234");
		// Without access_number the call is refused and the number stays typed; once the number is
		// set, a second press dials.
		assertEquals("Please set the local access number in Account", ShadowToast.getTextOfLatestToast());
		assertEquals("0044201234", typed());
		MyApplication.getPref().edit().putString("access_number", "5550100").commit();
		click(home, R.id.callImageBtn1);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// The dialled string is the access number, a comma, the number with 0044 turned into +44,
		// and #: 5550100,+44201234#.
		assertEquals("5550100,+44201234#", call.getData().getSchemeSpecificPart());
		assertEquals("", typed());
	}

	@Test
	public void callbackAsksForTheCallbackNumberThenIsRecordedByTheServer() throws Exception {
		modes(0, 0, 1);
		SipHome home = home(SipHome.class);
		dial(home, "4420");
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.vcode)).setText("15550001 ");
		click(ask.findViewById(R.id.positive));
		assertEquals("15550001", MyApplication.getPref().getString("callbacknum", ""));
		assertFalse(ask.isShowing());
		click(home, R.id.callImageBtn1);
		assertEquals("Callback started: we call 15550001, then 4420",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The server's call history for the demo account is read back over HTTP, and its last
		// called entry shows that the request reached the server.
		NodeList calls = RemoteData.load(serverApi
				+ "?action=call-history&username=demo&password=demo123").getElementsByTagName("called");
		assertEquals("4420", calls.item(calls.getLength() - 1).getTextContent());
	}

	@Test
	public void severalModesOfferTheCallOptionDialog() {
		// With all three modes on, the dialog offers callback, and choosing local access closes it
		// and sends a call intent. With callback off, the same dialog hides its callback option.
		modes(1, 1, 1);
		MyApplication.getPref().edit().putString("access_number", "5550100").commit();
		SipHome home = home(SipHome.class);
		dial(home, "4420");
		Dialog options = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, options.findViewById(R.id.call_back_a2b).getVisibility());
		click(options.findViewById(R.id.local_access_call_a2b));
		assertFalse(options.isShowing());
		assertEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());

		modes(1, 1, 0);
		dial(home, "4420");
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.call_back_a2b).getVisibility());
	}

	@Test
	public void keysSendDtmfAndConferenceJoinsTheLiveLines() {
		RecordingSdk sdk = new RecordingSdk();
		// The app's sdk field is replaced before login, so every SDK call the app makes goes
		// through the recording subclass.
		ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "sdk", sdk);
		modes(1, 0, 0);
		SipHome home = home(SipHome.class);
		dial(home, "4420");
		Robolectric.buildActivity(InCallActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		click(home, R.id.five);
		click(home, R.id.star);
		click(home, R.id.sharp);
		// Key five sends 5, star sends 10 and sharp sends 11 on the live session.
		assertEquals(Arrays.asList(5, 10, 11), sdk.dtmf);

		MyApplication app = (MyApplication) home.getApplication();
		// The conference box toggles: the first click joins the lines and the second takes them
		// off.
		click(home, R.id.conference);
		assertEquals("Make conference succeeded", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isConference());
		click(home, R.id.conference);
		assertEquals("Taken off Conference", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isConference());

		// Offline, the click is refused with a toast and the box is left unchecked.
		app.setOnlineState(false);
		click(home, R.id.conference);
		assertEquals("Not register, please regist at first.", ShadowToast.getTextOfLatestToast());
		assertFalse(NumpadFragment.cbConfrence.isChecked());
	}
}
