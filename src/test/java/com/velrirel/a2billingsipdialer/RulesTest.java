package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velrirel.a2billingsipdialer.Remote.RemoteData;

import java.io.IOException;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

public class RulesTest extends AppTest {

	@Test
	public void formatNumberTurnsOnlyALeadingDoubleZeroIntoPlus() {
		assertEquals("+4420", NumpadFragment.formatNumber("004420"));
		assertEquals("+4420", NumpadFragment.formatNumber("+4420"));
		// Only a leading "00" is replaced: "10044" keeps its inner 00, and "0" is too short to
		// match.
		assertEquals("10044", NumpadFragment.formatNumber("10044"));
		assertEquals("0", NumpadFragment.formatNumber("0"));
	}

	@Test
	public void md5IsThirtyTwoLowercaseHexDigits() throws Exception {
		// These are the standard MD5 digests of "" and "a". The second starts "0c", so a byte
		// below 0x10 keeps its leading zero.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Balance.MD5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Balance.MD5("a"));
	}

	private RemoteData.RemoteProperty fetch(String url) {
		// The result starts as a non-null property, so assertNull proves that the callback ran and
		// delivered null, rather than that it never ran.
		final RemoteData.RemoteProperty[] result = { new RemoteData.RemoteProperty(0, null) };
		// The id 7 is only carried through; getValueGives... checks that getId returns it
		// unchanged.
		new RemoteData(7, new RemoteData.OnRemoteCompleated() {
			public void remoteCompleated(RemoteData.RemoteProperty property) {
				result[0] = property;
			}
		}).execute(RemoteData.RESULT_XML, url);
		// idle() must let the task run and deliver its callback before result[0] is read.
		idle();
		return result[0];
	}

	@Test
	public void remoteDataGivesNullOnAnyFailureAndReadsTags() {
		// A URL with no host fails, and the failure arrives as a null property rather than as an
		// exception.
		assertNull(fetch("?action=login"));
		server.stop();
		assertNull(fetch(serverApi + "?action=login"));
	}

	@Test
	public void getValueGivesTheFirstTagOrEmptyAndThrowsWithoutAnElement() throws Exception {
		RemoteData.RemoteProperty answer = fetch(serverApi + "?action=login&username=demo&password=demo123");
		assertEquals(7, answer.getId());
		Element e = (Element) answer.getDocument().getElementsByTagName("response").item(0);
		assertEquals("0.00 USD", answer.getValue(e, "bal"));
		// A tag missing from the response gives "" rather than null.
		assertEquals("", answer.getValue(e, "newbal"));
		try {
			answer.getValue(null, "bal");
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void billingRefusalsReachTheApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// saveAccount sets the password that Balance sends. Switching it to "wrong" later makes
		// the server refuse every request.
		saveAccount("demo123");
		HashMap<String, String> rate = Balance.getRates(context, "0091 98");
		assertEquals("0.0800", rate.get("sel"));
		assertEquals("India", rate.get("des"));
		// An unrated number gives a sel of -1 rather than an error.
		assertEquals("-1", Balance.getRates(context, "777").get("sel"));
		assertEquals("No rate for destination", Balance.getCallBack(context, "15550001", "777"));
		assertEquals("Invalid or used voucher", Balance.getRefill(context, "NONE").get("error"));
		saveAccount("wrong");
		assertEquals("Invalid username or password", Balance.getCallBack(context, "1555", "4420"));
		// After the server stops, Balance throws IOException, unlike RemoteData, which hands back
		// null.
		server.stop();
		try {
			Balance.getRates(context, "4420");
			fail();
		} catch (IOException expected) {
		}
	}
}
