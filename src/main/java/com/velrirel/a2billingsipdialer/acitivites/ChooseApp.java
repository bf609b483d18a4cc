/*
 * Starts one of two flows. Before leaving, it records the choice in SplashActivity's static flags,
 * which LoginActivity later reads to pick the home screen. It finishes itself, so the back key
 * does not return to it.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velrirel.a2billingsipdialer.R;

/**
 * Chooses between the A2Billing dialer (login first) and MobiSIP (mode choice first).
 */
public class ChooseApp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_app);
		findViewById(R.id.a2billing).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both flags are written together, so exactly one of them is true after a choice.
				SplashActivity.a2billing = true;
				SplashActivity.mobisip = false;
				Intent intent = new Intent(ChooseApp.this, LoginActivity.class);
				// The boolean is passed through unchanged; LoginActivity treats true as a request
				// to log in automatically with the saved credentials.
				intent.putExtra(Intent.EXTRA_TEXT,
						getIntent().getBooleanExtra(Intent.EXTRA_TEXT, false));
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.mobisip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SplashActivity.a2billing = false;
				SplashActivity.mobisip = true;
				startActivity(new Intent(ChooseApp.this, ModeSelect.class));
				finish();
			}
		});
	}
}
