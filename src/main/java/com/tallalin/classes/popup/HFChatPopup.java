/*
 * Builds a chat dialog on top of HFPopup: the constructor loads the chat layout, then adds an
 * outlined title and wires the Enter key and the send button to one send path. Both inputs call
 * addMessagePlayer only when the text field is non-empty. That method shows the local player's
 * line, posts it through the HFPlayer singleton and clears the field. setMessageOppunent appends
 * incoming lines the same way, without posting, and both scroll to the bottom.
 */
package com.tallalin.classes.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.interfaces.ChatDelegates;
import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.beltarel.high5poker.R;

public class HFChatPopup extends HFPopup {

	private Typeface mProBoldTypeFace;
	private LayoutInflater mInflater;
	private Context mContext;

	public HFChatPopup(Context context, int theme, View contentLayout,
			ChatDelegates messageDelegate) {
		super(context, theme, contentLayout);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mProBoldTypeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ChaparralPro-Bold.otf");
		// setContentView must come before the three setup calls, because each of them finds views
		// of chat_popup by id.
		setContentView(R.layout.chat_popup);
		setTitle();
		setEnterButtonPress();
		setSendButton();
	}

	/**
	 * Adds the outlined title text to the chat title container.
	 */
	private void setTitle() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.chat_title);
		TextViewOutLine textViewOutLine = new TextViewOutLine(mContext);
		// Stroke and font size come from dimension resources as pixel values, truncated to int by
		// the cast.
		int stroke = (int) mContext.getResources().getDimension(
				R.dimen.lobby_stroke_xp_level_progress);
		int fontSize = (int) mContext.getResources().getDimension(
				R.dimen.lobby_font_size_xp_level_progress);

		textViewOutLine.initTextViewOutline(stroke, "Chating...", fontSize,
				Color.parseColor("#d54433"),
				Color.parseColor("#f9c73d"),
				mProBoldTypeFace, -1, RelativeLayout.ALIGN_PARENT_LEFT);

		title.addView(textViewOutLine);
	}

	/**
	 * Sends the typed message when the enter key is pressed.
	 */
	public void setEnterButtonPress() {
		final EditText inputMessage = (EditText) findViewById(R.id.edit_chat_text_input);
		inputMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter sends, so one press sends once; the matching key-up
				// falls through to return false.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (inputMessage.getText().length() > 0) {
						addMessagePlayer();
					}
					// Returning true consumes Enter even when the field is empty, so the field
					// does not receive that key.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Adds the player's typed message to the conversation and posts it.
	 */
	public void addMessagePlayer() {
		// Inflating with a null parent ignores the row's XML layout params; the later addView
		// without params gives it the container's default ones.
		LinearLayout messageView = (LinearLayout) mInflater.inflate(
				R.layout.chat_message, null);
		messageView.setGravity(Gravity.LEFT);
		TextView textView = ((TextView) messageView.findViewById(R.id.name));
		textView.setText(String.format("%s: ",
				HFPlayer.getInstance().mUser.mName));
		// The same field text is read twice, once for the displayed row and once for postMessage.
		EditText messageText = (EditText) findViewById(R.id.edit_chat_text_input);
		((TextView) messageView.findViewById(R.id.message)).setText(messageText
				.getText().toString());
		HFPlayer.getInstance().postMessage(messageText.getText().toString());
		// Clearing must follow both reads above, or the row and the posted message would be empty
		// strings.
		messageText.setText("");
		LinearLayout coversationContainer = (LinearLayout) findViewById(R.id.chat_scroll);
		coversationContainer.addView(messageView);
		scrollToNewestMessage();
	}

	/**
	 * Posted, so the scroll runs once the new row is laid out.
	 */
	private void scrollToNewestMessage() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.messages_scrollview);
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Adds an opponent's message to the conversation.
	 */
	public void setMessageOppunent(String message) {
		final LinearLayout messageView = (LinearLayout) mInflater.inflate(
				R.layout.chat_message, null);
		messageView.setGravity(Gravity.LEFT);
		TextView opponentName = (TextView) messageView.findViewById(R.id.name);
		opponentName.setText(String.format("%s: ",
				HFPlayer.getInstance().mOpponent.mUser.mName));
		// Opponent rows differ from player rows only in these two colors and in not being posted
		// through postMessage.
		opponentName.setTextColor(Color.parseColor("#EF6103"));
		TextView messageText = (TextView) messageView
				.findViewById(R.id.message);
		messageText.setText(message);
		messageText.setTextColor(Color.parseColor("#F4B185"));
		final LinearLayout coversationContainer = (LinearLayout) findViewById(R.id.chat_scroll);
		coversationContainer.addView(messageView);
		scrollToNewestMessage();
	}

	/*
	 * Sets up the send button.
	 */
	public void setSendButton() {
		Button sendButton = (Button) findViewById(R.id.chat_send);
		sendButton.setTypeface(mProBoldTypeFace);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText inputMessage = (EditText) findViewById(R.id.edit_chat_text_input);
				// Same empty-text check as the Enter key, so clicking with an empty field adds and
				// posts nothing.
				if (inputMessage.getText().length() > 0) {
					addMessagePlayer();
				}

			}
		});
	}
}
