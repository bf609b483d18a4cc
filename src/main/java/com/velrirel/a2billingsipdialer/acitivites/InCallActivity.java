/*
 * Places the call as soon as the screen is created, using the number from the "number" extra and
 * the line NumpadFragment marks as current. On success it stores the session id on that line. The
 * Hang up button releases the line whether or not the call connected.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.portsip.PortSipSdk;
import com.velrirel.a2billingsipdialer.Line;
import com.velrirel.a2billingsipdialer.MyApplication;
import com.velrirel.a2billingsipdialer.NumpadFragment;
import com.velrirel.a2billingsipdialer.R;

/**
 * Places a VoIP call on the current line and ends it with Hang up.
 */
public class InCallActivity extends Activity {
	private PortSipSdk sdk;
	private Line line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall);
		MyApplication myApplication = (MyApplication) getApplicationContext();
		sdk = myApplication.getPortSIPSDK();
		// The line is fixed when the activity is created; later changes to the current line do not
		// affect this screen.
		line = myApplication.getLines()[NumpadFragment._CurrentlyLine];
		String number = getIntent().getStringExtra("number");
		((TextView) findViewById(R.id.number)).setText(number);
		TextView status = (TextView) findViewById(R.id.status);
		// The SDP and video flags come from the numpad's check boxes; a result of 0 or less counts
		// as a failure.
		long sessionId = sdk.call(number, NumpadFragment.cbSendSdp.isChecked(),
				NumpadFragment.cbsendVideo.isChecked());
		if (sessionId <= 0) {
			status.setText("Call failed");
		} else {
			line.setSessionId(sessionId);
			line.setSessionState(true);
			status.setText("Calling (" + getIntent().getStringExtra("type") + ")");
		}
		findViewById(R.id.hangup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// hangUp runs only for a call that was set up, but reset always runs, so a failed
				// call still frees the line.
				if (line.getSessionState()) {
					sdk.hangUp(line.getSessionId());
				}
				line.reset();
				finish();
			}
		});
	}
}
