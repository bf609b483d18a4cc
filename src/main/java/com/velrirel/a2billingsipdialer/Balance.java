/*
 * Each request builds a URL from the saved server_api, username and password, adds the action and
 * its encoded parameters, and fetches it synchronously through RemoteData.load. ask then copies
 * the text of selected tags under the first "response" element into a map, using the caller's
 * keys. The call blocks the thread it runs on, and every failure reaches the caller as an
 * IOException.
 */
package com.velrirel.a2billingsipdialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrirel.a2billingsipdialer.Remote.RemoteData;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Asks the billing server, with the saved account, for rates, refills and callbacks.
 */
public class Balance {

	/**
	 * Returns 32 lowercase hex digits; "%032x" restores leading zeros that BigInteger drops, so a
	 * digest starting with byte 0x0a gives "0a…" rather than "a…". getBytes uses the platform's
	 * default charset.
	 */
	public static String MD5(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
		return String.format("%032x", new BigInteger(1, digest));
	}

	/**
	 * The values of the tags in the server's answer to the action, keyed by the names.
	 */
	private static HashMap<String, String> ask(Context context, String action,
			String[] names, String[] tags) throws IOException {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The action text is appended without encoding, so callers must encode any parameters they
		// put into it, as the three public methods do.
		RemoteData.RemoteProperty answer = new RemoteData.RemoteProperty(0,
				RemoteData.load(pref.getString("server_api", "") + "?type=sip&action=" + action
						+ "&username=" + URLEncoder.encode(pref.getString("username", ""), "UTF-8")
						+ "&password=" + URLEncoder.encode(pref.getString("password", ""), "UTF-8")));
		// Only the first "response" element counts; any others are ignored.
		Element e = (Element) answer.getDocument().getElementsByTagName("response").item(0);
		if (e == null) {
			throw new IOException("No answer from the server");
		}
		HashMap<String, String> values = new HashMap<String, String>();
		// names and tags are paired by index, so a tag missing from the answer maps its name to ""
		// rather than to null.
		for (int i = 0; i < names.length; i++) {
			values.put(names[i], answer.getValue(e, tags[i]));
		}
		return values;
	}

	public static HashMap<String, String> getRates(Context context, String number)
			throws IOException {
		// The result has the keys sel, des, dp and cur; for example, get("sel") holds the text of
		// the Sell tag.
		return ask(context, "rates&number=" + URLEncoder.encode(number, "UTF-8"),
				new String[] { "sel", "des", "dp", "cur" },
				new String[] { "Sell", "Destination", "Dialprefix", "Currency" });
	}

	public static HashMap<String, String> getRefill(Context context, String voucher)
			throws IOException {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String hash;
		try {
			// The hash covers username, password, the fixed salt text and the voucher, joined in
			// that order; the server must join them the same way to match.
			hash = MD5(pref.getString("username", "") + pref.getString("password", "")
					+ "YOUR_REFILL_SALT" + voucher);
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so that callers handle a single exception type.
			throw new IOException(e);
		}
		return ask(context, "voucher-refill&hash=" + hash + "&voucher="
				+ URLEncoder.encode(voucher, "UTF-8"),
				new String[] { "error", "newbal" }, new String[] { "error", "newbal" });
	}

	public static String getCallBack(Context context, String callbackNumber, String destination)
			throws IOException {
		// Returns the error tag's text, or "" when the answer has no error tag.
		return ask(context, "callback&callbacknum=" + URLEncoder.encode(callbackNumber, "UTF-8")
				+ "&destination=" + URLEncoder.encode(destination, "UTF-8"),
				new String[] { "error" }, new String[] { "error" }).get("error");
	}
}
