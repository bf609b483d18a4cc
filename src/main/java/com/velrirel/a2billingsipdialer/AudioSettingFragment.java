/*
 * Builds a column of check boxes, one per codec, in code rather than from a layout. Each box
 * writes its state to the preferences under "codec_" plus the codec name. Because LoginActivity
 * reads these flags only when it logs in, a change takes effect at the next login.
 */
package com.velrirel.a2billingsipdialer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * The audio codecs, each with a check box saved in the preferences; LoginActivity gives the
 * checked ones to the SIP SDK.
 */
public class AudioSettingFragment extends Fragment {
	/** RTP payload types of the codecs, in the order of CODEC_NAMES. */
	public static final int[] CODECS = { 0, 8, 18, 3, 97, 9 };
	/**
	 * Kept index-aligned with CODECS; the names also form the preference keys, so renaming one
	 * drops its saved choice back to the default.
	 */
	public static final String[] CODEC_NAMES = { "PCMU", "PCMA", "G729", "GSM", "iLBC", "G722" };

	public static boolean isChecked(String codecName) {
		// Defaults to true, so on a first run, before anything is saved, all six codecs count as
		// checked.
		return MyApplication.getPref().getBoolean("codec_" + codecName, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		for (final String name : CODEC_NAMES) {
			CheckBox box = new CheckBox(getActivity());
			box.setText(name);
			// The state is set before the listener is attached, so showing the screen writes
			// nothing to the preferences.
			box.setChecked(isChecked(name));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// commit writes synchronously, so the value is already stored when the next
					// login reads it.
					MyApplication.getPref().edit().putBoolean("codec_" + name, isChecked)
							.commit();
				}
			});
			view.addView(box);
		}
		return view;
	}
}
