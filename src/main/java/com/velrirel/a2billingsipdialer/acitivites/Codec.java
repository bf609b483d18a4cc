package com.velrirel.a2billingsipdialer.acitivites;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velrirel.a2billingsipdialer.AudioSettingFragment;
import com.velrirel.a2billingsipdialer.R;

public class Codec extends FragmentActivity {
	AudioSettingFragment audioSettingFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codec);
		// A recreated activity gets its fragment back from the saved state; only a new one adds it.
		if (audioSettingFragment == null) {
			audioSettingFragment = new AudioSettingFragment();
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.codec_container, audioSettingFragment).commit();
		}
	}
}
