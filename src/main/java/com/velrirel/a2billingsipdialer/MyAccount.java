/*
 * Shows an account menu in one placeholder layout and swaps that layout's child for each screen it
 * opens: settings activities, a web page, a rate lookup, the callback number, voucher refill, and
 * refill or call history. A menu click is matched to an action by comparing the row index with
 * integer fields that onCreateView sets from the dialer mode flags. Network actions build a query
 * URL from the stored server_api, username and password preferences and pass it to RemoteData,
 * using the action's index as the request id. remoteCompleated branches on that id to draw the
 * reply, and each detail screen's back button calls setProfile to rebuild the menu.
 */
package com.velrirel.a2billingsipdialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrirel.a2billingsipdialer.Adapter.MyMenuAdapter;
import com.velrirel.a2billingsipdialer.Remote.RemoteData;
import com.velrirel.a2billingsipdialer.Remote.ScreenGraphics;
import com.velrirel.a2billingsipdialer.Remote.SocialMedia;
import com.velrirel.a2billingsipdialer.acitivites.CallSettingA2Billing;
import com.velrirel.a2billingsipdialer.acitivites.CallSettingVelrirel;
import com.velrirel.a2billingsipdialer.acitivites.Codec;
import com.velrirel.a2billingsipdialer.acitivites.ModeSelect;
import com.velrirel.a2billingsipdialer.acitivites.SipHome;
import com.velrirel.a2billingsipdialer.acitivites.SplashActivity;
import com.velrirel.a2billingsipdialer.interfaces.Messanger;
import com.velrirel.a2billingsipdialer.utils.Compatibility;
import com.velrirel.a2billingsipdialer.utils.PreferencesProviderWrapper;
import com.velrirel.a2billingsipdialer.wizards.BasePrefsWizard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lint is silenced for JavaScript because redirecToWeb turns it on. The fragment is both the
 * host's Messanger and the listener that RemoteData calls back with results.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyAccount extends Fragment implements Messanger, RemoteData.OnRemoteCompleated {
	/**
	 * The host activity, cast in onAttach; remoteCompleated uses it to push a new balance to the
	 * host.
	 */
	Messanger messanger;
	private SharedPreferences pref;
	/**
	 * The single container for every screen; each view switch calls removeAllViews before addView,
	 * so only one screen is shown at a time.
	 */
	LinearLayout contentPlaceHolder;
	ListView account;
	ListView lv;
	HistoryAdapter historyAdapter;

	TextView dilpre;
	TextView cur;

	/**
	 * Menu row indices, assigned in onCreateView. Any index a mode leaves unset keeps its default
	 * of 0, the same value as DISPLAY_ACCOUNT. The click chain tests DISPLAY_ACCOUNT first, so
	 * those unset actions can never be reached.
	 */
	int EXIT;
	int DISPLAY_ACCOUNT;
	int DISPLAY_CODEC;
	int DISPLAY_RATE;
	int DISPLAY_CALL_BACK;
	int DISPLAY_REFILL;
	int DISPLAY_REFILL_HISTORY;
	int DISPLAY_CALL_HISTORY;
	int LOGOUT;
	SimpleAdapter adapter;
	MyMenuAdapter mainadapter;
	/**
	 * Request code checked in onActivityResult; a result carrying it triggers a SIP restart
	 * broadcast.
	 */
	private final static int CHANGE_PREFS = 1;
	private SipHome sipHome;
	/**
	 * Rows for refill history and call history. Both screens clear and reuse this one list, and
	 * their adapters hold a reference to it.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per menu row, with the text under key acc_item, built by createMainList.
	 */
	ArrayList<HashMap<String, String>> mainlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so it keeps its value across instances of the fragment; GetRefill sends it as the
	 * voucher code.
	 */
	static String numForVoucher = "";
	/**
	 * Phone number typed in the rate dialog; GetRates reads it too, so it must be set before that
	 * task runs.
	 */
	String numForRate = "";
	private PreferencesProviderWrapper prefProviderWrapper;
	private SharedPreferences.Editor editor;
	/**
	 * Fetched once per onCreateView and kept static; GetRates and the refill dialog use it for
	 * button backgrounds.
	 */
	private static ScreenGraphics graphics;
	static String num1 = "", num2 = "";
	ImageButton chsn1, chsn2;

	
	int CALL_SETTING;
	
	SocialMedia media;
	/**
	 * Static and shared; set to 1 whenever a web page or a history screen replaces the menu.
	 */
	public static int viewPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		// The host must implement Messanger, or this cast throws ClassCastException when the
		// fragment is attached.
		messanger = (Messanger) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// The layout holds the content placeholder, a social-media bar that starts hidden, and a
		// progress bar that starts hidden and is shown during the rate request.
		final View v = inflater.inflate(R.layout.accountplaceholder, container,
				false);
		contentPlaceHolder = (LinearLayout) v.findViewById(R.id.placeholder);
		media = (SocialMedia) v.findViewById(R.id.socialMedia1);
		media.setShareBody("Hi, I am using PhoneTel to make cheap calls and manage my account.");
		media.setMarkaetURI("com.phonetel.dialer");
		media.setVisibility(View.GONE);
		media.setTwiterURI("http://www.twitter.com/example");
		media.setFacebookPageURI("http://www.facebook.com/example");
		
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = pref.edit();
		pb = (ProgressBar) v.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		
		graphics = ScreenGraphics.getInstance(getActivity(), false);
		sipHome = (SipHome) getActivity();
		// Menu positions depend on the selected dialer mode
		if (ModeSelect.flag_mode == 0 && SplashActivity.mobisip) {
			EXIT = DISPLAY_ACCOUNT = 0;
			EXIT++;
			createMainList(getResources().getStringArray(
					R.array.menue_list1));
		}else if (ModeSelect.flag_mode == 1 && SplashActivity.mobisip) {
			EXIT = DISPLAY_ACCOUNT = 0;
			CALL_SETTING = DISPLAY_ACCOUNT + 1;
			DISPLAY_CODEC = CALL_SETTING+1; 
			LOGOUT =DISPLAY_CODEC +1; 
			EXIT =LOGOUT +1;
			createMainList(getResources().getStringArray(R.array.menue_list2));
		}
		 else {
			EXIT = DISPLAY_ACCOUNT = 0;
			CALL_SETTING = DISPLAY_ACCOUNT + 1;
			DISPLAY_CODEC = CALL_SETTING+1; 
			DISPLAY_RATE = DISPLAY_CODEC + 1;
			DISPLAY_CALL_BACK =DISPLAY_RATE + 1;
			DISPLAY_REFILL = DISPLAY_CALL_BACK + 1;
			DISPLAY_REFILL_HISTORY = DISPLAY_REFILL + 1;
			DISPLAY_CALL_HISTORY = DISPLAY_REFILL_HISTORY + 1;
			LOGOUT = DISPLAY_CALL_HISTORY + 1;
			EXIT = LOGOUT + 1;
			createMainList(getResources().getStringArray(R.array.menue_list));
		}

		// Builds and shows the menu only after the indices are set, since its click listener reads
		// them.
		setProfile();
		return v;
	}
	
	/**
	 * Clears the list before refilling it, so calling this again replaces the rows rather than
	 * appending to them.
	 */
	private void createMainList(String... args) {
		mainlist.clear();
		for (String item : args) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("acc_item", item);
			 
			mainlist.add(hm);
		}
	}

	/**
	 * URL-encodes a query value as UTF-8; for example "a b&c" becomes "a+b%26c". Java always
	 * supports UTF-8, so the fallback to the raw value should not run in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Broadcasts the restart for the CHANGE_PREFS request whatever the resultCode, including a
		// cancelled activity.
		if (requestCode == CHANGE_PREFS) {
			getActivity().sendBroadcast(
					new Intent("com.phonetel.dialer.service.ACTION_SIP_REQUEST_RESTART"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the URL in a WebView inflated on each call. Cache and history are cleared first, so a
	 * page never comes from an earlier load. The client's progress dialog appears as soon as the
	 * client is built and closes when the page finishes.
	 */
	public void redirecToWeb(String url) { 	
		View view=getActivity().getLayoutInflater().inflate(R.layout.about_page, null);
		WebView wv = (WebView)view.findViewById(R.id.web_view);  
		 wv.setWebViewClient(new AppWebViewClients(getActivity()));  
		 wv.clearCache(true);
		 wv.clearHistory();
		 wv.getSettings().setJavaScriptEnabled(true);
		  wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			    wv.loadUrl(url);
	
		   contentPlaceHolder.removeAllViews();
		   contentPlaceHolder.addView(view);
		   viewPosition = 1;
	}
	
    /**
     * Inflates a fresh menu view every time, so back buttons and send(0) return to a clean menu.
     * The click listener is an if-else chain, so when two actions share an index, the first branch
     * that matches wins.
     */
    private void setProfile() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.myaccount,
				null);
		
		account = (ListView) v.findViewById(R.id.account);
		mainadapter = new MyMenuAdapter(getActivity(), mainlist,
				R.layout.accountlist_item, new String[] { "acc_item" },
				new int[] { R.id.acc_item });
		account.setAdapter(mainadapter);
		account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Finishes the activity, then brings up the home screen in a new task.
				if (position == EXIT ) {
					getActivity().finish();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (position == DISPLAY_ACCOUNT) {
					Intent i = new Intent();
					i.setClass(getActivity(), BasePrefsWizard.class);
					i.putExtra("wizard", "BASIC");
					i.putExtra("id", 1L);
					startActivity(i);

				} else if(position==CALL_SETTING){
					// Opens a settings activity only when exactly one of the two flags is set;
					// when both are set or both are clear, the click does nothing.
					if(SplashActivity.mobisip && !SplashActivity.a2billing){
						Intent i = new Intent();
						i.setClass(getActivity(), CallSettingVelrirel.class);
						startActivity(i);
					}else if(!SplashActivity.mobisip && SplashActivity.a2billing){
						Intent i = new Intent();
						i.setClass(getActivity(), CallSettingA2Billing.class);
						startActivity(i);
					}
				}
				else if (position == DISPLAY_CODEC){
					Intent i = new Intent();
					i.setClass(getActivity(), Codec.class);
					startActivity(i);
				} else if (position == DISPLAY_RATE) {
					System.out.println("please get the value:");
					final View tview = getActivity()
							.getLayoutInflater().inflate(R.layout.voucher,
									null);
					final EditText num = (EditText) tview
							.findViewById(R.id.vcode);

					num.setBackgroundResource(R.drawable.edittext_background);
					final AlphaDialog alpha = new AlphaDialog(
							getActivity(), tview);
					alpha.show();
					alpha.headTextView
							.setText("\nPlease enter phone number with country code");
					alpha.headTextView.setTextSize(16);
					alpha.headTextView.setTextColor(getActivity()
							.getResources().getColor(
									R.color.f_login_pan_text));
					alpha.headTextView
							.setTypeface(Typeface.createFromAsset(
									getActivity().getAssets(),
									"HelveticaNeueBold.ttf"));
					alpha.mid.setBackgroundColor(Color.TRANSPARENT);
					alpha.head.setPadding(12, 1, 1, 2);
					alpha.head.setBackgroundColor(Color.TRANSPARENT);
					alpha.foot.setBackgroundColor(Color.TRANSPARENT);
					alpha.setIcon(R.drawable.ic_menu_compose);
					alpha.setPositiveBtnBG(R.color.light_orange);
					alpha.setPositiveBtnText("Get Rate");
					alpha.setNegativeBtnText("Cancel");
					// An empty field only shows a toast; otherwise the trimmed number is saved to
					// numForRate and sent URL-encoded. For example, "+44 20" goes out as
					// number=%2B44+20. The reply comes back to remoteCompleated with id
					// DISPLAY_RATE.
					alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
						public void positive(View v) {
							if (num.getText().toString().length() == 0)
								Toast.makeText(
										getActivity(),
										"Please enter the country code",
										Toast.LENGTH_LONG).show();
							else {
								numForRate = num.getText().toString()
										.trim();
								pb.setVisibility(View.VISIBLE);
								RemoteData remoteData = new RemoteData(
										DISPLAY_RATE, MyAccount.this);
								remoteData
										.setProgressDialog(getActivity());
								remoteData
										.execute(
												RemoteData.RESULT_XML,
												pref.getString(
														"server_api",
														"")
														+ "?action=rates&username="
														+ encode(pref.getString(
																"username",
																""))
														+ "&password="
														+ encode(pref.getString(
																"password",
																""))
														+ "&number="
														+ encode(numForRate)
														+ "&type=sip");
							}
						}
					});
				} else if (position == DISPLAY_CALL_BACK) {
					final View tview = getActivity()
							.getLayoutInflater().inflate(R.layout.voucher,
									null);
					final EditText num = (EditText) tview
							.findViewById(R.id.vcode);
					// The field starts with the saved callback number, or empty when none is
					// saved.
					num.setText(pref.getString("callbacknum", ""));
					pref.getString("callbacknum", "");
					Log.d("sk", pref.getString("callbacknum", "alex"));
					
			       System.out.println("ak = "+ pref.getString("callbacknum", "alex")  );
					
					num.setBackgroundResource(R.drawable.edittext_background);
					final AlphaDialog alpha = new AlphaDialog(
							getActivity(), tview);
					alpha.show();
					alpha.headTextView
							.setText("Please enter default call back number");
					alpha.headTextView.setTextSize(16);
					alpha.headTextView.setTextColor(getActivity()
							.getResources().getColor(
									R.color.grayA9A9A9));
					alpha.headTextView
							.setTypeface(Typeface.createFromAsset(
									getActivity().getAssets(),
									"HelveticaNeueBold.ttf"));
					alpha.mid.setBackgroundColor(Color.TRANSPARENT);
					alpha.head.setPadding(12, 1, 1, 2);
					alpha.head.setBackgroundColor(Color.TRANSPARENT);
					alpha.foot.setBackgroundColor(Color.TRANSPARENT);
					alpha.setIcon(R.drawable.ic_menu_compose);
					alpha.setPositiveBtnBG(R.color.light_orange);
					alpha.setPositiveBtnText("Save");
					alpha.setNegativeBtnText("Cancel");
					// Save stores the trimmed text under callbacknum without checking whether it
					// is empty, so an empty field clears the saved number.
					alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
						public void positive(View v) {
							MyApplication.getPref().edit()
									.putString("callbacknum", num.getText().toString().trim()).commit();
						}
					});
				} else if (position == DISPLAY_REFILL) {
					final View tview = getActivity()
							.getLayoutInflater().inflate(R.layout.voucher,
									null);
					final EditText num = (EditText) tview
							.findViewById(R.id.vcode);

					num.setBackgroundResource(R.drawable.edittext_background);
					final AlphaDialog alpha = new AlphaDialog(
							getActivity(), tview);
					alpha.show();
					alpha.headTextView.setText("\nPlease Enter Voucher Code");
					alpha.headTextView.setTextSize(16);
					alpha.headTextView.setTextColor(getActivity()
							.getResources().getColor(
									R.color.grayA9A9A9));
					alpha.headTextView.setTypeface(Typeface.createFromAsset(
							getActivity().getAssets(),
							"HelveticaNeueBold.ttf"));
					alpha.mid.setBackgroundColor(Color.TRANSPARENT);
					alpha.head.setPadding(12, 1, 1, 2);
					alpha.head.setBackgroundColor(Color.TRANSPARENT);
					alpha.foot.setBackgroundColor(Color.TRANSPARENT);
					alpha.setIcon(R.drawable.ic_menu_compose);
					alpha.setNegativeBtnBG(graphics.getSLTRDrawable(2,
							"login_btn_color"));
					alpha.setPositiveBtnBG(R.color.light_orange);
					alpha.setPositiveBtnText("Refill");
					alpha.setNegativeBtnText("Cancel");
					// An empty voucher only shows a toast. The voucher is trimmed the same way for
					// both the hash and the voucher parameter, so the two always agree.
					alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
						public void positive(View v) {
							if (num.getText().toString().length() == 0)
								Toast.makeText(getActivity(),
										"First enter the voucher code",
										Toast.LENGTH_LONG).show();
							else {
								RemoteData remoteData = new RemoteData(
										DISPLAY_REFILL, MyAccount.this);
								remoteData
										.setProgressDialog(getActivity());
								try {
									// hash = MD5(username + password + salt + voucher)
									remoteData
											.execute(
													RemoteData.RESULT_XML,
													pref.getString(
															"server_api",
															"")
															+ "?action=voucher-refill&username="
															+ encode(pref.getString(
																	"username",
																	""))
															+ "&password="
															+ encode(pref.getString(
																	"password",
																	""))
															+ "&hash="
															+ Balance.MD5(pref
																	.getString(
																			"username",
																			"")
																	+ pref.getString(
																			"password",
																			"") 
																	+ "YOUR_REFILL_SALT"
																	+ num.getText()
																			.toString()
																			.trim())
															+ "&voucher="
															+ encode(num.getText()
																	.toString()
																	.trim())
															+ "&type=sip");
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								}

							}
						}
					});
				} else if (position == DISPLAY_REFILL_HISTORY) {
					System.out.println("the value of display rate is:"
							+ pref.getString("server_api", "")
							+ "?action=refill-history &type=sip& username="
							+ pref.getString("username", ""));
					// Fetches the refill history without a dialog; the reply is drawn by the
					// DISPLAY_REFILL_HISTORY branch of remoteCompleated.
					RemoteData remoteData = new RemoteData(
							DISPLAY_REFILL_HISTORY, MyAccount.this);
					remoteData.setProgressDialog(getActivity());
					remoteData
							.execute(
									RemoteData.RESULT_XML,
									pref.getString("server_api", "")
											+ "?action=refill-history&type=sip&username="
											+ encode(pref.getString("username", ""))
											+ "&password="
											+ encode(pref.getString("password", "")));
					viewPosition = 1;
				} else if (position == DISPLAY_CALL_HISTORY) {
					RemoteData remoteData = new RemoteData(
							DISPLAY_CALL_HISTORY, MyAccount.this);
					remoteData.setProgressDialog(getActivity());
					remoteData
							.execute(
									RemoteData.RESULT_XML,
									pref.getString("server_api", "")
											+ "?action=call-history&type=sip&username="
											+ encode(pref.getString("username", ""))
											+ "&password="
											+ encode(pref.getString("password", "")));
					viewPosition = 1;
				} else if (position == LOGOUT) {
					sipHome.disconnect(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					getActivity().finish();
				}
			}
		});
		// The placeholder's child is swapped only after the listener is in place, so the visible
		// menu already responds to taps.
		mainadapter.notifyDataSetChanged();
		contentPlaceHolder.removeAllViews();
		contentPlaceHolder.addView(v);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// Actions go into the action bar on Ice Cream Sandwich and later, or on tablet screens;
		// otherwise the flag is 0.
		boolean inbar = Compatibility.isCompatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				|| Compatibility.isTabletScreen(getActivity());
		int flags = inbar ? MenuItem.SHOW_AS_ACTION_IF_ROOM : 0;
		{
			MenuItem m = menu.add(R.string.callLog_delete_all);
			m.setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(flags);
			m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Returning true marks the click as handled, so no other handler receives it.
					return true;
				}
			});
		}
	}

	@Override
	public boolean send(int type, Bundle data) {
		boolean success = false;
		if (type ==0) {
			setProfile();
			success = true;
		}
		return success;
	}

	@Override
	public void remoteCompleated(RemoteData.RemoteProperty result) {
		// Hides the progress bar before branching, so it is hidden even when the result is null or
		// parsing fails.
		pb.setVisibility(View.GONE);
		if (result != null) {
			// The ids match the menu indices passed to the RemoteData constructor. Only the ids of
			// actions that send requests can arrive here, so the 0 defaults of unset indices never
			// come back.
			if (result.getId() == DISPLAY_RATE) {
				try {
					NodeList nl = result.getDocument().getElementsByTagName(
							"response");
					Element e = (Element) nl.item(0);
					// A status of -1 is treated as a server error. Any exception in this block,
					// such as a missing response element, shows the same Communication Error text
					// under a Status title.
					if (!result.getValue(e, "status").equals("-1")) {
						LayoutInflater inflater = getActivity()
								.getLayoutInflater();
						View v = inflater.inflate(R.layout.rates, null);
						 sel = (TextView) v.findViewById(R.id.sel);
						 des = (TextView) v.findViewById(R.id.des);
						dilpre = (TextView) v.findViewById(R.id.dilpre);
						cur = (TextView) v.findViewById(R.id.cur);
						
						TableLayout tl = (TableLayout) v.findViewById(R.id.tl);
						TextView tv = (TextView) v.findViewById(R.id.empty);

						// A Sell of -1 means no rate was found: the empty-state text replaces the
						// table, but the fields are still filled from the reply.
						if (result.getValue(e,"Sell").equals("-1")){
							tv.setVisibility(View.VISIBLE);
							tl.setVisibility(View.GONE);}
						else{
							tv.setVisibility(View.GONE);
							tl.setVisibility(View.VISIBLE);
						}
						
						sel.setText(result.getValue(e, "Sell"));
						des.setText(result.getValue(e, "Destination"));
						dilpre.setText(result.getValue(e, "Dialprefix"));
						cur.setText(result.getValue(e, "Currency"));
						rateBack = (Button) v
								.findViewById(R.id.rateback);
						rateBack.setTextColor(Color.WHITE);
						rateBack.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setProfile();
							}
						});
						contentPlaceHolder.removeAllViews();
						contentPlaceHolder.addView(v);
					} else {
						CustomAlertDialog.showAlert(getActivity(), null, null,
								"Error", "Communication Error", false, "Ok",
								true, "Back", true, null);
					}
				} catch (Exception e) {
					CustomAlertDialog.showAlert(getActivity(), null, null,
							"Status", "Communication Error", false, "Ok", true,
							"Back", true, null);
				}
			}
			
			if (result.getId() == DISPLAY_REFILL) {
				try {
					NodeList nl = result.getDocument().getElementsByTagName(
							"response");
					Element e = (Element) nl.item(0);
					 // Whatever the error element holds is shown as the status message, even when
					 // the refill succeeded.
					 CustomAlertDialog.showAlert(getActivity(), null, null,
							"Status", result.getValue(e, "error"), false, "Ok",
							true, "Back", true, null);
					// Only a non-empty newbal is passed on, as key bal with code SHOW_BALANCE, so
					// the host's balance stays as it is after a failed refill.
					if (result.getValue(e, "newbal") != null
							&& !result.getValue(e, "newbal").equals("")) {
						Bundle bundle = new Bundle();
						bundle.putString("bal", result.getValue(e, "newbal"));
						messanger.send(SipHome.SHOW_BALANCE, bundle);
					}
				} catch (Exception e) {
					CustomAlertDialog.showAlert(getActivity(), null, null,
							"Status", "Communication Error", false, "Ok", true,
							"Back", true, null);
				}
			}
			// Chained with else-if to the call history test, while the rate and refill tests above
			// are separate ifs; each id matches at most one branch because the assigned indices
			// differ.
			if (result.getId() == DISPLAY_REFILL_HISTORY) {
				list.clear();
				NodeList nl = result.getDocument().getElementsByTagName(
						"response");
				// Reads entries until reading the next one fails
				int i = 0;
				// Setting i to -1 is how the while condition ends the loop. Rows read before the
				// failure stay in the list, and a reply with none shows the empty view.
				while (i >= 0) {
					try {
						Element e = (Element) nl.item(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("cr", result.getValue(e, "Credit"));
						hashMap.put("dt", result.getValue(e, "Date"));
						list.add(hashMap);
						i++ ;
					} catch (Exception e) {
						i = -1;
					}
				}

				LayoutInflater inflater = getActivity().getLayoutInflater();
				View vi = inflater.inflate(R.layout.refillhisto, null);
				lv = (ListView) vi.findViewById(R.id.history);
				TextView tv = (TextView) vi.findViewById(R.id.empty);
				if (list.isEmpty()) {
					lv.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				// A new adapter over the shared list is built on each reply, so no rows from an
				// earlier screen are kept.
				adapter = new SimpleAdapter(getActivity(), list,
						R.layout.refillhistolist, new String[] { "cr", "dt" },
						new int[] { R.id.cr, R.id.dt });
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				cancel = (Button) vi.findViewById(R.id.cancel);
				cancel.setTextColor(Color.WHITE);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setProfile();
					}
				});
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(vi);
			} else if (result.getId() == DISPLAY_CALL_HISTORY) {
				list.clear();
				NodeList nl = result.getDocument().getElementsByTagName(
						"response");
				int i = 0;
				while (i >= 0) {
					try {
						Element e = (Element) nl.item(i);

						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("calledto", result.getValue(e, "called"));
						hashMap.put("duration", result.getValue(e, "duration"));
						hashMap.put("date", result.getValue(e, "starttime"));
						// The bill value is stored with a "Cost " prefix, so a bill of 0.12 shows
						// as "Cost 0.12".
						hashMap.put("cost", "Cost " + result.getValue(e, "bill"));
						list.add(hashMap);
						i++;
					} catch (Exception e) {
						i = -1;
					}
				}

				LayoutInflater inflater = getActivity().getLayoutInflater();
				View vi = inflater.inflate(R.layout.refillhisto, null);
				lv = (ListView) vi.findViewById(R.id.history);
				TextView tv = (TextView) vi.findViewById(R.id.empty);
				if (list.isEmpty()) {
					lv.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				// HistoryAdapter adds a call button to each row; the column keys must match the
				// map keys filled in above.
				historyAdapter = new HistoryAdapter(getActivity(), list,
						R.layout.call_histo_list_item, new String[] {
								"calledto", "duration", "date", "cost" },
						new int[] { R.id.calledto, R.id.duration, R.id.date,
								R.id.cost });
				lv.setAdapter(historyAdapter);
				historyAdapter.notifyDataSetChanged();
				cancel = (Button) vi.findViewById(R.id.cancel);
				cancel.setTextColor(Color.WHITE);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setProfile();
					}
				});
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(vi);
			}

		} else {
			CustomAlertDialog.showAlert(getActivity(), null, null, "Error",
					"Communication Error", false, "Ok", true, "Back", true,
					null);
		}
	}

	/**
	 * Clears the stored username and password first. If the connection can take incoming calls, it
	 * marks has_been_quit and disconnects; otherwise it lists the incoming networks in a toast,
	 * when there are any, and then disconnects.
	 */
	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setTitle("Alert");
		alertDialogBuilder
				.setMessage("Do you want to delete login account and signout");
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						editor.putString("username", "").commit();
						editor.putString("password", "").commit();
						
						prefProviderWrapper = new PreferencesProviderWrapper(
								getActivity());
						if (prefProviderWrapper.isValidConnectionForIncoming()) {
							prefProviderWrapper.setPreferenceBooleanValue(
									"has_been_quit", true);
							sipHome.disconnect(true);
						} else {
							ArrayList<String> networks = prefProviderWrapper
									.getAllIncomingNetworks();
							if (networks.size() > 0) {
								String msg = getString(
										R.string.disconnect_and_will_restart,
										TextUtils.join(", ", networks));
								Toast.makeText(getActivity(), msg,
										Toast.LENGTH_LONG).show();
							}
							sipHome.disconnect(true);
						}
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * SimpleAdapter binds the text fields, and getView adds a call button that loads the row's
	 * number into the numpad.
	 */
	public class HistoryAdapter extends SimpleAdapter {

		Context context;

		public HistoryAdapter(Context context,
				List<HashMap<String, String>> items, int resource,
				String[] from, int[] to) {
			super(context, items, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = super.getView(position, convertView, parent);

			ImageButton call = (ImageButton) v.findViewById(R.id.call);
			// The row view is stored as the button's tag, so the listener finds this row's
			// calledto text even when the row has been recycled.
			call.setTag(v);
			call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View view = (View) v.getTag();
					final TextView calledto = (TextView) view
							.findViewById(R.id.calledto);
					// Switches the pager to tab 0 only when it is not already there, then replaces
					// the numpad field's contents. For example, "+1 (555) 010-2000" becomes
					// "+15550102000" once separators are stripped.
					if (SipHome.mTabsAdapter.mCurrentPosition > 0)
						SipHome.mViewPager.setCurrentItem(0, true);
					NumpadFragment.etSipNum.getText().clear();
					NumpadFragment.etSipNum.append(PhoneNumberUtils
							.stripSeparators(calledto.getText().toString()));

				}
			});
			return v;
		}
	}

	public class AppWebViewClients extends WebViewClient {
		 
	    private ProgressDialog progressBar;
	 
	    /**
	     * The dialog is shown at construction, before any URL loads, and onPageFinished dismisses
	     * it.
	     */
	    public AppWebViewClients(Context context) {    
	        progressBar = new ProgressDialog(context);
	        progressBar.setMessage("Loading...");
	        progressBar.show();
	    }
	 
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
	        // Returning false lets the WebView load link targets itself instead of handing them to
	        // another app.
	        return false;
	    }
	 
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	          progressBar.dismiss();
	    }      
	}
	ProgressBar pb;

	
	/**
	 * Fetches rates on a background thread for numForRate. Any exception is swallowed and gives a
	 * null result, which onPostExecute shows as Communication Error.
	 */
	class GetRates extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... arg) {
			HashMap<String, String> response = null;
			try {
				response = Balance.getRates(getActivity(), numForRate);

			} catch (ParseException e) {
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {

			// The result uses the keys sel, des, dp and cur; a missing key leaves its field empty.
			if (result != null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View v = inflater.inflate(R.layout.rates, null);
				 sel = (TextView) v.findViewById(R.id.sel);
				 des = (TextView) v.findViewById(R.id.des);
				
			
				dilpre = (TextView) v.findViewById(R.id.dilpre);
				cur = (TextView) v.findViewById(R.id.cur);
				
				
				sel.setText(result.get("sel"));
				des.setText(result.get("des"));
			
				dilpre.setText(result.get("dp"));
				cur.setText(result.get("cur"));
				
				
				rateBack = (Button) v.findViewById(R.id.rateback);
				rateBack.setBackgroundDrawable(graphics.getSLTRDrawable(2, "login_btn_color"));
				rateBack.setTextColor(Color.WHITE);
				rateBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setProfile();
					}
				});
				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(v);
			} else {
				CustomAlertDialog.showAlert(getActivity(), null, null, "Error", "Communication Error", false, "Ok",
						true, "Back", true, null);
			}
			// Hides the progress bar on both the success and the error path.
			pb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	
	Button cancel;
	Button rateBack, refilHistoBack;
	TextView sel;
	TextView  des = null;
	
	/**
	 * Runs a voucher refill for the static numForVoucher on a background thread; every exception
	 * is caught and gives null.
	 */
	class GetRefill extends AsyncTask<String, String, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... voucher) {
			HashMap<String, String> response = null;
			try {

				response = Balance
						.getRefill(getActivity(), numForVoucher);
			} catch (ParseException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (result != null) {
				CustomAlertDialog.showAlert(getActivity(), null, null,
						"Status", result.get("error"), false, "Ok", true,
						"Back", true, null);
				// Saves the trimmed new balance under acccount_bal with a label; for example, "
				// 12.50" is stored as "Credit : 12.50".
				if (result.get("newbal") != null
						&& !result.get("newbal").equals("")) {
					editor.putString("acccount_bal",
							"Credit : " + result.get("newbal").trim()).commit();
				}
			} else
				CustomAlertDialog.showAlert(getActivity(), null, null,
						"Error", "Communication Error", false, "Ok", true,
						"Back", true, null);
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

	}
}
