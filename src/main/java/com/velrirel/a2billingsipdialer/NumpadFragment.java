/*
 * Drives the dial pad screen of a SIP dialer. The user builds a number in a shared text field, and
 * the same keys send DTMF digits over the current SIP line and play a local tone. The call button
 * then sends the number down one of three routes chosen from static mode flags and integer
 * preferences: a local access call handed to the host activity as a DID_CALL bundle, a VoIP call
 * started in InCallActivity, or a callback request run in the background by GetCallBack. Balance
 * and registration status are refreshed through RemoteData, with results arriving in
 * remoteCompleated, and through two broadcast receivers that are registered only between onResume
 * and onPause. The conference checkbox joins or splits the SDK's lines.
 */
package com.velrirel.a2billingsipdialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velrirel.a2billingsipdialer.Remote.RemoteData;
import com.velrirel.a2billingsipdialer.acitivites.InCallActivity;
import com.velrirel.a2billingsipdialer.acitivites.ModeSelect;
import com.velrirel.a2billingsipdialer.acitivites.SipHome;
import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;
import com.velrirel.a2billingsipdialer.interfaces.Messanger;
import com.velrirel.a2billingsipdialer.util.DailPadNumber;
import com.velrirel.a2billingsipdialer.util.FontStyle;
import com.velrirel.a2billingsipdialer.utils.PreferencesWrapper;
import com.portsip.PortSipSdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host activity must be both a Messanger (cast in onAttach) and a SipHome (cast in
 * onCreateView); anything else fails with a ClassCastException. As a RemoteData listener, the
 * class receives the XML balance reply that setBalance() requests under id 1.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class NumpadFragment extends Fragment implements DailPadNumber,
		RemoteData.OnRemoteCompleated {

	public static final String TAG = "Message";
	// Request code matched in onActivityResult; a contact pick started with any other code is
	// ignored.
	public static final int SELECT_CONTACT = 10;
	// Bundle key under which isDigit survives a configuration change; onCreateView reads it back
	// before it would fall back to the preference default.
	private static final String TEXT_MODE_KEY = "text_mode";

	// The keypad buttons are looked up only so the layout is inflated and wired; their clicks all
	// go through MyItemClickListener, which tells them apart by view id.
	private Button one, two, three, four, five, six, seven, eight, nine, star,
			sharp;
	// The view fields below are static, so each call to onCreateView overwrites them and any
	// reader sees only the views of the latest fragment instance.
	public static TextView tv_zero;
	public static TextView tv_plus;
	public static TextView balance;
	public static TextView status;
	public static CheckBox cbSendSdp;
	public static CheckBox cbConfrence;
	public static CheckBox cbsendVideo;
	public static CheckBox cbrecVideo;
	// Static and shared across instances: when true, the callback route strips separators from the
	// typed number, and every DID_CALL bundle carries this flag as "isDigit".
	public static boolean isDigit;

	private SipHome sipHome;
	private MyApplication myApplication;
	private MyItemClickListener myItemClickListener;
	private PreferencesWrapper prefsWrapper;
	BroadcastReceiver bReceiver;

	// The one text field that all key handlers, call routes and the contact picker read and write;
	// it is static like the other views.
	public static EditText etSipNum;
	private ImageButton ibEditdelete;
	private ImageButton contactBook;
	private TableLayout dialerPad;
	ImageView callImage;

	FontStyle fontStyle;
	Messanger messanger;
	// Set to the activity in onCreateView, so showTips, the dialogs and receiver registration all
	// work only after the view exists.
	private Context context = null;
	// Created in onCreate and released in onDestroy; all access goes through mToneGeneratorLock,
	// so playTone never uses a generator that is being released.
	private ToneGenerator mToneGenerator;
	private Object mToneGeneratorLock = new Object();
	private static final int PLAY_TONE = 1;
	// Static copy of the system "DTMF tone when dialing" setting, read once per onCreate; when
	// false, playTone returns at once.
	private static boolean mDTMFToneEnabled;

	// Tone length in milliseconds passed to ToneGenerator.startTone for every key press.
	private static final int DTMF_DURATION_MS = 120;
	// Static table from keypad character to ToneGenerator DTMF constant, filled once by the static
	// initializer below.
	private static final HashMap<Character, Integer> mToneMap = new HashMap<Character, Integer>();
	SharedPreferences prefs;
	RelativeLayout topfield;
	LinearLayout btnlayout;
	public static Button callImageBtn1;

	// Placeholder balance text shown while offline, and the starting value of bal before any
	// server reply.
	public static final String DEFAULT_BALANCE = "--.--";
	PortSipSdk sdk;
	public static Button btncall_back;
	public static TextView txtips;
	// Line index used to pick the session that receives DTMF from the keypad, and the one line
	// left unheld when a conference is taken apart.
	public static int _CurrentlyLine = 0;

	private Button localAccess;
	// Runs on the main looper, so a tone requested from any listener is played on the UI thread;
	// msg.obj carries the ToneGenerator tone id as an Integer.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any failure while playing a tone is dropped, so a tone error never interrupts
			// dialing.
			try {
				switch (msg.what) {

				case PLAY_TONE:
					Integer tone_id = (Integer) msg.obj;
					// Messages sent without an obj would carry null, and are skipped here instead
					// of being unboxed.
					if (tone_id != null) {
						playTone(tone_id);
					}
					break;
				}

			} catch (Exception e) {
			}
		}
	};

	// Listens for MyApplication.ACTION_STATUS between onResume and onPause; the intent's
	// "description" extra says whether the app went online or offline.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String description = intent.getStringExtra("description");

			// When online, shows the last balance kept in the static bal, without starting a new
			// server request.
			if (description.equals("online")) {
				System.out.println("numfragment online ");
				setStatus();
				setBalance(bal);
			}

			// When offline, setBalance also resets the static bal to the placeholder, so a later
			// onResume will not show a stale amount.
			if (description.equals("offline")) {
				setStatus();
				System.out.println("numfragment offline ");
				setBalance(DEFAULT_BALANCE);
			}

		}
	};

	static {
		// Maps the twelve keypad characters, with '#' to TONE_DTMF_P and '*' to TONE_DTMF_S.
		mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
		mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
		mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
		mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
		mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
		mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
		mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
		mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
		mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
		mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
		mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
		mToneMap.put('*', ToneGenerator.TONE_DTMF_S);
	}

	// One-shot handoff slot: dialPadNumber stores a number here, and the next onCreateView copies
	// it into etSipNum and clears it. A number stored after the view is built stays unused until
	// the view is created again.
	private static String contactNumber;

	// The null checks keep the wrapper and the Messanger from being replaced when the fragment is
	// attached again.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (prefsWrapper == null) {
			prefsWrapper = new PreferencesWrapper(getActivity());
		}
		if (messanger == null) {
			// Every local access call goes through this reference as
			// messanger.send(SipHome.DID_CALL, bundle), so the activity must implement Messanger.
			messanger = (Messanger) activity;
		}
	}

	// Saves only the text-mode flag; the typed number itself is kept by the EditText's own saved
	// state.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(TEXT_MODE_KEY, isDigit);
		super.onSaveInstanceState(outState);
	}

	// Reads the dialing-tone setting, creates the tone generator, and starts a balance request.
	// The ToneGenerator volume of 80 is on the class's 0 to 100 scale.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing setting counts as 1, so tones are on by default.
			mDTMFToneEnabled = Settings.System.getInt(getActivity()
					.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF, 80);
					// Makes the hardware volume keys adjust the DTMF stream while this activity is
					// in front.
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_DTMF);

				}
			}
		} catch (Exception e) {

			// On any failure tones are turned off and the generator is dropped, so playTone later
			// returns early.
			mDTMFToneEnabled = false;
			mToneGenerator = null;

		}

		// Starts the asynchronous balance request; its reply arrives later in remoteCompleated
		// with id 1.
		setBalance();
	}

	// Plays one local key tone, called only from mHandler. It stays silent when the setting is
	// off, when the ringer is silent or on vibrate, or when the generator has been released.
	private void playTone(int tone) {
		if (!mDTMFToneEnabled) {
			return;
		}

		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {

			return;

		}

		// The lock pairs with onDestroy, which releases and nulls the generator under the same
		// lock.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {

				return;
			}

			mToneGenerator.startTone(tone, DTMF_DURATION_MS);
		}

	}

	// Inflates the dial pad, looks up its views into the mostly static fields, restores the text
	// mode, applies the mode flags to the call buttons, and attaches all listeners. It also builds
	// the connectivity receiver, which onResume registers next.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Cast here rather than in onAttach, so a host that is not a SipHome fails at view
		// creation.
		sipHome = (SipHome) getActivity();

		context = getActivity();
		fontStyle = new FontStyle(getActivity());

		// A saved value wins over the preference default that is read further down only when
		// savedInstanceState is null.
		if (savedInstanceState != null) {
			isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY, isDigit);
		}

		// "<package>_preferences" is the file name Android uses for default shared preferences, so
		// this opens the app's default settings file.
		prefs = getActivity().getSharedPreferences(
				String.format("%s_preferences", getActivity().getPackageName()),
				Context.MODE_PRIVATE);

		myApplication = (MyApplication) context.getApplicationContext();

		// The SDK instance owned by the application object; the conference, DTMF and recording
		// calls in this class all go through it.
		sdk = myApplication.getPortSIPSDK();

		// Inflated with a null parent, so the root's layout parameters from XML are not applied
		// against the container.
		View view = inflater.inflate(R.layout.numpad_fragment, null);

		// The default notification ringtone is prepared here; the shown code only stores it in the
		// tone field.
		notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		tone = RingtoneManager.getRingtone(getActivity(), notification);
		txtips = (TextView) view.findViewById(R.id.txtips);

		ibEditdelete = (ImageButton) view.findViewById(R.id.ibEditdelete);
		balance = (TextView) view.findViewById(R.id.balance);
		status = (TextView) view.findViewById(R.id.call_status);

		callImageBtn1 = (Button) view.findViewById(R.id.callImageBtn1);
		// The label is set only when exactly one of the two flags is true; when both or neither
		// are set, the label from the layout stays.
		if (SplashActivity.mobisip && !SplashActivity.a2billing) {
			callImageBtn1.setText("Call");
			callImageBtn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		} else if (!SplashActivity.mobisip && SplashActivity.a2billing) {
			callImageBtn1.setText("Call");
			callImageBtn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
		}
		localAccess = (Button) view.findViewById(R.id.btnlocal_access);
		btncall_back = (Button) view.findViewById(R.id.btncall_back);
		dialerPad = (TableLayout) view.findViewById(R.id.dialer_pad);

		etSipNum = (EditText) view.findViewById(R.id.etsipaddress);
		// Shows a number stored earlier by dialPadNumber, then clears the slot so the same number
		// is not filled in again on the next view creation.
		etSipNum.setText(contactNumber);
		contactNumber = null;

		topfield = (RelativeLayout) view.findViewById(R.id.topField);
		btnlayout = (LinearLayout) view.findViewById(R.id.btnLayout);
		cbSendSdp = (CheckBox) view.findViewById(R.id.sendSdp);
		cbConfrence = (CheckBox) view.findViewById(R.id.conference);
		cbsendVideo = (CheckBox) view.findViewById(R.id.sendVideo);
		cbrecVideo = (CheckBox) view.findViewById(R.id.acceptVideo);

		zero = (Button) view.findViewById(R.id.zero);
		one = (Button) view.findViewById(R.id.one);
		two = (Button) view.findViewById(R.id.two);
		three = (Button) view.findViewById(R.id.three);
		four = (Button) view.findViewById(R.id.four);
		five = (Button) view.findViewById(R.id.five);
		six = (Button) view.findViewById(R.id.six);
		seven = (Button) view.findViewById(R.id.seven);
		eight = (Button) view.findViewById(R.id.eight);
		nine = (Button) view.findViewById(R.id.nine);
		star = (Button) view.findViewById(R.id.star);
		sharp = (Button) view.findViewById(R.id.sharp);

		localAccess.setBackgroundResource(R.drawable.local_access);
		callImageBtn1.setBackgroundResource(R.drawable.call_button_grad);
		btncall_back.setBackgroundResource(R.drawable.local_access);
		etSipNum.setCursorVisible(true);
		// get the default mode, unless one was restored above
		if (savedInstanceState == null) {
			isDigit = prefsWrapper.startIsDigit();
		}
		// The top field is hidden only in mobisip mode 0; every other combination leaves it
		// visible.
		if (ModeSelect.flag_mode == 0 && SplashActivity.mobisip == true) {
			topfield.setVisibility(View.GONE);
		}
		else if (ModeSelect.flag_mode == 1 && SplashActivity.mobisip == true) {
			topfield.setVisibility(View.VISIBLE);
		}
		else {
			topfield.setVisibility(View.VISIBLE);
		}

		// With exactly one of the two flags set, only the main call button stays; the separate
		// local-access and callback buttons are hidden because the call button's own routing
		// covers them.
		if (SplashActivity.mobisip && !SplashActivity.a2billing) {
			callImageBtn1.setVisibility(View.VISIBLE);
			localAccess.setVisibility(View.GONE);
			btncall_back.setVisibility(View.GONE);
		} else if (!SplashActivity.mobisip && SplashActivity.a2billing) {
			callImageBtn1.setVisibility(View.VISIBLE);
			localAccess.setVisibility(View.GONE);
			btncall_back.setVisibility(View.GONE);
		}

		// long press on zero inserts '+'
		zero.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The field is capped at 18 characters: the '+' goes in only while the length is
				// 17 or less, at the cursor, and the cursor then moves past it.
				if (etSipNum.getText().length() <= 17) {
					int addNumPosition = etSipNum.getSelectionStart();
					StringBuffer buffer = new StringBuffer(etSipNum.getText()
							.toString());
					if (addNumPosition >= 0) {
						buffer.insert(addNumPosition, '+');
						etSipNum.setText(buffer.toString());
						etSipNum.setSelection(addNumPosition + 1);
					}
				}

				Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_0);
				mHandler.sendMessage(msg);
				// Returning true consumes the long press, so the zero key's normal click does not
				// also insert a '0'.
				return true;
			}
		});

		// long press on delete clears the whole number
		ibEditdelete.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				etSipNum.setText("");
				return true;
			}
		});

		// A single listener instance serves the call button, delete, zero and every cell of the
		// dial pad table.
		myItemClickListener = new MyItemClickListener();
		callImageBtn1.setOnClickListener(myItemClickListener);
		localAccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local access button: an empty field only shows a hint. Otherwise the number goes
				// to the host as a DID_CALL bundle.
				if (etSipNum.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your destination number.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Setting "balrec" makes the next onResume fetch a fresh balance from the
					// server instead of showing the cached bal.
					MyApplication.getPref().edit()
							.putBoolean("balrec", true).commit();

					Bundle bundle = new Bundle();
					bundle.putString("number",
							formatNumber(etSipNum.getText().toString()));
					bundle.putBoolean("isDigit", isDigit);
					// The field is cleared only when the host reports that it accepted the call,
					// so a refused call keeps the typed number.
					if (messanger.send(SipHome.DID_CALL, bundle)) {
						etSipNum.getText().clear();
					}
				}
			}
		});
		btncall_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Callback button: the call is placed only once a callback number has been saved
				// in the "callbacknum" preference.
				if (etSipNum.getText().toString().equals("")
						|| etSipNum.getText().toString() == null) {
					Toast.makeText(getActivity(), "First enter the number",
							Toast.LENGTH_LONG).show();
				} else {
					MyApplication.getPref().edit()
							.putBoolean("balrec", true).commit();
					String firstnum = MyApplication.getPref().getString(
							"callbacknum", "");

					// With no saved callback number, the first press only asks for one and saves
					// it, trimmed, when the user presses Save. The typed destination stays in the
					// field, so a second press places the callback.
					if (firstnum == null || (firstnum.equals(""))) {

						// ask for the default callback number
						LayoutInflater inflater = getActivity()
								.getLayoutInflater();
						View tview = inflater.inflate(R.layout.voucher, null);
						final EditText num = (EditText) tview
								.findViewById(R.id.vcode);
						num.setBackgroundColor(Color.parseColor("#b3b3b3"));
						final AlphaDialog alpha = new AlphaDialog(
								getActivity(), tview);
						alpha.show();
						alpha.headTextView
								.setText("Please Enter Default Callback Number");
						alpha.headTextView.setTextSize(16);
						alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
						alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
						alpha.mid.setBackgroundColor(Color.TRANSPARENT);
						alpha.head.setPadding(12, 1, 1, 2);
						alpha.head.setBackgroundColor(Color.TRANSPARENT);
						alpha.foot.setBackgroundColor(Color.TRANSPARENT);
						alpha.setIcon(R.drawable.callback_btn);
						alpha.setPositiveBtnBG(R.color.light_orange);
						alpha.setPositiveBtnText("Save");
						alpha.setNegativeBtnText("Cancel");
						alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {

							@Override
							public void positive(View v) {
								MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
							}
						});
					} else {
						// toCall is a shared field that GetCallBack reads in the background, so it
						// must be filled in before execute is called.
						toCall = "";
						if (isDigit) {
							// stripSeparators keeps only dialable characters, so "0044 20-12"
							// becomes "00442012", and formatNumber then turns that into "+442012".
							toCall = PhoneNumberUtils
									.stripSeparators(etSipNum.getText()
											.toString());
						} else {
							toCall = etSipNum.getText().toString();
						}
						toCall = formatNumber(toCall);
						// Clearing the field is safe here because the number has already been
						// copied into toCall.
						etSipNum.getText().clear();
						GetCallBack gt = new GetCallBack();
						gt.execute("");

					}
				}

			}
		});

		ibEditdelete.setOnClickListener(myItemClickListener);
		zero.setOnClickListener(myItemClickListener);
		// The checkbox starts from the application's conference state, and the change listener is
		// attached only afterwards, so this initial setChecked does not create or destroy a
		// conference.
		cbConfrence.setChecked(myApplication.isConference());
		cbConfrence.setOnCheckedChangeListener(new ConferenceBoxOnChange());

		// Covers every key inside the dial pad table, including the digit, star and sharp buttons
		// looked up above.
		setTableItemClickListener(dialerPad, myItemClickListener);

		// Follows connectivity broadcasts between onResume and onPause: an available active
		// network calls connected(), and none or an unavailable one calls disconnected(). Both
		// update the application's online state and the status line.
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isAvailable()) {
					connected();
				} else {
					disconnected();
				}

			}
		};

		return view;
	}

	// Turns an international "00" prefix into "+": "00441234" gives "+441234", while "0123" and
	// "+441234" come back unchanged. A null number would throw.
	public static String formatNumber(String number) {
		String prefix = "00";
		if (number.startsWith(prefix)) {
			number = '+' + number.substring(2);
		}
		return number;
	}

	// Fills the number field from a contact picked under SELECT_CONTACT. Only the first row of the
	// query for the returned URI is read, from its phone-number column.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_CONTACT) {

			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();

				String[] projection = { CommonDataKinds.Phone.NUMBER };

				// The projection asks only for the phone number column, so getColumnIndex below
				// finds it in the cursor.
				Cursor cursor = getActivity().getContentResolver().query(
						contactUri, projection, null, null, null);
				cursor.moveToFirst();

				int column = cursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER);
				String number = cursor.getString(column);

				cursor.close();

				etSipNum.setText(number);
			}
		}
	}

	// Toggles between VISIBLE and INVISIBLE, so the view keeps its space in the layout; a GONE
	// view becomes VISIBLE.
	void switchVisability(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	// Walks the table two levels deep and gives every cell of every row the shared item listener.
	// Each direct child of the table is cast to TableRow, so any other child type would throw.
	private void setTableItemClickListener(TableLayout table,
			View.OnClickListener listener) {
		View tableRow;
		View view;
		int row = table.getChildCount();
		for (int i = 0; i < row; i++) {
			tableRow = table.getChildAt(i);
			int line = ((TableRow) tableRow).getChildCount();
			for (int index = 0; index < line; index++) {
				view = ((TableRow) tableRow).getChildAt(index);
				view.setOnClickListener(myItemClickListener);
			}
		}
	}

	// Static so killToast can cancel the latest tip even when it was shown by another instance;
	// each showTips replaces it.
	private static Toast toast;
	private Button zero;

	Ringtone tone;
	Uri notification;
	// Number for the pending callback request, written by the click handlers just before
	// GetCallBack.execute and read in doInBackground.
	String toCall;

	void showTips(String tips) {
		toast = Toast.makeText(context, tips, Toast.LENGTH_SHORT);
		toast.show();
	}

	// Called from onPause so a tip does not outlive the screen that showed it.
	void killToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	// Creates or tears down a conference when the checkbox changes. While offline, any change is
	// undone and conference mode is forced off.
	private class ConferenceBoxOnChange implements
			CheckBox.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (!myApplication.isOnline()) {
				showTips("Not register, please regist at first.");
				// Unchecking here fires this listener again with false; since the same offline
				// test fails again, the second pass only repeats the tip and changes nothing else.
				buttonView.setChecked(false);
				myApplication.setConfrenceMode(false);
				return;
			}

			if (isChecked) {
				int videoResolution = 2;

				// The video resolution value 2 is passed to the SDK as it stands; a result of 0
				// counts as success.
				int result = sdk.createConference(
						myApplication.getRemoteSurfaceView(), videoResolution,
						true);
				if (result == 0) {
					showTips("Make conference succeeded");

					Line[] sessions = myApplication.getLines();
					// Every line with an active session is taken off hold if needed and joined, so
					// after this loop no joined line is marked held.
					for (int i = 0; i < MyApplication.MAX_LINES; i++) {
						if (sessions[i].getSessionState()) {// find holded line
															// to unhold
							if (sessions[i].getHoldState() == true) {
								sdk.unHold(sessions[i].getSessionId());
							}
							sdk.joinToConference(sessions[i].getSessionId());
							sessions[i].setHoldState(false);
						}

					}

					myApplication.setConfrenceMode(true);

				} else {
					// The mode is cleared before the box is unchecked. The unchecking fires this
					// listener again with false, and because isConference() is already false, that
					// second pass skips the tear-down branch.
					showTips("Failed to create conference");
					myApplication.setConfrenceMode(false);
					buttonView.setChecked(false);
				}
			} else if (myApplication.isConference()) {
				// Cleared first so that code reading the conference state during the tear-down
				// already sees it as ended.
				myApplication.setConfrenceMode(false);
				Line[] sessions = myApplication.getLines();
				for (int i = 0; i < MyApplication.MAX_LINES; i++) {
					if (sessions[i].getSessionState()) {
						// Every active, unheld line except _CurrentlyLine is put on hold, so once
						// the conference is destroyed only the current line stays connected.
						if (!sessions[i].getHoldState()
								&& (i != NumpadFragment._CurrentlyLine)) {

							sdk.hold(sessions[i].getSessionId());
							sessions[i].setHoldState(true);
						}
					}
				}
				sdk.destroyConference();
				showTips("Taken off Conference");

			}

		}
	}

	/**
	 * Handles the dial pad keys, the delete key and the call button.
	 */
	class MyItemClickListener implements View.OnClickListener {
		/**
		 * Dispatches on view id: keypad characters are inserted and sent as DTMF, zero and delete
		 * edit the field, and the call button picks a call route from the mode flags and
		 * preferences.
		 */
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// numbers on the keyboard
			case R.id.one:
			case R.id.two:
			case R.id.three:
			case R.id.four:
			case R.id.five:
			case R.id.six:
			case R.id.seven:
			case R.id.eight:
			case R.id.nine:
			case R.id.star:
			case R.id.sharp: {
				// The key's own label supplies the character, so keys added to these cases must be
				// labeled with exactly one digit, '*' or '#'.
				String numberString = ((Button) v).getText().toString();

				// Looked up before editing the field; the session at _CurrentlyLine decides
				// whether the key also goes out as in-call DTMF.
				Session currentline = myApplication
						.findSessionByIndex(NumpadFragment._CurrentlyLine);

				char number = numberString.charAt(0);

				int addNumPosition = etSipNum.getSelectionStart();
				StringBuffer buffer = new StringBuffer(etSipNum.getText().toString());
				// Same 18-character cap as the zero key. A full field still sends DTMF and plays a
				// tone, but the character is not inserted.
				if (etSipNum.getText().toString().length() < 18) {
					buffer.insert(addNumPosition, number);
					etSipNum.setText(buffer.toString());
					if (etSipNum.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								"Please enter your destination number.",
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						// Moves the cursor just past the inserted character, so repeated presses
						// type left to right from where the cursor was.
						etSipNum.setSelection(addNumPosition + 1);
					}
				}

				// DTMF goes out only while online and while the current line has a live session;
				// otherwise the key just edits the number.
				if (myApplication.isOnline()) {
					if (currentline.getSessionState()) {
						// '*' and '#' are sent without a local tone
						if (number == '*') {
							// The codes 10 for '*' and 11 for '#' are what this class passes to
							// sendDtmf; digits are sent as their own value, as parsed on the next
							// lines.
							sdk.sendDtmf(currentline.getSessionId(), 0, 10,
									160, true);
							break;
						}
						if (number == '#') {
							sdk.sendDtmf(currentline.getSessionId(), 0, 11,
									160, true);
							break;
						}
						sdk.sendDtmf(currentline.getSessionId(), 0,
								Integer.parseInt(numberString), 160, true);
					}
				}
				if (number == '*') {
					Message msg = mHandler
							.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_S);
					mHandler.sendMessage(msg);
				} else if (number == '#') {
					Message msg = mHandler
							.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_P);
					mHandler.sendMessage(msg);
				} else {
					// For digits the parsed value is sent as the tone id itself, which lines up
					// with ToneGenerator.TONE_DTMF_0 through TONE_DTMF_9 being 0 through 9.
					int n = Integer.parseInt(numberString);
					Message msg = mHandler.obtainMessage(PLAY_TONE, n);
					mHandler.sendMessage(msg);
				}
				if (etSipNum.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							"Please enter your destination number.",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Zero gets its own case because its long press inserts '+' instead; the click path
			// mirrors the other digits but sends no DTMF.
			case R.id.zero: {
				if (etSipNum.getText().length() <= 17) {
					int addZeroNumPosition = etSipNum.getSelectionStart();
					StringBuffer zerobuffer = new StringBuffer(etSipNum.getText()
							.toString());
					if (addZeroNumPosition >= 0) {
						zerobuffer.insert(addZeroNumPosition, '0');
						etSipNum.setText(zerobuffer.toString());
						etSipNum.setSelection(addZeroNumPosition + 1);
					}
				}
				Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_0);
				mHandler.sendMessage(msg);
				break;
			}

			// delete the character before the cursor
			case R.id.ibEditdelete:
				// Deletes the character before the cursor and moves the cursor back by one; with
				// the cursor at position 0, nothing is deleted.
				if (etSipNum.getText().length() > 0) {
					int currentPosition = etSipNum.getSelectionStart();
					StringBuffer buffer = new StringBuffer(
							etSipNum.getText().toString());
					if (currentPosition != 0) {
						buffer.deleteCharAt(currentPosition - 1);
						if (etSipNum.getText().toString().equals("")) {
							Toast.makeText(getActivity(),
									"Please enter your destination number.",
									Toast.LENGTH_SHORT).show();
						} else {
							etSipNum.setText(buffer.toString());
							etSipNum.setSelection(currentPosition - 1);
						}
					}
				}
				break;
			// call button
			case R.id.callImageBtn1:
				// Call routing, first branch: mobisip in mode 0 always places a local access call
				// through the host activity.
				if (ModeSelect.flag_mode == 0 && SplashActivity.mobisip) {
					if (etSipNum.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								"Please enter your destination number.",
								Toast.LENGTH_SHORT).show();
					} else {
						// Marks that the balance should be fetched again on the next onResume,
						// since a local access call may change it.
						MyApplication.getPref()
								.edit()
								.putBoolean("balrec",
										true)
								.commit();
						Bundle bundle = new Bundle();
						bundle.putString("number",
								formatNumber(etSipNum.getText().toString()));
						bundle.putBoolean("isDigit", isDigit);
						if (messanger.send(SipHome.DID_CALL,
								bundle)) {
							etSipNum.getText().clear();
						}
					}
				} else if (ModeSelect.flag_mode == 1
						&& SplashActivity.mobisip) {

					// mobisip mode 1 chooses from two integer preferences, "voipcall" and
					// "localaccess", each 0 or 1: (1,0) goes straight to VoIP, (0,1) straight to
					// local access, and any other pair shows a dialog that offers both.
					if (etSipNum.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								"Please enter your destination number.",
								Toast.LENGTH_SHORT).show();
					} else if (MyApplication.getPref().getInt("voipcall", 0) == 1
							&& MyApplication.getPref().getInt("localaccess", 0) == 0) {
						// A direct VoIP call needs both the app's online state and the "register"
						// preference; each check that fails shows its own message and places no
						// call.
						if (!myApplication.isOnline()) {
							showTips("No internet connectivity.");
							setStatus();
							return;
						}
						String callTo = formatNumber(etSipNum.getText()
								.toString());

						if (!MyApplication.getPref().getBoolean("register", false)) {
							Toast.makeText(
									getActivity(),
									"Not ready to call,Network seems to be fluctuating/unavailable !",
									Toast.LENGTH_LONG).show();
						} else {
							// The field is cleared only on this path, just before InCallActivity
							// starts with the formatted number and type "outgoing".
							etSipNum.setText("");
							Intent in = new Intent(context, InCallActivity.class);
							in.putExtra("number", callTo);
							in.putExtra("type", "outgoing");
							startActivity(in);
						}
					} else if (MyApplication.getPref().getInt("voipcall", 0) == 0
							&& MyApplication.getPref().getInt("localaccess", 0) == 1) {

						MyApplication.getPref().edit()
								.putBoolean("balrec", true).commit();
						Bundle bundle = new Bundle();
						bundle.putString("number",
								formatNumber(etSipNum.getText().toString()));
						bundle.putBoolean("isDigit", isDigit);
						if (messanger.send(SipHome.DID_CALL, bundle)) {
							etSipNum.getText().clear();
						}

					} else if (MyApplication.getPref().getInt("voipcall", 0) == 1
							&& MyApplication.getPref().getInt("localaccess", 0) == 1) {
						if (etSipNum.getText().toString().equals("")) {
							Toast.makeText(getActivity(),
									"Please enter your destination number.",
									Toast.LENGTH_SHORT).show();

						} else {

							// With both routes enabled, the user picks one. Each dialog button
							// reads the field at the moment it is pressed and dismisses the dialog
							// first.
							final Dialog dialog = new Dialog(context);
							dialog.setContentView(R.layout.custom_dialog_box);
							dialog.setTitle("Select Call Option");
							Button localAccess = (Button) dialog
									.findViewById(R.id.local_access_call);
							localAccess
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											MyApplication.getPref()
													.edit()
													.putBoolean("balrec",
															true).commit();

											Bundle bundle = new Bundle();
											bundle.putString(
													"number",
													formatNumber(etSipNum
															.getText()
															.toString()));
											bundle.putBoolean("isDigit", isDigit);
											if (messanger.send(
													SipHome.DID_CALL, bundle)) {
												etSipNum.getText().clear();
											}
										}
									});
							Button voipcall = (Button) dialog
									.findViewById(R.id.voip_call);
							voipcall.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

									// Same online and registration checks as the direct VoIP
									// route, repeated here because the choice comes from the
									// dialog.
									if (!myApplication.isOnline()) {
										showTips("No internet connectivity.");
										setStatus();
									} else {
										String callTo = etSipNum.getText()
												.toString();
										callTo = formatNumber(callTo);
										if (!MyApplication.getPref().getBoolean("register", false)) {
											Toast.makeText(
													getActivity(),
													"Not ready to call,Network seems to be fluctuating/unavailable !",
													Toast.LENGTH_LONG).show();
										} else {

											etSipNum.setText("");
											Intent in = new Intent(context,
													InCallActivity.class);
											in.putExtra("number", callTo);
											in.putExtra("type", "outgoing");
											startActivity(in);
										}
									}
								}
							});
							Button cancle = (Button) dialog
									.findViewById(R.id.btn_cancle);
							cancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

								}
							});
							dialog.show();
						}
					} else {
						// Reached for any other pair of values, including both 0; it shows the
						// same two-option dialog as the (1,1) case.
						if (etSipNum.getText().toString().equals("")) {
							Toast.makeText(getActivity(),
									"Please enter your destination number.",
									Toast.LENGTH_SHORT).show();

						} else {

							final Dialog dialog = new Dialog(context);
							dialog.setContentView(R.layout.custom_dialog_box);
							dialog.setTitle("Select Call Option");
							Button localAccess = (Button) dialog
									.findViewById(R.id.local_access_call);
							localAccess
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();

											MyApplication.getPref()
													.edit()
													.putBoolean("balrec",
															true).commit();
											Bundle bundle = new Bundle();
											bundle.putString(
													"number",
													formatNumber(etSipNum
															.getText()
															.toString()));
											bundle.putBoolean("isDigit", isDigit);
											if (messanger.send(
													SipHome.DID_CALL, bundle)) {
												etSipNum.getText().clear();
											}
										}
									});
							Button voipcall = (Button) dialog
									.findViewById(R.id.voip_call);
							voipcall.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

									if (!myApplication.isOnline()) {
										showTips("No internet connectivity.");
										setStatus();
									} else {
										String callTo = etSipNum.getText()
												.toString();
										callTo = formatNumber(callTo);
										if (!MyApplication.getPref().getBoolean("register", false)) {
											Toast.makeText(
													getActivity(),
													"Not ready to call,Network seems to be fluctuating/unavailable !",
													Toast.LENGTH_LONG).show();
										} else {

											etSipNum.setText("");
											Intent in = new Intent(context,
													InCallActivity.class);
											in.putExtra("number", callTo);
											in.putExtra("type", "outgoing");
											startActivity(in);
										}
									}
								}
							});
							Button cancle = (Button) dialog
									.findViewById(R.id.btn_cancle);
							cancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				}

				else if (SplashActivity.a2billing) {

					// a2billing routing: an empty field is rejected once up front, so every route
					// below already has a number. Then three preferences, "voipcall",
					// "localaccess" and "callback", choose the route.
					if (etSipNum.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								"Please enter your destination number.",
								Toast.LENGTH_SHORT).show();
					} else if (MyApplication.getPref()
							.getInt("voipcall", 0) == 1
							&& MyApplication.getPref().getInt("localaccess", 0) == 0
							&& MyApplication.getPref().getInt("callback", 0) == 0) {
						// VoIP only: online, a non-empty formatted number and the "register"
						// preference are checked in that order, and each failure stops with its
						// own message.
						if (!myApplication.isOnline()) {
							showTips("No internet connectivity.");
							setStatus();
							return;
						}
						String callTo = formatNumber(etSipNum.getText()
								.toString());
						if (callTo == null || callTo.length() <= 0) {
							showTips("Invalid phone number");
							return;
						}
						if (MyApplication.getPref().getBoolean("register", false)) {
							etSipNum.setText("");
							Intent in = new Intent(context, InCallActivity.class);
							in.putExtra("number", callTo);
							in.putExtra("type", "outgoing");
							startActivity(in);
						} else {
							Toast.makeText(getActivity(),
									"Please Register the User !",
									Toast.LENGTH_LONG).show();
						}

					} else if (MyApplication.getPref().getInt("voipcall", 0) == 0
							&& MyApplication.getPref().getInt("localaccess", 0) == 1
							&& MyApplication.getPref().getInt("callback", 0) == 0) {
						// Local access only: hands the formatted number and isDigit to the host
						// activity and clears the field once it is accepted.
						MyApplication.getPref().edit()
								.putBoolean("balrec", true).commit();
						Bundle bundle = new Bundle();
						bundle.putString("number",
								formatNumber(etSipNum.getText().toString()));
						bundle.putBoolean("isDigit", isDigit);
						if (messanger.send(SipHome.DID_CALL, bundle)) {
							etSipNum.getText().clear();
						}
					} else if (MyApplication.getPref().getInt("voipcall", 0) == 0
							&& MyApplication.getPref().getInt("localaccess", 0) == 0
							&& MyApplication.getPref().getInt("callback", 0) == 1) {
						// Callback only: uses the same first-time callback-number prompt as the
						// callback button, and does not check the "register" preference.
						if (etSipNum.getText().toString().equals("")
								|| etSipNum.getText().toString() == null) {
							Toast.makeText(getActivity(),
									"First enter the number", Toast.LENGTH_LONG)
									.show();
						} else {
							MyApplication.getPref()
									.edit()
									.putBoolean("balrec",
											true).commit();
							String firstnum = MyApplication.getPref().getString(
									"callbacknum", "");

							// With no saved callback number, this press only prompts for it; the
							// destination stays in the field for the next press.
							if (firstnum == null || (firstnum.equals(""))) {

								// ask for the default callback number
								LayoutInflater inflater = getActivity()
										.getLayoutInflater();
								View tview = inflater.inflate(
										R.layout.voucher, null);
								final EditText num = (EditText) tview
										.findViewById(R.id.vcode);
								num.setBackgroundColor(Color
										.parseColor("#b3b3b3"));
								final AlphaDialog alpha = new AlphaDialog(
										getActivity(), tview);
								alpha.show();
								alpha.headTextView
										.setText("Please Enter Default Callback Number");
								alpha.headTextView.setTextSize(16);
								alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
								alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
								alpha.mid.setBackgroundColor(Color.TRANSPARENT);
								alpha.head.setPadding(12, 1, 1, 2);
								alpha.head.setBackgroundColor(Color.TRANSPARENT);
								alpha.foot.setBackgroundColor(Color.TRANSPARENT);
								alpha.setIcon(R.drawable.callback_btn);
								alpha.setPositiveBtnBG(R.color.light_orange);
								alpha.setPositiveBtnText("Save");
								alpha.setNegativeBtnText("Cancel");
								alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
									
									@Override
									public void positive(View v) {
										MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
									}
								});
							} else {
								toCall = "";
								if (isDigit) {
									toCall = PhoneNumberUtils
											.stripSeparators(etSipNum.getText()
													.toString());
								} else {
									toCall = etSipNum.getText().toString();
								}
								// For example "0091 98-76" typed in digit mode becomes "00919876"
								// and then "+919876" before GetCallBack sends it.
								toCall = formatNumber(toCall);
								etSipNum.getText().clear();
								GetCallBack gt = new GetCallBack();
								gt.execute("");
							}
						}
					} else if (MyApplication.getPref().getInt("voipcall", 0) == 1
							&& MyApplication.getPref().getInt("localaccess", 0) == 1
							&& MyApplication.getPref().getInt("callback", 0) == 1) {
						// All three routes enabled: the three-option dialog shows every button.
						// Each button repeats the checks of its single-route path, and the
						// callback button also requires the "register" preference.
						final Dialog dialog = new Dialog(context);
						dialog.setContentView(R.layout.custom_dialog_box_a2b);
						dialog.setTitle("Select Call Option");
						Button localaccess = (Button) dialog
								.findViewById(R.id.local_access_call_a2b);
						localaccess.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								MyApplication.getPref().edit()
										.putBoolean("balrec", true).commit();
								Bundle bundle = new Bundle();
								bundle.putString("number",
										formatNumber(etSipNum.getText()
												.toString()));
								bundle.putBoolean("isDigit", isDigit);
								if (messanger.send(SipHome.DID_CALL, bundle)) {
									etSipNum.getText().clear();
								}
							}
						});
						Button voipcall = (Button) dialog
								.findViewById(R.id.voip_call_a2b);
						voipcall.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (!myApplication.isOnline()) {
									showTips("No internet connectivity.");
									setStatus();
								} else {
									String callTo = etSipNum.getText()
											.toString();
									callTo = formatNumber(callTo);
									if (callTo == null || callTo.length() <= 0) {
										showTips("Invalid phone number");
										return;
									}
									if (MyApplication.getPref().getBoolean("register", false)) {
										etSipNum.setText("");
										Intent in = new Intent(context,
												InCallActivity.class);
										in.putExtra("number", callTo);
										in.putExtra("type", "outgoing");
										startActivity(in);
									} else {
										Toast.makeText(getActivity(),
												"Please Register the User !",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
						Button callback = (Button) dialog
								.findViewById(R.id.call_back_a2b);
						callback.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (etSipNum.getText().toString().equals("")
										|| etSipNum.getText().toString() == null) {
									Toast.makeText(getActivity(),
											"First enter the number",
											Toast.LENGTH_LONG).show();
								} else {
									// Only in this dialog does the callback option also need the
									// "register" preference before any callback number is used.
									if (!MyApplication.getPref().getBoolean("register",
											false)) {
										Toast.makeText(getActivity(),
												"Please Register the User !",
												Toast.LENGTH_LONG).show();

									} else {
										MyApplication.getPref()
												.edit()
												.putBoolean(
														"balrec",
														true).commit();
										String firstnum = MyApplication
												.getPref()
												.getString("callbacknum", "");

										if (firstnum == null
												|| (firstnum.equals(""))) {

											// ask for the default callback number
											LayoutInflater inflater = getActivity()
													.getLayoutInflater();
											View tview = inflater.inflate(
													R.layout.voucher, null);
											final EditText num = (EditText) tview
													.findViewById(R.id.vcode);
											num.setBackgroundColor(Color
													.parseColor("#b3b3b3"));
											final AlphaDialog alpha = new AlphaDialog(
													getActivity(), tview);
											alpha.show();
											alpha.headTextView
													.setText("Please Enter Default Callback Number");
											alpha.headTextView.setTextSize(16);
											alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
											alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
											alpha.mid.setBackgroundColor(Color.TRANSPARENT);
											alpha.head.setPadding(12, 1, 1, 2);
											alpha.head.setBackgroundColor(Color.TRANSPARENT);
											alpha.foot.setBackgroundColor(Color.TRANSPARENT);
											alpha.setIcon(R.drawable.callback_btn);
											alpha.setPositiveBtnBG(R.color.light_orange);
											alpha.setPositiveBtnText("Save");
											alpha.setNegativeBtnText("Cancel");
											alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
												
												@Override
												public void positive(View v) {
													MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
												}
											});
										} else {
											toCall = "";
											if (isDigit) {
												toCall = PhoneNumberUtils
														.stripSeparators(etSipNum
																.getText()
																.toString());
											} else {
												toCall = etSipNum.getText()
														.toString();
											}
											toCall = formatNumber(toCall);
											etSipNum.getText().clear();
											GetCallBack gt = new GetCallBack();
											gt.execute("");
										}
									}
								}
							}
						});
						Button cancle = (Button) dialog
								.findViewById(R.id.btn_cancle_a2b);
						cancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
						dialog.show();

					} else if (MyApplication.getPref().getInt("voipcall", 0) == 1
							&& MyApplication.getPref().getInt("localaccess", 0) == 1
							&& MyApplication.getPref().getInt("callback", 0) == 0) {
						// VoIP and local access only: the same three-option dialog is used, with
						// the callback button hidden below.
						final Dialog dialog = new Dialog(context);
						dialog.setContentView(R.layout.custom_dialog_box_a2b);
						dialog.setTitle("Select Call Option");
						Button localaccess = (Button) dialog
								.findViewById(R.id.local_access_call_a2b);
						localaccess.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								MyApplication.getPref().edit()
										.putBoolean("balrec", true).commit();
								Bundle bundle = new Bundle();
								bundle.putString("number",
										formatNumber(etSipNum.getText()
												.toString()));
								bundle.putBoolean("isDigit", isDigit);
								if (messanger.send(SipHome.DID_CALL, bundle)) {
									etSipNum.getText().clear();
								}
							}
						});
						Button voipcall = (Button) dialog
								.findViewById(R.id.voip_call_a2b);
						voipcall.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (!myApplication.isOnline()) {
									showTips("No internet connectivity.");
									setStatus();
								} else {
									String callTo = etSipNum.getText()
											.toString();
									callTo = formatNumber(callTo);
									if (callTo == null || callTo.length() <= 0) {
										showTips("Invalid phone number");
										return;
									}
									if (MyApplication.getPref().getBoolean("register", false)) {
										etSipNum.setText("");
										Intent in = new Intent(context,
												InCallActivity.class);
										in.putExtra("number", callTo);
										in.putExtra("type", "outgoing");
										startActivity(in);
									} else {
										Toast.makeText(getActivity(),
												"Please Register the User !",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
						Button callback = (Button) dialog
								.findViewById(R.id.call_back_a2b);
						// Hidden rather than left unwired, so the dialog offers only the two
						// enabled routes.
						callback.setVisibility(View.GONE);
						callback.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (etSipNum.getText().toString().equals("")
										|| etSipNum.getText().toString() == null) {
									Toast.makeText(getActivity(),
											"First enter the number",
											Toast.LENGTH_LONG).show();
								} else {
									MyApplication.getPref()
											.edit()
											.putBoolean("balrec",
													true).commit();
									String firstnum = MyApplication.getPref()
											.getString("callbacknum", "");

									if (firstnum == null
											|| (firstnum.equals(""))) {

										// ask for the default callback number
										LayoutInflater inflater = getActivity()
												.getLayoutInflater();
										View tview = inflater.inflate(
												R.layout.voucher, null);
										final EditText num = (EditText) tview
												.findViewById(R.id.vcode);
										num.setBackgroundColor(Color
												.parseColor("#b3b3b3"));
										final AlphaDialog alpha = new AlphaDialog(
												getActivity(), tview);
										alpha.show();
										alpha.headTextView
												.setText("Please Enter Default Callback Number");
										alpha.headTextView.setTextSize(16);
										alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
										alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
										alpha.mid.setBackgroundColor(Color.TRANSPARENT);
										alpha.head.setPadding(12, 1, 1, 2);
										alpha.head.setBackgroundColor(Color.TRANSPARENT);
										alpha.foot.setBackgroundColor(Color.TRANSPARENT);
										alpha.setIcon(R.drawable.callback_btn);
										alpha.setPositiveBtnBG(R.color.light_orange);
										alpha.setPositiveBtnText("Save");
										alpha.setNegativeBtnText("Cancel");
										alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
											
											@Override
											public void positive(View v) {
												MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
											}
										});
									} else {
										toCall = "";
										if (isDigit) {
											toCall = PhoneNumberUtils
													.stripSeparators(etSipNum
															.getText()
															.toString());
										} else {
											toCall = etSipNum.getText()
													.toString();
										}
										toCall = formatNumber(toCall);
										etSipNum.getText().clear();
										GetCallBack gt = new GetCallBack();
										gt.execute("");
									}
								}
							}
						});
						Button cancle = (Button) dialog
								.findViewById(R.id.btn_cancle_a2b);
						cancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
						dialog.show();

					} else if (MyApplication.getPref().getInt("voipcall", 0) == 0
							&& MyApplication.getPref().getInt("localaccess", 0) == 1
							&& MyApplication.getPref().getInt("callback", 0) == 1) {
						// Local access and callback only: the VoIP button is hidden below.
						final Dialog dialog = new Dialog(context);
						dialog.setContentView(R.layout.custom_dialog_box_a2b);
						dialog.setTitle("Select Call Option");
						Button localaccess = (Button) dialog
								.findViewById(R.id.local_access_call_a2b);
						localaccess.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								MyApplication.getPref().edit()
										.putBoolean("balrec", true).commit();
								Bundle bundle = new Bundle();
								bundle.putString("number",
										formatNumber(etSipNum.getText()
												.toString()));
								bundle.putBoolean("isDigit", isDigit);
								if (messanger.send(SipHome.DID_CALL, bundle)) {
									etSipNum.getText().clear();
								}
							}
						});
						Button voipcall = (Button) dialog
								.findViewById(R.id.voip_call_a2b);
						voipcall.setVisibility(View.GONE);
						voipcall.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (!myApplication.isOnline()) {
									showTips("No internet connectivity.");
									setStatus();
								} else {
									String callTo = etSipNum.getText()
											.toString();
									callTo = formatNumber(callTo);
									if (callTo == null || callTo.length() <= 0) {
										showTips("Invalid phone number");
										return;
									}
									if (MyApplication.getPref().getBoolean("register", false)) {
										etSipNum.setText("");
										Intent in = new Intent(context,
												InCallActivity.class);
										in.putExtra("number", callTo);
										in.putExtra("type", "outgoing");
										startActivity(in);
									} else {
										Toast.makeText(getActivity(),
												"Please Register the User !",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
						Button callback = (Button) dialog
								.findViewById(R.id.call_back_a2b);
						callback.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (etSipNum.getText().toString().equals("")
										|| etSipNum.getText().toString() == null) {
									Toast.makeText(getActivity(),
											"First enter the number",
											Toast.LENGTH_LONG).show();
								} else {
									MyApplication.getPref()
											.edit()
											.putBoolean("balrec",
													true).commit();
									String firstnum = MyApplication.getPref()
											.getString("callbacknum", "");

									if (firstnum == null
											|| (firstnum.equals(""))) {

										// ask for the default callback number
										LayoutInflater inflater = getActivity()
												.getLayoutInflater();
										View tview = inflater.inflate(
												R.layout.voucher, null);
										final EditText num = (EditText) tview
												.findViewById(R.id.vcode);
										num.setBackgroundColor(Color
												.parseColor("#b3b3b3"));
										final AlphaDialog alpha = new AlphaDialog(
												getActivity(), tview);
										alpha.show();
										alpha.headTextView
												.setText("Please Enter Default Callback Number");
										alpha.headTextView.setTextSize(16);
										alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
										alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
										alpha.mid.setBackgroundColor(Color.TRANSPARENT);
										alpha.head.setPadding(12, 1, 1, 2);
										alpha.head.setBackgroundColor(Color.TRANSPARENT);
										alpha.foot.setBackgroundColor(Color.TRANSPARENT);
										alpha.setIcon(R.drawable.callback_btn);
										alpha.setPositiveBtnBG(R.color.light_orange);
										alpha.setPositiveBtnText("Save");
										alpha.setNegativeBtnText("Cancel");
										alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
											
											@Override
											public void positive(View v) {
												MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
											}
										});
									} else {
										toCall = "";
										if (isDigit) {
											toCall = PhoneNumberUtils
													.stripSeparators(etSipNum
															.getText()
															.toString());
										} else {
											toCall = etSipNum.getText()
													.toString();
										}
										toCall = formatNumber(toCall);
										etSipNum.getText().clear();
										GetCallBack gt = new GetCallBack();
										gt.execute("");
									}
								}
							}
						});
						Button cancle = (Button) dialog
								.findViewById(R.id.btn_cancle_a2b);
						cancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
						dialog.show();

					} else if (MyApplication.getPref().getInt("voipcall", 0) == 1
							&& MyApplication.getPref().getInt("localaccess", 0) == 0
							&& MyApplication.getPref().getInt("callback", 0) == 1) {
						// VoIP and callback only: the local access button is hidden below.
						final Dialog dialog = new Dialog(context);
						dialog.setContentView(R.layout.custom_dialog_box_a2b);
						dialog.setTitle("Select Call Option");
						Button localaccess = (Button) dialog
								.findViewById(R.id.local_access_call_a2b);
						localaccess.setVisibility(View.GONE);
						localaccess.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								MyApplication.getPref().edit()
										.putBoolean("balrec", true).commit();
								Bundle bundle = new Bundle();
								bundle.putString("number",
										formatNumber(etSipNum.getText()
												.toString()));
								bundle.putBoolean("isDigit", isDigit);
								if (messanger.send(SipHome.DID_CALL, bundle)) {
									etSipNum.getText().clear();
								}
							}
						});
						Button voipcall = (Button) dialog
								.findViewById(R.id.voip_call_a2b);
						voipcall.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (!myApplication.isOnline()) {
									showTips("No internet connectivity.");
									setStatus();
								} else {
									String callTo = etSipNum.getText()
											.toString();
									callTo = formatNumber(callTo);
									if (callTo == null || callTo.length() <= 0) {
										showTips("Invalid phone number");
										return;
									}
									if (MyApplication.getPref().getBoolean("register", false)) {
										etSipNum.setText("");
										Intent in = new Intent(context,
												InCallActivity.class);
										in.putExtra("number", callTo);
										in.putExtra("type", "outgoing");
										startActivity(in);
									} else {
										Toast.makeText(getActivity(),
												"Please Register the User !",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
						Button callback = (Button) dialog
								.findViewById(R.id.call_back_a2b);
						callback.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

								if (etSipNum.getText().toString().equals("")
										|| etSipNum.getText().toString() == null) {
									Toast.makeText(getActivity(),
											"First enter the number",
											Toast.LENGTH_LONG).show();
								} else {
									MyApplication.getPref()
											.edit()
											.putBoolean("balrec",
													true).commit();
									String firstnum = MyApplication.getPref()
											.getString("callbacknum", "");

									if (firstnum == null
											|| (firstnum.equals(""))) {

										// ask for the default callback number
										LayoutInflater inflater = getActivity()
												.getLayoutInflater();
										View tview = inflater.inflate(
												R.layout.voucher, null);
										final EditText num = (EditText) tview
												.findViewById(R.id.vcode);
										num.setBackgroundColor(Color
												.parseColor("#b3b3b3"));
										final AlphaDialog alpha = new AlphaDialog(
												getActivity(), tview);
										alpha.show();
										alpha.headTextView
												.setText("Please Enter Default Callback Number");
										alpha.headTextView.setTextSize(16);
										alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
										alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
										alpha.mid.setBackgroundColor(Color.TRANSPARENT);
										alpha.head.setPadding(12, 1, 1, 2);
										alpha.head.setBackgroundColor(Color.TRANSPARENT);
										alpha.foot.setBackgroundColor(Color.TRANSPARENT);
										alpha.setIcon(R.drawable.callback_btn);
										alpha.setPositiveBtnBG(R.color.light_orange);
										alpha.setPositiveBtnText("Save");
										alpha.setNegativeBtnText("Cancel");
										alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
											
											@Override
											public void positive(View v) {
												MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
											}
										});
									} else {
										toCall = "";
										if (isDigit) {
											toCall = PhoneNumberUtils
													.stripSeparators(etSipNum
															.getText()
															.toString());
										} else {
											toCall = etSipNum.getText()
													.toString();
										}
										toCall = formatNumber(toCall);
										etSipNum.getText().clear();
										GetCallBack gt = new GetCallBack();
										gt.execute("");
									}
								}
							}
						});
						Button cancle = (Button) dialog
								.findViewById(R.id.btn_cancle_a2b);
						cancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
						dialog.show();

					} else {
						// Any other combination, including all three preferences at 0, falls back
						// to the full three-option dialog.
						if (etSipNum.getText().toString().equals("")) {
							Toast.makeText(getActivity(),
									"Please enter your destination number.",
									Toast.LENGTH_SHORT).show();

						} else {

							final Dialog dialog = new Dialog(context);
							dialog.setContentView(R.layout.custom_dialog_box_a2b);
							dialog.setTitle("Select Call Option");
							Button localaccess = (Button) dialog
									.findViewById(R.id.local_access_call_a2b);
							localaccess
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();

											MyApplication.getPref()
													.edit()
													.putBoolean("balrec",
															true).commit();
											Bundle bundle = new Bundle();
											bundle.putString(
													"number",
													formatNumber(etSipNum
															.getText()
															.toString()));
											bundle.putBoolean("isDigit", isDigit);
											if (messanger.send(
													SipHome.DID_CALL, bundle)) {
												etSipNum.getText().clear();
											}
										}
									});
							Button voipcall = (Button) dialog
									.findViewById(R.id.voip_call_a2b);
							voipcall.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

									if (!myApplication.isOnline()) {
										showTips("No internet connectivity.");
										setStatus();
									} else {
										String callTo = etSipNum.getText()
												.toString();
										callTo = formatNumber(callTo);
										if (callTo == null
												|| callTo.length() <= 0) {
											showTips("Invalid phone number");
											return;
										}
										if (MyApplication.getPref().getBoolean("register", false)) {
											etSipNum.setText("");
											Intent in = new Intent(context,
													InCallActivity.class);
											in.putExtra("number", callTo);
											in.putExtra("type", "outgoing");
											startActivity(in);
										} else {
											Toast.makeText(
													getActivity(),
													"Please Register the User !",
													Toast.LENGTH_LONG).show();
										}
									}
								}
							});
							Button callback = (Button) dialog
									.findViewById(R.id.call_back_a2b);
							callback.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

									if (etSipNum.getText().toString()
											.equals("")
											|| etSipNum.getText().toString() == null) {
										Toast.makeText(getActivity(),
												"First enter the number",
												Toast.LENGTH_LONG).show();
									} else {
										MyApplication
												.getPref()
												.edit()
												.putBoolean("balrec",
														true).commit();
										String firstnum = MyApplication
												.getPref().getString(
														"callbacknum", "");

										if (firstnum == null
												|| (firstnum.equals(""))) {

											// ask for the default callback number
											LayoutInflater inflater = getActivity()
													.getLayoutInflater();
											View tview = inflater.inflate(
													R.layout.voucher, null);
											final EditText num = (EditText) tview
													.findViewById(R.id.vcode);
											num.setBackgroundColor(Color
													.parseColor("#b3b3b3"));
											final AlphaDialog alpha = new AlphaDialog(
													getActivity(), tview);
											alpha.show();
											alpha.headTextView
													.setText("Please Enter Default Callback Number");
											alpha.headTextView.setTextSize(16);
											alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
											alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"HelveticaNeueBold.ttf"));
											alpha.mid.setBackgroundColor(Color.TRANSPARENT);
											alpha.head.setPadding(12, 1, 1, 2);
											alpha.head.setBackgroundColor(Color.TRANSPARENT);
											alpha.foot.setBackgroundColor(Color.TRANSPARENT);
											alpha.setIcon(R.drawable.callback_btn);
											alpha.setPositiveBtnBG(R.color.light_orange);
											alpha.setPositiveBtnText("Save");
											alpha.setNegativeBtnText("Cancel");
											alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
												
												@Override
												public void positive(View v) {
													MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
												}
											});
										} else {
											toCall = "";
											if (isDigit) {
												toCall = PhoneNumberUtils
														.stripSeparators(etSipNum
																.getText()
																.toString());
											} else {
												toCall = etSipNum.getText()
														.toString();
											}
											toCall = formatNumber(toCall);
											etSipNum.getText().clear();
											GetCallBack gt = new GetCallBack();
											gt.execute("");
										}
									}
								}
							});
							Button cancle = (Button) dialog
									.findViewById(R.id.btn_cancle_a2b);
							cancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

								}
							});
							dialog.show();

						}
					}
				}

				// A call button press in mobisip mode with any flag_mode other than 0 or 1, and
				// with a2billing off, matches no branch and does nothing.
				break;
			}

		}

	}

	// Sets the title and refreshes the balance and status before the receivers are registered, so
	// the first broadcast update lands on views that are already filled in.
	@Override
	public void onResume() {
		System.out.println("numfragment on resume");
		getActivity().setTitle(getString(R.string.dialpad_frag));

		// "balrec" is set by the local access and callback routes; it causes exactly one fresh
		// server request and is then cleared. Otherwise the cached bal is shown again.
		if (MyApplication.getPref().getBoolean("balrec", false)) {
			setBalance();
			MyApplication.getPref().edit().putBoolean("balrec", false).commit();
		} else {
			setBalance(bal);		
		}

		// setStatus also starts a balance request when online, so a resume with "balrec" set can
		// issue two requests.
		setStatus();

		super.onResume();

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		// Both receivers are registered here and unregistered in onPause; this pairing must stay,
		// because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		context.registerReceiver(bReceiver, filter);
		context.registerReceiver(mReceiver, new IntentFilter(MyApplication.ACTION_STATUS));

	}

	// Mirrors onResume: cancels any visible tip and removes both receivers, so no status or
	// connectivity update reaches the views while the fragment is paused.
	@Override
	public void onPause() {
		super.onPause();
		killToast();
		context.unregisterReceiver(bReceiver);
		context.unregisterReceiver(mReceiver);
	}

	// Releases the native tone generator under the lock and nulls it, so a tone message still
	// waiting in mHandler finds null and returns.
	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	// Last balance text shown, kept statically so a new view or a later resume can show it again
	// without another server request; it holds the full label, such as "Credit: 12.50 USD".
	public static String bal = DEFAULT_BALANCE;

	// Saves the text as the cached balance and shows it with a leading space. A null value is
	// cached as null and shown as " Error", and it shows as " Error" again on the next onResume
	// that reuses the cache.
	private void setBalance(String bal) {
		NumpadFragment.bal = bal;
		if (bal != null) {
			balance.setText(" " + bal);
		} else {
			balance.setText(" Error");
		}

	}

	// Shows the registration state and, when online, starts a fresh balance request. When offline
	// it shows the placeholder directly, without changing the cached bal.
	public void setStatus() {

		if (myApplication.isOnline()) {
			// Registration is read from the "register" preference, the same flag the VoIP routes
			// check before placing a call.
			if (MyApplication.getPref().getBoolean("register", false)) {
				status.setText("Registered");
			} else {
				status.setText("Unregistered");
			}

			setBalance();
		} else {
			status.setText("disconnected");
			balance.setText(DEFAULT_BALANCE);
		}

	}

	// Starts recording the current session into the folder saved under the str_avpathkey
	// preference. It returns without doing anything when offline, when the folder or file name is
	// empty, or when there is no current session or its id is -1.
	private void startMediaRecord(String fileName) {
		if (myApplication.isOnline()) {
			SharedPreferences mpreferences = context.getSharedPreferences(
					String.format("%s_preferences",
							context.getPackageName()),
					Context.MODE_PRIVATE);

			String filePath = mpreferences
					.getString(getString(R.string.str_avpathkey), "");

			if (filePath.length() <= 0 || fileName == null
					|| fileName.length() <= 0) {
				return;
			}

			Session curSession = myApplication.getCurrentSession();
			if (curSession == null || curSession.getSessionId() == -1) {
				return;
			}

			// The numbers after the file name are passed to the SDK's startRecord as they stand.
			sdk.startRecord(curSession.getSessionId(), filePath, fileName,
					true, 125, 3, 125, 3);
		}
	}

	// Stops recording on the current session, with the same online and session id -1 checks as
	// startMediaRecord.
	private void stopMediaRecord() {
		if (myApplication.isOnline()) {
			Session curSession = myApplication.getCurrentSession();
			if (curSession == null || curSession.getSessionId() == -1) {
				return;
			}

			sdk.stopRecord(curSession.getSessionId());

		}
	}

	// Called by the connectivity receiver when a network is available; it marks the application
	// online and refreshes the status, which also starts a balance request.
	public void connected() {
		myApplication.setOnlineState(true);
		System.out.println("the connected");
		System.out.println("the connected username "
				+ MyApplication.getPref().getString("username", ""));
		setStatus();

	}

	// Marks the application offline and refreshes the status line, which then shows "disconnected"
	// and the placeholder balance.
	public void disconnected() {
		myApplication.setOnlineState(false);
		setStatus();
	}

	// Only stores the number in the static slot; it reaches the field at the next onCreateView,
	// not at once.
	@Override
	public void dialPadNumber(String number) {
		contactNumber = number;


	}

	// Requests a callback for toCall in the background, using the saved "callbacknum" preference
	// as the first number, then reports the server's answer in a dialog on the UI thread.
	class GetCallBack extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... number) {
			// Stays null when any exception is thrown below, and onPostExecute treats null as a
			// communication error.
			String data = null;

			try {
				// Read again at run time, so a number saved through the prompt in the meantime is
				// used; an empty value is passed on unchanged.
				String fnumber = MyApplication.getPref().getString(
						"callbacknum", "");
				// toCall is the fragment field written just before execute; starting a second task
				// before this one reads it would send the newer number.
				data = Balance.getCallBack(getActivity(), fnumber,
						toCall);

			} catch (ParseException e1) {
			} catch (UnsupportedEncodingException e2) {
			} catch (ClientProtocolException e3) {
			} catch (IOException e4) {
			} catch (Exception e) {

			}

			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// A balance request is always started after a callback attempt, whether it worked or
			// not.
			setBalance();
			System.out.println("numpad result is " + result);
			// A non-null result is shown as the status text, with both button callbacks empty;
			// null shows a fixed error message with no click handler.
			if (result != null) {
				CustomAlertDialog.showAlert(getActivity(), null, null,
						"Status", result, true, "Ok", false, "Back", true, new ClickPos() {
							
							@Override
							public void clickPositive(Context activity) {
								
							}

							@Override
							public void clickNegative(Context act) {
								
							}
						});
			} else {

				CustomAlertDialog
						.showAlert(
								getActivity(),
							null,
						null,
							"Error",
								"Communication Error/First Callback number would be wrong!",
								false, "Ok", true, "Ok", true, null);
			}

			super.onPostExecute(result);
		}

	}

	// Builds the login query from the "server_api", "username" and "password" preferences and
	// starts RemoteData with id 1 and an XML result; the reply is handled in remoteCompleated.
	// Uri.encode percent-escapes the credentials, so "a b&c" is sent as "a%20b%26c".
	public void setBalance() {
		RemoteData remoteData = new RemoteData(1, this);
		// Both branches request the same URL; only the else branch also prints it, without the
		// password.
		if (SplashActivity.mobisip) {
			remoteData.execute(RemoteData.RESULT_XML, MyApplication.getPref()
					.getString("server_api", "")
					+ "?type=sip&action=login&username="
					+ Uri.encode(MyApplication.getPref().getString("username", ""))
					+ "&password=" + Uri.encode(MyApplication.getPref().getString("password", "")));
		} else {
			remoteData.execute(RemoteData.RESULT_XML, MyApplication.getPref()
					.getString("server_api", "") + "?type=sip&action=login&username="
					+ Uri.encode(MyApplication.getPref().getString("username", ""))
					+ "&password=" + Uri.encode(MyApplication.getPref().getString("password", "")));

			System.out.println("the balance url is "
					+ MyApplication.getPref().getString("server_api", "")
					+ "?type=sip&action=login&username="
					+ MyApplication.getPref().getString("username", ""));
		}
	}

	// First whitespace-separated token of the last "bal" value received, such as "12.50" from
	// "12.50 USD".
	String balanceAmount;

	// Handles the XML reply of setBalance(). It reads the first "response" element, and for
	// request id 1 stores the amount token and shows the full "bal" value as the credit label. A
	// null reply leaves the display unchanged.
	@Override
	public void remoteCompleated(RemoteData.RemoteProperty remoteProperty) {
		if (remoteProperty != null) {
			NodeList nl = remoteProperty.getDocument().getElementsByTagName(
					"response");
			Element e = (Element) nl.item(0);

			switch (remoteProperty.getId()) {

			case 1:

				// Splitting on single whitespace characters: "12.50 USD" gives ["12.50", "USD"],
				// and an empty value still gives one element, so part[0] always exists.
				String[] part = remoteProperty.getValue(e, "bal").split("\\s");

				balanceAmount = part[0];

				System.out.println("the lenght is  "+part.length);
				System.out.println("the data is  "+part[0]);
				// The label keeps the whole value, so "12.50 USD" is shown as " Credit: 12.50 USD"
				// and cached in bal.
				setBalance("Credit: " + remoteProperty.getValue(e, "bal"));

				break;

			}

		}
	}

}
