/*
 * The home screen hosts a three-page pager and answers the pages' messages through Messanger. A
 * local-access call dials the saved access number, then the requested number. A balance message
 * updates the numpad's credit label. disconnect hangs up every line and unregisters from the SIP
 * server. The pager and its adapter are static, so the fragments can reach them.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.portsip.PortSipSdk;
import com.velrirel.a2billingsipdialer.Line;
import com.velrirel.a2billingsipdialer.MyAccount;
import com.velrirel.a2billingsipdialer.MyApplication;
import com.velrirel.a2billingsipdialer.NumpadFragment;
import com.velrirel.a2billingsipdialer.R;
import com.velrirel.a2billingsipdialer.interfaces.Messanger;

/**
 * The home screen: a pager with the dial pad, the contacts and the account menu. It places the
 * local-access calls the pages ask for.
 */
public class SipHome extends FragmentActivity implements Messanger {
	public static final int DID_CALL = 1;
	public static final int SHOW_BALANCE = 5;
	/**
	 * Set only when the running class is exactly SipHome; for subclasses these keep whatever value
	 * they held before.
	 */
	public static ViewPager mViewPager;
	public static TabsAdapter mTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity lays out its own tab bar.
		if (getClass() == SipHome.class) {
			setContentView(R.layout.sip_home);
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mTabsAdapter);
			mViewPager.setOnPageChangeListener(mTabsAdapter);
		}
	}

	@Override
	public boolean send(int type, Bundle data) {
		if (type == DID_CALL) {
			// The number is built as access number, a comma pause, the number, then '#'; for
			// access "100" and number "42" it dials "100,42#".
			String accessNumber = MyApplication.getPref().getString("access_number", "");
			if (accessNumber.length() == 0) {
				Toast.makeText(this, "Please set the local access number in Account",
						Toast.LENGTH_LONG).show();
				// Returns false so the sender knows nothing was dialled.
				return false;
			}
			// fromParts encodes '#' as %23, so it is dialled as a digit rather than read as a URI
			// fragment.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
					accessNumber + "," + data.getString("number") + "#", null)));
			return true;
		}
		if (type == SHOW_BALANCE) {
			// Writes to NumpadFragment's static balance view, which must already exist.
			NumpadFragment.balance.setText("Credit: " + data.getString("bal"));
			return true;
		}
		return false;
	}

	/**
	 * Ends the calls, unregisters from the SIP server and goes offline; finishes when quit.
	 */
	public void disconnect(boolean quit) {
		MyApplication myApplication = (MyApplication) getApplicationContext();
		PortSipSdk sdk = myApplication.getPortSIPSDK();
		// Every line is reset, including lines without a call, so all eight end up free.
		for (Line line : myApplication.getLines()) {
			if (line.getSessionState()) {
				sdk.hangUp(line.getSessionId());
			}
			line.reset();
		}
		// Unregistering comes after the hang-ups; setOnlineState then broadcasts "offline".
		sdk.unRegisterServer();
		myApplication.setOnlineState(false);
		MyApplication.getPref().edit().putBoolean("register", false).commit();
		if (quit) {
			finish();
		}
	}

	public static class TabsAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {
		private static final String[] TITLES = { "Dialpad", "Contacts", "Account" };
		/**
		 * Updated by onPageSelected; it stays 0 until the user changes pages.
		 */
		public int mCurrentPosition = 0;

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the FragmentManager does not already
			// hold the fragment for that position.
			if (position == 0) {
				return new NumpadFragment();
			}
			// Position 2, like any index other than 0 and 1, gives the account page.
			return position == 1 ? new ContactsFragment() : new MyAccount();
		}

		@Override
		public int getCount() {
			// The page count follows TITLES, so a new page needs both a title and a case in
			// getItem.
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		public void onPageSelected(int position) {
			mCurrentPosition = position;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
}
