/*
 * A SimpleCursorAdapter over the contacts cursor, created with flag 0 so it does not requery
 * automatically. The nested Row types, Section and Item, model a list of letter headers and
 * entries, and setRows keeps such a list.
 */
package com.velrirel.a2billingsipdialer.acitivites;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the contacts cursor's rows; keeps the letter sections built for them.
 */
public class PhonebookAdapter extends SimpleCursorAdapter {
	private List<Row> rows = new ArrayList<Row>();

	/**
	 * The constructor is package-private, so only classes in this package can create rows or
	 * subclass Row.
	 */
	public static abstract class Row {
		public final String text;

		Row(String text) {
			this.text = text;
		}
	}

	public static final class Section extends Row {
		public Section(String text) {
			super(text);
		}
	}

	public static final class Item extends Row {
		public Item(String text) {
			super(text);
		}
	}

	public PhonebookAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	public void setRows(List<Row> rows) {
		// The list is kept by reference, so later changes the caller makes to it are seen here.
		this.rows = rows;
	}
}
