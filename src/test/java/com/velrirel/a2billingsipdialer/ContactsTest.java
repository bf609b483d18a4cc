/*
 * Checks the contacts page of SipHome: its list, its search field and its side index of letters.
 * contacts() inserts name and number pairs through the content resolver into the in-memory phones
 * table, builds a SipHome without logging in, and switches to page 1. letters() reads the side
 * index as one string, and touch() presses a letter and returns the list's selected position.
 */
package com.velrirel.a2billingsipdialer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrirel.a2billingsipdialer.acitivites.SipHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactsTest extends AppTest {

	private SipHome contacts(String... namesAndNumbers) {
		// Arguments must come as name, number pairs.
		for (int i = 0; i < namesAndNumbers.length; i += 2) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME, namesAndNumbers[i]);
			values.put(Phone.NUMBER, namesAndNumbers[i + 1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		SipHome.mViewPager.setCurrentItem(1);
		idle();
		return home;
	}

	private static String letters(SipHome home) {
		LinearLayout side = (LinearLayout) home.findViewById(R.id.sideIndex);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < side.getChildCount(); i++) {
			letters.append(((TextView) side.getChildAt(i)).getText());
		}
		return letters.toString();
	}

	@Test
	public void contactsAreListedWithTheirNumbersAndSearched() throws Exception {
		SipHome home = contacts("Bob", "222", "Alice", "111", "Carol", "333");
		ListView list = (ListView) home.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		TextView number = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.num);
		// Contacts are inserted as Bob, Alice, Carol, yet the first row holds Alice's number, so
		// the list is sorted by name.
		assertEquals("111", number.getText().toString());
		assertEquals("ABC", letters(home));

		((EditText) home.findViewById(256)).setText(" aro ");
		// The search filter answers asynchronously, so the loop waits up to about two seconds, 100
		// rounds of 20 ms, for a single row and idles the looper each round.
		for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		number = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name);
		assertEquals("Carol", number.getText().toString());
	}

	@Test
	public void sideIndexGroupsNumbersUnderHashAndCaseUnderOneLetter() {
		// A name starting with a digit falls under #, and bo and Bea share B, so four contacts
		// give three letters.
		assertEquals("#AB", letters(contacts("bo", "1", "Al", "2", "911 help", "3", "Bea", "4")));
	}

	/** Touches the side index at the middle of its letter at this index, as a finger would. */
	private static int touch(SipHome home, int letter) {
		LinearLayout side = (LinearLayout) home.findViewById(R.id.sideIndex);
		View view = side.getChildAt(letter);
		// Coordinates are relative to the side index: x is 10, and y is the letter's top plus half
		// its height.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10,
				view.getTop() + view.getHeight() / 2f, 0));
		return ((ListView) home.findViewById(R.id.list)).getSelectedItemPosition();
	}

	@Test
	public void sideIndexLetterSelectsItsFirstContact() {
		SipHome home = contacts("Al", "1", "Ann", "2", "Dora", "3", "Eve", "4", "Fay", "5", "al", "6", "gus", "7");
		assertEquals("ADEFG", letters(home));
		// The list shows the contacts alone: Al, Ann, Dora, Eve, Fay, al, gus.
		assertEquals(0, touch(home, 0));
		// Each letter selects the first name starting with it, in either case: D is Dora at 2, E
		// is Eve at 3, F is Fay at 4, and G is gus at 6, since al sits at 5 after Fay.
		assertEquals(2, touch(home, 1));
		assertEquals(3, touch(home, 2));
		assertEquals(4, touch(home, 3));
		assertEquals(6, touch(home, 4));
	}
}
