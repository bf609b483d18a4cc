/*
 * Shows the splash layout, then after TIMEOUT (3000 ms) opens ModeSelect or ChooseApp and
 * finishes. The two static flags choose the target screen. The delayed jump is tied to the resumed
 * state, so leaving early cancels it.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.velrirel.a2billingsipdialer.R;

public class SplashActivity extends Activity {
	private static final long TIMEOUT = 3000;

	/**
	 * With these starting values (false, true), the ChooseApp branch runs. If both flags are
	 * equal, neither branch runs and the splash stays open.
	 */
	public static boolean mobisip = false;
	public static boolean a2billing = true;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted again on every resume; onPause drops it, so only one 3000 ms jump is ever queued.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mobisip && !a2billing) {
					Intent intent = new Intent(SplashActivity.this, ModeSelect.class);
					intent.putExtra(Intent.EXTRA_TEXT, true);
					startActivity(intent);
					finish();
				} else if ((!mobisip && a2billing)) {
					Intent intent = new Intent(SplashActivity.this, ChooseApp.class);
					intent.putExtra(Intent.EXTRA_TEXT, true);
					startActivity(intent);
					finish();
				}
			}
		}, TIMEOUT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}

}
