// A plain stand-in for the calling service's billing server HTTP API (the real server can't be had here).
// It keeps its state in memory, seeded from a data file (accounts, rates by dial prefix, past calls).
// It answers unpaid: the data file holds no voucher; a voucher exists only when a test's own call adds one.
// Run: java stubs/billing/BillingServer.java PORT DATAFILE

package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves a query-string API over HTTP on the loopback address: the constructor loads accounts,
 * prefix rates and past calls from the data file and rejects any line it does not recognise, start
 * binds the server, and each request runs handle, which parses the query and builds an XML reply
 * in answer while holding the object's lock, the same lock addVoucher takes. A request gets status
 * -1 unless its username and password match a loaded account; the action parameter then picks the
 * reply. Rate lookup and callback drop spaces and a leading + or 00, then use the longest dial
 * prefix that matches. Every reply, error or not, goes out with HTTP status 200.
 */
public class BillingServer {
	static class Account {
		String password;
		String currency;
		BigDecimal balance = BigDecimal.ZERO;
		List<String[]> refills = new ArrayList<String[]>();
		List<String[]> calls = new ArrayList<String[]>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String[]> rates = new LinkedHashMap<String, String[]>();
	private final Map<String, BigDecimal> vouchers = new HashMap<String, BigDecimal>();
	private HttpServer server;

	public BillingServer(String dataFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				if (f[0].equals("account") && f.length >= 4) {
					Account a = new Account();
					a.password = f[2];
					a.currency = f[3];
					accounts.put(f[1], a);
				} else if (f[0].equals("rate") && f.length >= 4) {
					String dest = line.split("\\s+", 4)[3];
					rates.put(f[1], new String[] { f[2], dest });
				} else if (f[0].equals("call") && f.length >= 7 && accounts.containsKey(f[1])) {
					accounts.get(f[1]).calls.add(new String[] { f[2], f[3], f[4] + " " + f[5], f[6] });
				} else {
					throw new IOException("Bad line in " + dataFile + ": " + line);
				}
			}
		} finally {
			in.close();
		}
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized void addVoucher(String code, String credit) {
		vouchers.put(code, new BigDecimal(credit));
	}

	private void handle(HttpExchange ex) throws IOException {
		String body;
		synchronized (this) {
			body = answer(query(ex.getRequestURI().getRawQuery()));
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, "UTF-8").trim(), URLDecoder.decode(v, "UTF-8").trim());
		}
		return q;
	}

	private String answer(Map<String, String> q) {
		String action = get(q, "action");
		String user = get(q, "username");
		Account a = accounts.get(user);
		if (a == null || !a.password.equals(get(q, "password"))) {
			return one(-1, "Invalid username or password", "");
		}
		if (action.equals("login")) {
			return one(0, "", field("bal", money(a)));
		} else if (action.equals("rates")) {
			String number = digits(get(q, "number"));
			String p = number.isEmpty() ? null : prefix(number);
			if (p == null) {
				String msg = number.isEmpty() ? "Missing number" : "No rate for this number";
				return one(0, msg, field("Sell", "-1") + field("Destination", "")
						+ field("Dialprefix", "") + field("Currency", ""));
			}
			return one(0, "", field("Sell", rates.get(p)[0]) + field("Destination", rates.get(p)[1])
					+ field("Dialprefix", p) + field("Currency", a.currency));
		} else if (action.equals("voucher-refill")) {
			String voucher = get(q, "voucher");
			if (!md5(user + a.password + "YOUR_REFILL_SALT" + voucher).equals(get(q, "hash"))) {
				return one(0, "Invalid hash", "");
			}
			BigDecimal credit = vouchers.remove(voucher);
			if (credit == null) {
				return one(0, "Invalid or used voucher", "");
			}
			a.balance = a.balance.add(credit);
			a.refills.add(new String[] { credit.setScale(2, RoundingMode.HALF_UP).toPlainString(), now() });
			return one(0, "Refill successful", field("newbal", money(a)));
		} else if (action.equals("refill-history") || action.equals("call-history")) {
			boolean refill = action.equals("refill-history");
			List<String[]> records = refill ? a.refills : a.calls;
			if (records.isEmpty()) {
				return "<responses/>";
			}
			StringBuilder sb = new StringBuilder("<responses>");
			for (String[] r : records) {
				sb.append("<response>");
				if (refill) {
					sb.append(field("Credit", r[0])).append(field("Date", r[1]));
				} else {
					sb.append(field("called", r[0])).append(field("duration", r[1]))
							.append(field("starttime", r[2])).append(field("bill", r[3]));
				}
				sb.append("</response>");
			}
			return sb.append("</responses>").toString();
		} else if (action.equals("callback")) {
			String back = get(q, "callbacknum");
			String dest = digits(get(q, "destination"));
			if (dest.isEmpty() || prefix(dest) == null) {
				return one(0, "No rate for destination", "");
			}
			if (back.isEmpty()) {
				return one(0, "Missing callback number", "");
			}
			a.calls.add(new String[] { dest, "0", now(), "0.00" });
			return one(0, "Callback started: we call " + back + ", then " + dest, "");
		}
		return one(-1, "Unknown action", "");
	}

	private static String get(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private static String digits(String number) {
		String n = number.replace(" ", "");
		if (n.startsWith("+")) {
			return n.substring(1);
		}
		return n.startsWith("00") ? n.substring(2) : n;
	}

	private String prefix(String number) {
		String best = null;
		for (String p : rates.keySet()) {
			if (number.startsWith(p) && (best == null || p.length() > best.length())) {
				best = p;
			}
		}
		return best;
	}

	private static String money(Account a) {
		return a.balance.setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + a.currency;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String one(int status, String error, String fields) {
		return "<response>" + field("status", String.valueOf(status)) + field("error", error) + fields + "</response>";
	}

	private static String field(String tag, String text) {
		String t = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<" + tag + ">" + t + "</" + tag + ">";
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/billing/BillingServer.java PORT DATAFILE");
			System.exit(2);
		}
		int port = new BillingServer(args[1]).start(Integer.parseInt(args[0]));
		System.out.println("Billing stand-in ready; set server_api to http://127.0.0.1:" + port + "/api");
	}
}
