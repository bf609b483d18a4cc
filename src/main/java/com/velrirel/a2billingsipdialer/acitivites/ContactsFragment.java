package com.velrirel.a2billingsipdialer.acitivites;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrirel.a2billingsipdialer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Contact names grouped under a header row per first letter, with a side strip of letters that
 * scrolls the list to a group.
 */
public class ContactsFragment extends Fragment {
	
	private static  final String THIS_FILE = "ContactsFragment";
	private PhonebookAdapter adapter;  
	private RelativeLayout viewcontainer;
	ViewGroup allview;
	private boolean mShowOptionsMenu;
	LinearLayout sideIndex;
	GestureDetector mGestureDetector;
	private ListView listView;
	private EditText search;
	/**
	 * These are static, so all instances share them. They hold the last touch position relative to
	 * sideIndex.
	 */
	private static float sideIndexX, sideIndexY;
	/**
	 * Each entry is {upper-cased letter, first row index, last row index}. indexLetters holds the
	 * distinct letters in order, and sections maps an upper-cased letter to the list position of
	 * its first contact.
	 */
	private List<Object[]> alphabet = new ArrayList<Object[]>();
	private List<String> indexLetters = new ArrayList<String>();
	private HashMap<String, Integer> sections = new HashMap<String, Integer>();
	private int sideIndexHeight;
	private int indexListSize;
	
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// onScroll distances are the previous position minus the current one, so subtracting
			// moves the stored point with the finger. Negative coordinates skip the update.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	public void displayListItem() {
		// Maps the y position to a letter. For a 600px strip with 20 letters, each letter covers
		// 30px, so y=95 selects item 3. With no letters the division gives Infinity or NaN,
		// itemPosition becomes 0, and the size check below skips.
		sideIndexHeight = sideIndex.getHeight();
		// compute number of pixels for every side index item
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

