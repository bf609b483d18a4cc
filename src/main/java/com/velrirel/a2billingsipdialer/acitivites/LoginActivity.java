/*
 * The login form saves the server API URL, username and password to the preferences, then sends
 * the login request through RemoteData. remoteCompleated checks the answer and loads the checked
 * codecs into the SDK. It then registers with the host of the API URL and goes online. Finally it
 * opens MainActivity or SipHome, depending on SplashActivity.mobisip.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.portsip.PortSipSdk;
import com.velrirel.a2billingsipdialer.AudioSettingFragment;
import com.velrirel.a2billingsipdialer.MyApplication;
import com.velrirel.a2billingsipdialer.R;
import com.velrirel.a2billingsipdialer.Remote.RemoteData;

import org.w3c.dom.Element;

/**
 * Logs in to the billing server, registers with the SIP server and opens the home screen.
 */
public class LoginActivity extends Activity implements RemoteData.OnRemoteCompleated {
	private static final int LOGIN = 1;
	private EditText server, username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		server = (EditText) findViewById(R.id.server);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		// The form starts with the saved values, which makes the automatic login below possible.
		server.setText(MyApplication.getPref().getString("server_api", ""));
		username.setText(MyApplication.getPref().getString("username", ""));
		password.setText(MyApplication.getPref().getString("password", ""));
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		// Auto-login runs only when the caller asked for it and the saved username and password
		// are both non-empty.
		if (getIntent().getBooleanExtra(Intent.EXTRA_TEXT, false)
				&& username.getText().length() > 0 && password.getText().length() > 0) {
			login();
		}
	}

	private void login() {
		String serverApi = server.getText().toString().trim();
		String user = username.getText().toString().trim();
		String pass = password.getText().toString().trim();
		// The fields are trimmed first, so input made only of spaces counts as empty.
		if (serverApi.length() == 0 || user.length() == 0 || pass.length() == 0) {
			Toast.makeText(this, "Please enter server, username and password",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The values are saved before the answer arrives, so they stay stored even when the login
		// fails.
		MyApplication.getPref().edit().putString("server_api", serverApi)
				.putString("username", user).putString("password", pass).commit();
		RemoteData remoteData = new RemoteData(LOGIN, this);
		remoteData.setProgressDialog(this);
		// Parameter order matters: RemoteData takes the URL from the second parameter.
		remoteData.execute(RemoteData.RESULT_XML, serverApi + "?type=sip&action=login&username="
				+ Uri.encode(user) + "&password=" + Uri.encode(pass));
	}

	@Override
	public void remoteCompleated(RemoteData.RemoteProperty result) {
		// A null result means the request or the parsing failed; an answer without a "response"
		// element is treated the same way.
		Element e = result == null ? null
				: (Element) result.getDocument().getElementsByTagName("response").item(0);
		// Only status "-1" counts as a refusal; any other status, including a missing tag read as
		// "", is taken as success.
		if (e == null || result.getValue(e, "status").equals("-1")) {
			Toast.makeText(this, e == null ? "Communication Error" : "Login failed: "
					+ result.getValue(e, "error"), Toast.LENGTH_LONG).show();
			return;
		}
		MyApplication myApplication = (MyApplication) getApplicationContext();
		PortSipSdk sdk = myApplication.getPortSIPSDK();
		// The SDK's codec list is cleared first, so codecs unchecked since the last login are
		// dropped; the checked ones are then added in CODECS order.
		sdk.clearAudioCodec();
		for (int i = 0; i < AudioSettingFragment.CODECS.length; i++) {
			if (AudioSettingFragment.isChecked(AudioSettingFragment.CODEC_NAMES[i])) {
				sdk.addAudioCodec(AudioSettingFragment.CODECS[i]);
			}
		}
		int code = sdk.setUser(MyApplication.getPref().getString("username", ""),
				MyApplication.getPref().getString("password", ""),
				Uri.parse(MyApplication.getPref().getString("server_api", "")).getHost());
		if (code == 0) {
			// Registration is attempted only when setUser returned 0.
			code = sdk.registerServer(90);
		}
		// "register" is true only when both steps returned 0; the online state below is set in
		// either case.
		MyApplication.getPref().edit().putBoolean("register", code == 0).commit();
		myApplication.setOnlineState(true);
		// SplashActivity.mobisip was set in ChooseApp and chooses which home screen opens.
		startActivity(new Intent(this, SplashActivity.mobisip ? MainActivity.class : SipHome.class));
		finish();
	}
}
