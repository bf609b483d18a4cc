/*
 * Adds nothing to SimpleAdapter: each map in data fills the views whose ids are in to, taking the
 * values under the matching keys in from.
 */
package com.velrirel.a2billingsipdialer.Adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The account menu's list.
 */
public class MyMenuAdapter extends SimpleAdapter {
	public MyMenuAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