		// compute the item index for given event position belongs to
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		// get the item (we can do it since we know item index)
		if (itemPosition < indexLetters.size()) {
			Object indexItem = indexLetters.get(itemPosition);
			int subitemPosition = sections.get(indexItem);
			System.out.println("the submit position is "+subitemPosition);
			listView.setSelection(subitemPosition);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View view =inflater.inflate(R.layout.contact_list, container, false);
	    search = (EditText)view.findViewById(R.id.search);
	    listView = (ListView)view.findViewById(R.id.list);
		sideIndex = (LinearLayout)view.findViewById(R.id.sideIndex);
		// After this, the view no longer answers to R.id.search in findViewById.
		search.setId(256);
		search.setHintTextColor(getResources().getColor(R.color.fh_login_edit_txt));
		search.setBackgroundResource(R.drawable.edittext_background);
		search.setTextColor(0xFF003161);		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGestureDetector = new GestureDetector(getActivity(), new SideIndexGestureListener());
		// Re-sorted with String's case-sensitive order, so upper-case names come before lower-case
		// ones.
		List<String> names = populateContactNames();
		Collections.sort(names);
		List<PhonebookAdapter.Row> rows = new ArrayList<PhonebookAdapter.Row>();
		int start = 0;
		int end = 0;
		
		Pattern numberPattern = Pattern.compile("[0-9]");
		Object[] tmpIndexItem = null;
		String previousLetter = null;
		for (String name : names) {
			// Each name must be non-null and non-empty for substring(0, 1).
			String firstLetter = name.substring(0, 1);
			// Group numbers together in the scroller
			if (numberPattern.matcher(firstLetter).matches()) {
				firstLetter = "#";
			}
			// If we've changed to a new letter, add the previous letter to
			// the alphabet scroller
			if (previousLetter != null && !firstLetter.equals(previousLetter)) {
				// Each letter adds one header row plus its names. For "Al", "Ann", "Bo", rows are
				// [A, Al, Ann, B, Bo]. When "Bo" arrives, end=2, {A,0,2} is stored and start
				// becomes 3.
				end = rows.size() - 1;
				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
				tmpIndexItem[1] = start;
				tmpIndexItem[2] = end;
				alphabet.add(tmpIndexItem);
				start = end + 1;
			}
			// Check if we need to add a header row
			if (!firstLetter.equals(previousLetter)
					) {
				rows.add(new PhonebookAdapter.Section(firstLetter));
				// start equals rows.size() here, the header row's index; the list shows no header
				// rows, so the letter's first contact is that less the headers before it. "a" after
				// "A" keeps A's.
				if (!sections.containsKey(firstLetter.toUpperCase(Locale.UK)))
					sections.put(firstLetter.toUpperCase(Locale.UK), start - alphabet.size());
			}
			// Add the contact name to the list
			rows.add(new PhonebookAdapter.Item(name));
			previousLetter = firstLetter;
		}
		if (previousLetter != null) {
			// Save the last letter
			tmpIndexItem = new Object[3];
			tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
			tmpIndexItem[1] = start;
			tmpIndexItem[2] = rows.size() - 1;
			alphabet.add(tmpIndexItem);
		}
		
		
		// Views are not yet laid out in onViewCreated, so sideIndex height is normally 0 at this
		// point.
		updateList();
		
		// An empty filter gives the pattern "%%", which matches every row with a non-null name or
		// number.
		Cursor cursor = fetchContact("");

		adapter = new PhonebookAdapter(getActivity(), R.layout.phonebook_layout, cursor, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { R.id.name, R.id.num });
		adapter.setRows(rows);
		listView.setAdapter(adapter);
		
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering re-runs the query through the provider set below.
				adapter.getFilter().filter(s.toString());
				
			}
		});
		adapter.setFilterQueryProvider(new  FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Uses the trimmed text of the search field rather than the constraint, so leading
				// and trailing spaces are ignored.
				return fetchContact(search.getText().toString().trim());
			}
		});
		
			
	}
	
	private void updateList() {

		// we'll create all the elements here

		sideIndex.removeAllViews();
 
		indexListSize = alphabet.size();
		System.out.println("size is "+indexListSize);
		for(int j=0;j<indexListSize;j++)
		{
		String tmpLetter = alphabet.get(j)[0].toString();
		// "a" and "A" groups collapse into one side-index letter.
		if(!indexLetters.contains(tmpLetter))
		indexLetters.add(tmpLetter);
		}
		indexListSize = indexLetters.size();
		if (indexListSize < 1) {
			return;
		}

		// here we have to compute how many items can be viewed within side
		// index height

		int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);

		// here we should decide what items shall be displayed in side index
		// and how many


		int tmpIndexListSize = indexListSize;

		// Halves until the letters fit in 20px each. With 26 letters and a 300px strip, the max is
		// 15, so 26 becomes 13. The integer division gives delta=2, so every second letter is
		// shown. A height of 0 halves down to 0, and delta=1 shows all letters.
		while (tmpIndexListSize > indexMaxSize) {
			tmpIndexListSize = tmpIndexListSize / 2;
		}
		double delta;
		if (tmpIndexListSize > 0) {
			delta = indexListSize / tmpIndexListSize;
		} else {
			delta = 1;
		}
		// now with computed delta we can compose an index list
		for (double i = 1; i <= indexLetters.size(); i += delta) {
			// should add TextView with indexItem at position (int)i
			String tmpLetter = indexLetters.get((int) i - 1);
			System.out.println("the letter is "+tmpLetter);
			TextView tmpTV = new TextView(getActivity());
			tmpTV.setText(tmpLetter);
			tmpTV.setGravity(Gravity.CENTER);
			tmpTV.setTextSize(15);
			tmpTV.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tmpTV.setLayoutParams(params);
			sideIndex.addView(tmpTV);
		}
 

		sideIndexHeight = sideIndex.getHeight();

		// Each touch recomputes the letter from its y position. Returning false leaves the event
		// unconsumed.
		sideIndex.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// now you know coordinates of touch
				sideIndexX = event.getX();
				sideIndexY = event.getY();

				// and can display a proper item in the list
				displayListItem();

				return false;
			}
		});

	}
	
	private List<String> populateContactNames()
	{
		List<String> names = new ArrayList<String>();
		// Phone.CONTENT_URI has one row per phone number, so a contact with several numbers
		// contributes its name several times.
		Cursor cursor = getActivity().getContentResolver().query(
				Phone.CONTENT_URI,
				null,
				Phone.DISPLAY_NAME + " like '%%'" 
						+ " OR " + Phone.NUMBER + " like '%%'", null,
								Phone.DISPLAY_NAME);
		System.out.println("the cursor size is "+cursor.getCount());
		// An empty cursor gives an empty list, and no sections or index letters are built.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				names.add(cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME)));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return names;
		
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	 //query the database for contact name and number 
	 Cursor fetchContact(String ss){
		// The text is passed as a bound argument, so quotes in it are not SQL syntax. However, %
		// and _ in it still act as LIKE wildcards.
		String pattern = "%" + ss + "%";
		return getActivity().getContentResolver().query(
				CommonDataKinds.Phone.CONTENT_URI,null, 
				CommonDataKinds.Phone.DISPLAY_NAME + " like ?"
						+ " OR " + CommonDataKinds.Phone.NUMBER + " like ?",
								new String[] { pattern, pattern },
								CommonDataKinds.Phone.DISPLAY_NAME);  
	}




	@Override
	public void onResume() {
		super.onResume();
	}

}
