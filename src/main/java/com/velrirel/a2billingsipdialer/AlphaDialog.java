/*
 * Builds a dialog from the alpha_dialog layout and puts the caller's body view into its middle
 * section. The views are looked up in onCreate, which runs when the dialog is first shown or
 * created. The public view fields and every setter therefore work only after that point. The
 * negative button only dismisses the dialog.
 */
package com.velrirel.a2billingsipdialer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a head (icon and text), the given body in the middle and a foot with a negative
 * and a positive button. The positive button tells the listener, then closes the dialog.
 */
public class AlphaDialog extends Dialog {
	/**
	 * Null until onCreate has run; after that, callers may change the header text directly.
	 */
	public TextView headTextView;
	/**
	 * The three sections of the layout, found in onCreate; mid receives the body view.
	 */
	public LinearLayout head, mid, foot;
	private ImageView icon;
	private Button positive, negative;
	private View body;
	/**
	 * May stay null; the positive button then only dismisses.
	 */
	private AlphaListner alphaListner;

	public interface AlphaListner {
		void positive(View v);
	}

	public AlphaDialog(Context context, View body) {
		super(context);
		this.body = body;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alpha_dialog);
		head = (LinearLayout) findViewById(R.id.head);
		mid = (LinearLayout) findViewById(R.id.mid);
		foot = (LinearLayout) findViewById(R.id.foot);
		headTextView = (TextView) findViewById(R.id.headTextView);
		icon = (ImageView) findViewById(R.id.icon);
		positive = (Button) findViewById(R.id.positive);
		negative = (Button) findViewById(R.id.negative);
		// A view can have only one parent, so a body view still attached to another dialog cannot
		// be passed here.
		mid.addView(body);
		positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alphaListner != null) {
					alphaListner.positive(v);
				}
				// Runs after the listener returns, so the listener still sees the dialog open and
				// can read the body's fields.
				dismiss();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Takes a drawable resource id; like the other setters, it uses a view that is null before
	 * onCreate.
	 */
	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	public void setPositiveBtnBG(int colorRes) {
		// colorRes is a colour resource id, resolved here to its colour value before it is
		// applied.
		positive.setBackgroundColor(getContext().getResources().getColor(colorRes));
	}

	public void setNegativeBtnBG(Drawable drawable) {
		negative.setBackgroundDrawable(drawable);
	}

	/**
	 * Replaces the label from the layout; call it after the dialog has been created.
	 */
	public void setPositiveBtnText(String text) {
		positive.setText(text);
	}

	public void setNegativeBtnText(String text) {
		negative.setText(text);
	}

	public void setAlphaPositiveListner(AlphaListner alphaListner) {
		this.alphaListner = alphaListner;
	}
}
