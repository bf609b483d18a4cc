/*
 * Queries the system call log on the main thread and shows each call's number, date and duration
 * through a SimpleCursorAdapter. A view binder formats the two numeric columns, and the number
 * keeps the adapter's default text binding.
 */
package com.velrirel.a2billingsipdialer;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The phone's call log, newest first.
 */
public class CallHistory extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// _ID is selected because cursor adapters require a column named _id.
		Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
						CallLog.Calls.DURATION }, null, null, CallLog.Calls.DATE + " DESC");
		// Flag 0 turns off automatic requery, so the list shows the log as it was when the view
		// was created.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.call_log_item, cursor, new String[] { CallLog.Calls.NUMBER,
						CallLog.Calls.DATE, CallLog.Calls.DURATION },
				new int[] { R.id.number, R.id.date, R.id.duration }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// DATE holds milliseconds since the epoch; "kk" prints the hour as 1 to 24,
				// giving, for example, "2014-03-05 24:10".
				if (view.getId() == R.id.date) {
					((TextView) view).setText(DateFormat.format("yyyy-MM-dd kk:mm",
							cursor.getLong(columnIndex)));
					return true;
				}
				if (view.getId() == R.id.duration) {
					((TextView) view).setText(cursor.getLong(columnIndex) + " s");
					return true;
				}
				// Returning false leaves the number column to the adapter's default text binding.
				return false;
			}
		});
		list.setAdapter(adapter);
		return list;
	}
}
