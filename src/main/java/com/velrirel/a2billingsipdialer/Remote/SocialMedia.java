/*
 * A LinearLayout that adds its four buttons in code when it is inflated and handles their clicks
 * itself. The setters store the strings the click handler needs, so they must be called before a
 * click. Each click builds an intent and starts it from the view's context.
 */
package com.velrirel.a2billingsipdialer.Remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of buttons that share the app, open its store page, and its Twitter and Facebook pages.
 */
public class SocialMedia extends LinearLayout implements View.OnClickListener {
	private String shareBody, marketURI, twitterURI, facebookPageURI;
	private Button share, market, twitter, facebook;

	public SocialMedia(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Buttons are added in this order; LinearLayout is horizontal by default unless the XML
		// attributes say otherwise.
		share = addButton("Share");
		market = addButton("Rate");
		twitter = addButton("Twitter");
		facebook = addButton("Facebook");
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		addView(button);
		return button;
	}

	public void setShareBody(String shareBody) {
		this.shareBody = shareBody;
	}

	public void setMarkaetURI(String marketURI) {
		this.marketURI = marketURI;
	}

	public void setTwiterURI(String twitterURI) {
		this.twitterURI = twitterURI;
	}

	public void setFacebookPageURI(String facebookPageURI) {
		this.facebookPageURI = facebookPageURI;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Buttons are compared by identity with the fields set in the constructor.
		if (v == share) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, shareBody);
			intent = Intent.createChooser(intent, "Share");
		} else if (v == market) {
			// Only the package name belongs in marketURI; it is appended after "id=".
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketURI));
		} else if (v == twitter) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURI));
		} else {
			// Every view that is not one of the first three buttons falls through to this branch,
			// which in practice means the Facebook button.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageURI));
		}
		getContext().startActivity(intent);
	}
}
