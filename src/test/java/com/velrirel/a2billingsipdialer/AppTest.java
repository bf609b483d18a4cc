/*
 * Base for the app's Robolectric tests. Before each test it runs AsyncTask work inline, starts a
 * local BillingServer on a free port and records its API address, resets the static mode flags the
 * app reads, and registers an in-memory contacts and call-log provider. Subclasses log in through
 * home(), drive the UI with click and idle, and read the results. The current server is stopped
 * after every test.
 */
package com.velrirel.a2billingsipdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import billing.BillingServer;

import com.portsip.PortSipSdk;
import com.velrirel.a2billingsipdialer.acitivites.LoginActivity;
import com.velrirel.a2billingsipdialer.acitivites.ModeSelect;
import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the billing stand-in on a free port, gives the phone contacts and a call log, and
 * resets the app's static state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Tests that start their own server replace this field, and stopServer stops whichever server
	 * is current.
	 */
	protected BillingServer server;
	protected String serverApi;
	protected ActivityController<? extends Activity> homeController;

	@Before
	public void startApp() throws Exception {
		// Each task runs on the calling thread, so AsyncTask background work finishes at once and
		// only its posted results wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		server = new BillingServer("stubs/billing/billing-data.txt");
		// start(0) returns the port it bound, and that port forms the URL the app is given.
		serverApi = "http://127.0.0.1:" + server.start(0) + "/api";
		// These statics outlive a single test in the same JVM, so they are reset every time.
		SplashActivity.a2billing = true;
		SplashActivity.mobisip = false;
		ModeSelect.flag_mode = 0;
		NumpadFragment._CurrentlyLine = 0;
		// Each create makes its own provider instance, and table() picks the table by authority.
		Robolectric.buildContentProvider(PhoneProvider.class).create("com.android.contacts");
		Robolectric.buildContentProvider(PhoneProvider.class).create("call_log");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		// Runs every task queued on the paused main looper, including results posted by the inline
		// AsyncTasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected void saveAccount(String password) {
		// commit writes synchronously, so LoginActivity sees these values when it starts.
		MyApplication.getPref().edit().putString("server_api", serverApi)
				.putString("username", "demo").putString("password", password).commit();
	}

	/** The SDK stand-in, recording the DTMF codes the app sends on live sessions. */
	public static class RecordingSdk extends PortSipSdk {
		public final List<Integer> dtmf = new ArrayList<Integer>();

		@Override
		public int sendDtmf(long sessionId, int mode, int code, int duration, boolean playTone) {
			// A code is recorded only when the SDK returns 0, so codes rejected by the SDK leave
			// no entry.
			int result = super.sendDtmf(sessionId, mode, code, duration, playTone);
			if (result == 0) {
				dtmf.add(code);
			}
			return result;
		}
	}

	/** Logs in with the sample account as the app does and opens the home it asks for. */
	protected <T extends Activity> T home(Class<T> home) {
		saveAccount("demo123");
		// EXTRA_TEXT set to true makes LoginActivity log in with the saved account at once and
		// start the home.
		Activity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra(Intent.EXTRA_TEXT, true)).setup().get();
		idle();
		// The home is built from the intent LoginActivity started, so any extras that intent
		// carries reach it.
		homeController = Robolectric.buildActivity(home, shadowOf(login).getNextStartedActivity())
				.setup();
		idle();
		return home.cast(homeController.get());
	}

	/** The phone's contacts and call log, as tables behind a content provider. */
	public static class PhoneProvider extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) gives an in-memory database that lives only as long as this
		 * provider instance.
		 */
		private SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("create table phones (_id integer primary key, display_name text, data1 text)");
			db.execSQL("create table calls (_id integer primary key, number text, date integer, duration integer)");
			return true;
		}

		private static String table(Uri uri) {
			// Any authority other than call_log, com.android.contacts included, maps to the phones
			// table.
			return uri.getAuthority().equals("call_log") ? "calls" : "phones";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A numeric last segment, such as the id that insert appends, turns the query into a
			// lookup of that row and replaces any selection given.
			if (uri.getLastPathSegment().matches("\\d+")) {
				selection = "_id = ?";
				args = new String[] { uri.getLastPathSegment() };
			}
			return db.query(table(uri), projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given URI, so the returned URI can be queried back
			// through the id branch of query.
			return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
