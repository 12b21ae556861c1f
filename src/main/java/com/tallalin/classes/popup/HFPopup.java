/*
 * Wraps a caller-supplied view in a shared popup frame that has an open animation and closes on an
 * outside tap, and sets up an optional exit button through setExitButton.
 */
package com.tallalin.classes.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.beltarel.high5poker.R;

public class HFPopup extends Dialog {

	protected Context mContext;
	protected Dialog mHFPopup;

	public HFPopup(Context context) {
		super(context);
	}

	public HFPopup(Context context, int theme, View contentlayout) {
		super(context, theme);
		mHFPopup = this;
		mHFPopup.getWindow().getAttributes().windowAnimations = R.style.HFDialogAnimation;
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.frame_popup);
		LinearLayout popup_content = (LinearLayout) findViewById(R.id.popup_content);
		popup_content.addView(contentlayout);
	}

	public void setExitButton(int resourceExitButton) {
		ImageButton exitButton = (ImageButton) findViewById(R.id.exit_popup);
		// -1 keeps the image from the frame layout; any other value replaces it.
		if (resourceExitButton != -1)
			exitButton.setImageResource(resourceExitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// hide() leaves the dialog undismissed, so it can be shown again, and dismiss
				// listeners do not fire.
				mHFPopup.hide();
			}

		});
	}

}
