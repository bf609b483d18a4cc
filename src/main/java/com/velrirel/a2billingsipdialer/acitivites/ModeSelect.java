/*
 * Shows a choice between two modes. When proceed is pressed, it stores the choice in the static
 * flag_mode and opens SipHome or LoginActivity, then closes itself.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrirel.a2billingsipdialer.R;

public class ModeSelect extends Activity {
	private RadioGroup cardmode;
	private RadioButton rbCallmode, rbDialer, radiomode;
	private Button proceed;
	/**
	 * Static and public, so other screens can read the chosen mode: 0 for call mode, 1 for any
	 * other choice.
	 */
	public static int flag_mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_select);
		addButtonListener();
	}

	private void addButtonListener() {
		cardmode = (RadioGroup) findViewById(R.id.cardMode);
		rbCallmode = (RadioButton) findViewById(R.id.rbCallmode);
		rbDialer = (RadioButton) findViewById(R.id.rbDialer);
		proceed = (Button) findViewById(R.id.proceed);

		proceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = cardmode.getCheckedRadioButtonId();

				if (id == R.id.rbCallmode) {
					flag_mode = 0;
					Intent intent = new Intent(getApplicationContext(),
							SipHome.class);
					startActivity(intent);
					finish();
				} else {
					flag_mode = 1;
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}

		});
	}
}
