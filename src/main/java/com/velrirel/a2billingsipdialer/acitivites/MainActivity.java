/*
 * Hosts the main dialer screen: a bar of four radio-button tabs swaps fragments into the content
 * container. The field frontFragment tracks which fragment is on screen. Fragments are created on
 * first use and then reused. The contacts tab opens the system contact picker instead of a
 * fragment. The picked number is kept until onResume hands it to the numpad. quit and logout use
 * the application's PortSip SDK and line array to end every call and unregister before the
 * activity closes.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velrirel.a2billingsipdialer.AudioSettingFragment;
import com.velrirel.a2billingsipdialer.CallHistory;
import com.velrirel.a2billingsipdialer.Line;
import com.velrirel.a2billingsipdialer.MyApplication;
import com.velrirel.a2billingsipdialer.NumpadFragment;
import com.velrirel.a2billingsipdialer.R;
import com.velrirel.a2billingsipdialer.Session;
import com.velrirel.a2billingsipdialer.MyAccount;
import com.velrirel.a2billingsipdialer.util.FontStyle;
import com.portsip.PortSipSdk;

public class MainActivity extends SipHome {
	private PortSipSdk sdk;
	private MyApplication myApplication;
	protected RadioButton tab_contacts, tab_numpad, call_log, tab_setting;
	private static final int SELECT_CONTACT = 10;
	RadioGroup menuGroup;
	Context mContext;
	FontStyle fontStyle;
	MyOnCheckChangeListen myCheckedChanged;
	final int MENU_QUIT = 0;
	NumpadFragment numpadFragment = null;
	CallHistory callLogFragment = null;
	MyAccount settingFragment = null;
	AudioSettingFragment audioSettingFragment = null;
	/**
	 * The fragment currently in R.id.content, compared by identity with the cached fragment fields
	 * to pick the tab to check and to skip reloading what is already shown.
	 */
	Fragment frontFragment;
	Session session;
	/**
	 * Set by onActivityResult and used once by onResume, which runs after the picker result is
	 * delivered; onResume then sets it back to null.
	 */
	String number;
	View contentView = null;
	public static boolean flag = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainview);

		mContext = this;
		contentView = findViewById(R.id.content);
		fontStyle = new FontStyle(MainActivity.this);
		menuGroup = (RadioGroup) findViewById(R.id.tab_menu);
		tab_contacts = (RadioButton) findViewById(R.id.tab_contacts);
		tab_numpad = (RadioButton) findViewById(R.id.tab_numpad);
		call_log = (RadioButton) findViewById(R.id.call_log);
		tab_setting = (RadioButton) findViewById(R.id.tab_setting);

		tab_contacts.setTypeface(fontStyle.getPulSarjsWebFont());
		tab_numpad.setTypeface(fontStyle.getPulSarjsWebFont());
		call_log.setTypeface(fontStyle.getPulSarjsWebFont());
		tab_setting.setTypeface(fontStyle.getPulSarjsWebFont());

		// Runs before the listener is registered at the end of onCreate, so checking the numpad
		// tab here does not trigger onCheckedChanged.
		loadNumPadFragment();

		myApplication = (MyApplication) getApplicationContext();

		sdk = myApplication.getPortSIPSDK();
		myCheckedChanged = new MyOnCheckChangeListen();
		menuGroup.setOnCheckedChangeListener(myCheckedChanged);

	}

	/**
	 * Time of the last back press on the numpad; being static it outlives this activity instance.
	 * Example: presses at 10000 ms and 11500 ms give 10000 + 2000 > 11500, so the second press
	 * exits.
	 */
	private static long back_pressed;

	@Override
	public void onBackPressed() {
		if (frontFragment == numpadFragment) {
			if (back_pressed + 2000 > System.currentTimeMillis())
				super.onBackPressed();
			else
				Toast.makeText(getBaseContext(), "Press once again to exit!",
						Toast.LENGTH_SHORT).show();
			back_pressed = System.currentTimeMillis();
		} else {
			// On any other tab, back returns to the numpad instead of leaving the activity.
			loadNumPadFragment();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == SELECT_CONTACT) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();
				// We only need the NUMBER column, because there will be only
				// one row in the result
				String[] projection = { Phone.NUMBER };

				// Perform the query on the contact to get the NUMBER column
				// We don't need a selection or sort order (there's only one
				// result for the given URI)
				Cursor cursor = getContentResolver().query(contactUri,
						projection, null, null, null);
				// The projection holds only NUMBER, and only the first row is read.
				cursor.moveToFirst();

				// Retrieve the phone number from the NUMBER column
				int column = cursor.getColumnIndex(Phone.NUMBER);
				number = cursor.getString(column);

				cursor.close();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A number from the contact picker goes to the current numpad instance, and then a fresh
		// NumpadFragment replaces it on screen.
		if (number != null) {
			numpadFragment.dialPadNumber(number);
			numpadFragment = new NumpadFragment();
			setChecked(R.id.tab_numpad);
			frontFragment = numpadFragment;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, numpadFragment).commit();
			number = null;
		}
		// Re-checks the tab that matches frontFragment, since picking a contact left the contacts
		// tab checked.
		if (frontFragment == numpadFragment) {
			tab_numpad.setChecked(true);
		} else if (frontFragment == callLogFragment) {
			call_log.setChecked(true);
		} else if (frontFragment == settingFragment || frontFragment == audioSettingFragment) {
			tab_setting.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Each load method follows the same order: create the fragment if needed, check its tab,
	 * record it as frontFragment, then replace the container. setChecked runs before frontFragment
	 * changes, so a listener call fired by it still sees the previous fragment.
	 */
	public void loadNumPadFragment() {
		if (null == numpadFragment) {
			numpadFragment = new NumpadFragment();
		}
		setChecked(R.id.tab_numpad);
		frontFragment = numpadFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, numpadFragment).commit();
	}

	public void loadCallLogFragment() {
		if (null == callLogFragment) {
			callLogFragment = new CallHistory();
		}
		setChecked(R.id.call_log);
		frontFragment = callLogFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, callLogFragment).commit();

	}

	/**
	 * Has no tab of its own; it checks the settings tab, so onResume and the settings case treat
	 * it like the account settings.
	 */
	public void loadAudioSettingFragment() {
		if (null == audioSettingFragment) {
			audioSettingFragment = new AudioSettingFragment();
		}
		setChecked(R.id.tab_setting);
		frontFragment = audioSettingFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, audioSettingFragment).commit();
	}

	private void loadSettingFragment() {
		if (null == settingFragment) {
			settingFragment = new MyAccount();
		}
		setChecked(R.id.tab_setting);
		frontFragment = settingFragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, settingFragment).commit();
	}

	class MyOnCheckChangeListen implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tab_contacts:
				// The contacts tab shows no fragment; the result comes back to onActivityResult
				// under SELECT_CONTACT.
				Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user
																// only
																// contacts
																// w/ phone
																// numbers
				startActivityForResult(pickContactIntent, SELECT_CONTACT);
				break;
			case R.id.tab_numpad: {
				// Skips the fragment transaction when the numpad is already showing, for example
				// when onResume re-checks its tab.
				if (frontFragment != numpadFragment) {
					loadNumPadFragment();
				}
				break;
			}
			case R.id.call_log: {
				if ((frontFragment == audioSettingFragment)
						&& (frontFragment == settingFragment)) {
				} else {
					loadCallLogFragment();
				}
				break;
			}
			case R.id.tab_setting:
				// Skips reloading when settings or audio settings is already shown.
				if (frontFragment != settingFragment && frontFragment != audioSettingFragment) {
					loadSettingFragment();
				}
				break;
			default:
				// Any id other than the four tabs throws, including the -1 a RadioGroup reports
				// when its check is cleared.
				throw new UnsupportedOperationException("could not find fragment");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MENU_QUIT (0) is the item id that onOptionsItemSelected compares against.
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, "Quit");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_QUIT) {
			quit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	NumpadFragment getNumpadFragment() {
		return numpadFragment;
	}

	/**
	 * Teardown runs only while online. For each of MAX_LINES lines, an incoming call is rejected
	 * with SIP 486 (Busy Here) and a live session is hung up. The line is then reset, and the app
	 * unregisters and deletes the call manager. Notifications are cancelled and the activity
	 * finishes whether or not it was online.
	 */
	public void quit() {
		if (myApplication.isOnline()) {
			Line[] mLines = myApplication.getLines();
			for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
				if (mLines[i].getRecvCallState()) {
					sdk.rejectCall(mLines[i].getSessionId(), 486);
				} else if (mLines[i].getSessionState()) {
					sdk.hangUp(mLines[i].getSessionId());
				}
				mLines[i].reset();
			}
			myApplication.setOnlineState(false);
			// Unregister from sip server
			sdk.unRegisterServer();
			sdk.DeleteCallManager();
		}

		NotificationManager nm;
		nm = (NotificationManager) MainActivity.this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		this.finish();
	}

	public void setChecked(int id) {
		// The id must name a RadioButton in this layout. Checking it unchecks the other tabs in
		// the group and fires the listener.
		RadioButton tempRadioButton = (RadioButton) this.findViewById(id);
		tempRadioButton.setChecked(true);
	}

	/**
	 * Does the same line teardown as quit, but without first checking isOnline.
	 */
	private void offline() {
		Line[] mLines = myApplication.getLines();
		for (int i = 0; i < MyApplication.MAX_LINES; ++i) {
			if (mLines[i].getRecvCallState()) {
				sdk.rejectCall(mLines[i].getSessionId(), 486);
			} else if (mLines[i].getSessionState()) {
				sdk.hangUp(mLines[i].getSessionId());
			}
			mLines[i].reset();
		}
		myApplication.setOnlineState(false);
		// Unregister from sip server
		sdk.unRegisterServer();
		sdk.DeleteCallManager();
	}

	public void changeOpcode() {
		// logout already starts LoginActivity and finishes this activity, so OpcodeActivity is
		// started after the login screen.
		logout(false);

		Intent intent = new Intent(MainActivity.this, OpcodeActivity.class);
		startActivity(intent);
	}

	public void logout(boolean autoLogin) {
		offline();

		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		// autoLogin travels as a boolean extra under the EXTRA_TEXT key.
		intent.putExtra(Intent.EXTRA_TEXT, autoLogin);
		startActivity(intent);
		MainActivity.this.finish();
	}
}
