/*
 * Shows a dialog that fetches a global leaderboard over HTTP and lists each player as a row in a
 * horizontal container. The constructor inflates the layout, marks a popup as showing on the
 * application object and calls init. init starts getLeaderBoard and wires the dismiss handlers.
 * When the response arrives, onSuccess parses players into mLeadersBoard and only then calls
 * displayLeaderBoard, which inflates one row per entry. The loader is shown before the request and
 * hidden on each exit path: after the rows are drawn, on a JSON error, or on a network failure.
 */
package com.tallalin.classes.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFLeaderUser;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.beltarel.high5poker.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HFLeadersBoardPopup extends Dialog {

	private Context mContext;
	private Typeface mProBoldTypeFace;
	/**
	 * displayLeaderBoard appends rows here, and nothing in this class removes them.
	 */
	private LinearLayout mLeaderBoardScrollViewContainer;
	/**
	 * Null until the first successful response; a fresh list is made at the start of each parse.
	 */
	private ArrayList<HFLeaderUser> mLeadersBoard;
	/**
	 * Passed with the scroll view id to each HFCommon show and hide loader call.
	 */
	private RelativeLayout mLoadingContainer;

	public HFLeadersBoardPopup(Context context) {
		super(context);
	}

	/**
	 * numberOfplayers, type and uid go on to getLeaderBoard; uid later picks out the viewer's own
	 * row.
	 */
	public HFLeadersBoardPopup(Context context, int theme, int numberOfplayers, int type, String uid) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.leaders_board);
		getWindow().getAttributes().windowAnimations = R.style.HFDialogAnimation;
		// Set before init so the flag is already true while the request runs; the dismiss listener
		// in init clears it.
		HFApplication.getInstance().mIsPopupshow = true;
		mLeaderBoardScrollViewContainer = (LinearLayout) findViewById(R.id.leaders_board_horizontal_list);
		mLoadingContainer = (RelativeLayout) findViewById(R.id.parent_for_loader);
		init(numberOfplayers, type, uid);
		HFApplication.getInstance().trackScreen("Leader Board");
	}

	public void init(int numberOfplayers, int type, String uid) {
		// Loaded before the request starts; displayLeaderBoard, which runs only after the response
		// arrives, uses it for the rank and type labels.
		mProBoldTypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/ChaparralPro-Bold.otf");
		getLeaderBoard(numberOfplayers, type, uid);
		RelativeLayout leader_wrapper = (RelativeLayout) findViewById(R.id.leaders_wrapper);
		// A tap on the outer wrapper, outside the board, dismisses the dialog.
		leader_wrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();

			}

		});

		// Swallow clicks inside the board so they don't dismiss the popup
		RelativeLayout leaders_inside_wrapper = (RelativeLayout) findViewById(R.id.leaders_inside_wrapper);
		leaders_inside_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Clears the flag set in the constructor, however the dialog closes.
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				HFApplication.getInstance().mIsPopupshow = false;
			}
		});
	}

	/**
	 * Needs mLeadersBoard filled, so it is called only from onSuccess after parsing. Rank is the
	 * list index plus one, so the server's order is the display order: the third entry shows 3.
	 */
	public void displayLeaderBoard(String uid) {
		int strokeSize = (int) mContext.getResources().getDimension(R.dimen.leader_board_stroke_name);
		int fontSizeXp = (int) mContext.getResources().getDimension(R.dimen.leader_board_font_size_name);
		Typeface chaparralProRegular = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/ChaparralPro-Regular.otf");
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mLeadersBoard.size(); i++) {
			HFLeaderUser leader = mLeadersBoard.get(i);
			RelativeLayout leaders_board_item = (RelativeLayout) inflater.inflate(R.layout.leaders_board_item, null);
			RelativeLayout achivments_container = (RelativeLayout) leaders_board_item
					.findViewById(R.id.achivments_container);
			// The viewer's own row switches both the placeholder and the star container to the
			// "me" backgrounds.
			if (leader.mUID.equals(uid)) {
				RelativeLayout lobby_leader_friend_placeholder = (RelativeLayout) leaders_board_item
						.findViewById(R.id.lobby_leader_friend_placeholder);
				lobby_leader_friend_placeholder.setBackgroundResource(R.drawable.lobby_leader_me_placeholder);
				achivments_container.setBackgroundResource(R.drawable.lobby_leader_me_star);
			}
			RelativeLayout leadaerPositionContainer = (RelativeLayout) leaders_board_item
					.findViewById(R.id.leader_position_container);
			// Rank label built from i + 1, drawn with the bold face and the name stroke and font
			// dimensions.
			TextViewOutLine leaderPosition = new TextViewOutLine(mContext);
			leaderPosition.initTextViewOutline(strokeSize, Integer.toString(i + 1), fontSizeXp, 0xff000000,
					Color.parseColor("#fffa3d"), mProBoldTypeFace, -1, RelativeLayout.CENTER_VERTICAL);

			leadaerPositionContainer.addView(leaderPosition);
			ImageView leaderImage = (ImageView) leaders_board_item.findViewById(R.id.leader_image);
			HFCommon.setImageUser(leader.mPic, mContext, leaderImage);
			TextView leaderName = (TextView) leaders_board_item.findViewById(R.id.leader_name);
			leaderName.setText(leader.mName);
			leaderName.setTypeface(chaparralProRegular);

			TextViewOutLine leaderLevelAchivments = new TextViewOutLine(mContext);
			// Shows the ordinal of the leader's user type, so the number follows the enum's
			// declaration order.
			leaderLevelAchivments.initTextViewOutline(strokeSize, Integer.toString(leader.mType.ordinal()),
					fontSizeXp, Color.parseColor("#ffffff"), 0xff000000, mProBoldTypeFace,
					-1, RelativeLayout.CENTER_IN_PARENT);
			achivments_container.addView(leaderLevelAchivments);
			mLeaderBoardScrollViewContainer.addView(leaders_board_item);
		}
		// Hidden only after every row has been added.
		HFCommon.hideLoader(mContext, R.id.leaders_board_horizontal_scroll_view, mLoadingContainer);
	}

	/**
	 * Shows the loader, builds the URL and issues an asynchronous GET. The method returns before
	 * any response, and the results arrive through the handler below.
	 */
	public void getLeaderBoard(int numberOfplayers, int type, String uid) {
		HFCommon.showLoader(mContext, R.id.leaders_board_horizontal_scroll_view, mLoadingContainer);
		AsyncHttpClient client = new AsyncHttpClient();
		SharedPreferences mPrefs = mContext.getSharedPreferences("Initializaion", android.content.Context.MODE_PRIVATE);

		// The host and port come from the private "Initializaion" preferences and fill the two
		// placeholders of the leader_board_url_global format string.
		String leaderUrl = String.format(mContext.getString(R.string.leader_board_url_global), mPrefs.getString("api_ip", ""), mPrefs.getInt(
				"api_port", -1));

		client.get(leaderUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				try {
					// A fresh list for each response, so an earlier result is dropped.
					mLeadersBoard = new ArrayList<HFLeaderUser>();
					JSONObject jsonResponse = new JSONObject(response);
					JSONArray players = jsonResponse.getJSONArray("players");
					for (int i = 0; i < players.length(); i++) {
						JSONObject player = players.getJSONObject(i);
						String pic = null;
						String playerId = player.getString("_id");
						// The numeric type indexes HFUserType.values(), so it must be a valid
						// ordinal of that enum.
						HFEnumTypes.HFUserType userType = HFEnumTypes.HFUserType.values()[player.getInt("type")];
						// Only Facebook users get a picture URL, built from their id; other users
						// keep a null pic.
						if (userType == HFEnumTypes.HFUserType.HFUserTypeFacebook)
							pic = HFCommon.fbImageUrl(playerId);
						JSONObject statistics = player.getJSONObject("statistics");
						// Money is read from the nested statistics object, not from the player
						// object itself.
						mLeadersBoard.add(new HFLeaderUser(playerId, player.getString("name"), pic, statistics
								.getInt("money"), userType));

					}

					// Reached only after the whole array parses.
					displayLeaderBoard(uid);

				} catch (JSONException e) {
					// On a parse error no rows are added, and the loader is hidden.
					e.printStackTrace();
					HFCommon.hideLoader(mContext, R.id.leaders_board_horizontal_scroll_view, mLoadingContainer);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On a network failure the loader is hidden, then an alert appears whose only
				// button, cancel, closes it.
				HFCommon.hideLoader(mContext, R.id.leaders_board_horizontal_scroll_view, mLoadingContainer);
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.failed_to_connect)
						.setMessage(R.string.check_your_internet_connection)
						.setNegativeButton(R.string.cancel_btn, null)
						.show();
			}
		});
	}
}
