package com.tallalin.classes.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.helpers.HFCommon;
import com.tallalin.classes.helpers.HFRemoteSettingsManager;
import com.tallalin.classes.inappUtils.Inventory;
import com.tallalin.classes.inappUtils.SkuDetails;
import com.tallalin.high5poker.HFActivity;
import com.tallalin.high5poker.HFLobbyActivity;
import com.beltarel.high5poker.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Class HFInAppPopup to handle the 'In App Purchase' dialog
 */
public class HFInAppPopup extends Dialog {

	/** The btn open chips. */
	private ToggleButton mChips_button;

	private Button mFreeChips_button;

	/** The btn open golds. */
	private ToggleButton mGolds_button;

	/** The Constant TAG. */
	private static final String TAG = "HighFive InApp";

	private HFActivity mActivity;

	/** The m inventory. */
	private Inventory mInventory;

	/** The m context. */
	private Context mContext;

	/** The Constant HIGH_FIVE_POKER_REPLACEMENT. */
	private static final String HIGH_FIVE_POKER_REPLACEMENT = "high5poker.";

	/** The Constant BASE_CHIPS_IMAGES. */
	private static final String BASE_CHIPS_IMAGES = "chips/%s.png";

	/** The Constant BASE_GOLDS_IMAGES. */
	private static final String BASE_GOLDS_IMAGES = "gold/%s.png";

	/** the chips sku name */
	public static String CHIPS_PACKAGE_1_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "chips_package_1";

	public static String CHIPS_PACKAGE_2_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "chips_package_2";

	public static String CHIPS_PACKAGE_3_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "chips_package_3";

	public static String CHIPS_PACKAGE_4_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "chips_package_4";

	public static String CHIPS_PACKAGE_5_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "chips_package_5";

	public static String CHIPS_PACKAGE_6_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "chips_package_6";

	/** the gold sku name */
	public static String GOLD_PACKAGE_1_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "gold_package_1";

	public static String GOLD_PACKAGE_2_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "gold_package_2";

	public static String GOLD_PACKAGE_3_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "gold_package_3";

	public static String GOLD_PACKAGE_4_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "gold_package_4";

	public static String GOLD_PACKAGE_5_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "gold_package_5";

	public static String GOLD_PACKAGE_6_NAME = HIGH_FIVE_POKER_REPLACEMENT
			+ "gold_package_6";

	private RelativeLayout mLoadingContainer;

	/** The packages images address, on the API server that the balancer gives. */
	private String mImagesAddress;

	/**
	 * Instantiates a new hF inapp popup.
	 * 
	 * @param activity
	 *            the activity
	 */
	public HFInAppPopup(HFLobbyActivity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.inapp_popup);
		getWindow().getAttributes().windowAnimations = R.style.HFDialogAnimation;
		this.setCanceledOnTouchOutside(true);
		mActivity = activity;
		mContext = activity;
		SharedPreferences prefs = activity.getSharedPreferences("Initializaion", Context.MODE_PRIVATE);
		mImagesAddress = String.format(activity.getString(R.string.packages_images),
				prefs.getString("api_ip", ""), prefs.getInt("api_port", -1));

		activity.startInappDialog();

		HFApplication.getInstance().trackScreen("InApp Purchase");

		mLoadingContainer = (RelativeLayout) findViewById(R.id.parent_for_loader);
		// The loader stays up until the first chips package image loads in displaySkuList. The
		// package grid is only built later, in displayAllInAppPurchase.
		HFCommon.showLoader(mContext, R.id.inapp_main_container,
				mLoadingContainer);

	}

	/**
	 * Requires mInventory to be set; displayAllInAppPurchase assigns it just before calling this.
	 */
	private void init(List<String> objSkuList) {

		// initialize sku lists
		List<String> chipsSkuList = splitSkuList(objSkuList, "chips");
		// Matching is by substring, so a SKU containing both "chips" and "gold" would be listed in
		// both tabs.
		List<String> goldSkuList = splitSkuList(objSkuList, "gold");

		// get the id of table layout
		TableLayout tableLayoutChips = (TableLayout) findViewById(R.id.tableLayoutChips);
		TableLayout tableLayoutGolds = (TableLayout) findViewById(R.id.tableLayoutGolds);

		mChips_button = (ToggleButton) findViewById(R.id.chips_button);
		mGolds_button = (ToggleButton) findViewById(R.id.golds_button);

		mFreeChips_button = (Button) findViewById(R.id.earnFreeChips);

		// show the free chips button when the Tapjoy ad is active
		if (HFRemoteSettingsManager.instance != null
				&& HFRemoteSettingsManager.instance
						.isAdActiveByName("tapjoy") == true) {
			// The button is only ever made visible here; otherwise it keeps the visibility from
			// the layout.
			mFreeChips_button.setVisibility(View.VISIBLE);
		}

		// set the background of the toggle buttons
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// setBackground exists only from API 16; older versions need the deprecated
			// setBackgroundDrawable.
			mChips_button.setBackground(mContext.getResources().getDrawable(
					R.drawable.chips_button_background));
			mGolds_button.setBackground(mContext.getResources().getDrawable(
					R.drawable.golds_button_background));
		} else {
			// Using deprecated methods to make Buttons backward compatible
			mChips_button.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.chips_button_background));
			mGolds_button.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.golds_button_background));
		}

		// Highlight the chips button on activity start
		mChips_button.setChecked(true);
		// Only the checked states are set here. Which scroll view shows comes from the layout
		// until a tab is clicked.
		mGolds_button.setChecked(false);

		mChips_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedButton(true);
			}
		});

		mGolds_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedButton(false);
			}
		});

		mFreeChips_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers open only if the last free-chips earn is more than 24 hours old.
				if (!alreadyEarnToday()) {
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				} else {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.free_chips_title)
							.setMessage(R.string.come_back_later)
							.setNegativeButton(R.string.close, null).show();
				}
			}
		});

		displaySkuList(chipsSkuList, tableLayoutChips, true);
		displaySkuList(goldSkuList, tableLayoutGolds, false);

	}

	/**
	 * Sets the selected button.
	 * 
	 * @param isChipsSelected
	 *            the new selected button
	 */
	private void setSelectedButton(boolean isChipsSelected) {
		ScrollView scrollViewGolds = (ScrollView) findViewById(R.id.scrollViewGolds);
		ScrollView scrollViewChips = (ScrollView) findViewById(R.id.scrollViewChips);
		if (isChipsSelected) {
			mChips_button.setChecked(true);
			mGolds_button.setChecked(false);

			scrollViewGolds.setVisibility(View.GONE);
			scrollViewChips.setVisibility(View.VISIBLE);

		} else {
			mChips_button.setChecked(false);
			mGolds_button.setChecked(true);

			scrollViewGolds.setVisibility(View.VISIBLE);
			scrollViewChips.setVisibility(View.GONE);

		}

	}

	/**
	 * Responsible for showing table layout view.
	 * 
	 * @param skuList
	 *            the sku list
	 * @param tblLayout
	 *            the table layout
	 * @param isChipsDisplay
	 *            the is Chips Display
	 */
	private void displaySkuList(List<String> skuList, TableLayout tblLayout,
			boolean isChipsDisplay) {
		HorizontalScrollView HSV;

		// numCol = Ceil(number of skus / 2) and numRow = 2
		int numRow = 2;
		// Example: 5 SKUs give numCol 3, so row 0 holds indexes 0–2 and row 1 holds 3–4. An empty
		// list gives numCol 0 and two empty rows.
		int numCol = (int) Math.ceil(skuList.size() / (double) numRow);

		for (int i = 0; i < numRow; i++) {
			HSV = new HorizontalScrollView(mContext);
			HSV.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			TableRow tblRow = new TableRow(mContext);
			tblRow.setLayoutParams(new TableRow.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			for (int j = 0; j < numCol; j++) {
				// the last row may be shorter for an odd number of skus
				if (i * numCol + j >= skuList.size()) {
					break;
				}
				SkuDetails skuDetails = mInventory.getSkuDetails(skuList
						.get(i * numCol + j));
				// A SKU with no details in the inventory gets no tile.
				if (skuDetails != null) {
					RelativeLayout inapp_item = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.inapp_item, null);
					TextView amount_value = (TextView) inapp_item
							.findViewById(R.id.amount_value);
					amount_value.setText(splitDescriptionAmount(skuDetails
							.getDescription()));
					TextView cost_value = (TextView) inapp_item
							.findViewById(R.id.cost_value);
					cost_value.setText(skuDetails.getPrice());

					ImageView imageViewLoadInto = (ImageView) inapp_item
							.findViewById(R.id.inapp_item_background_image);

					// Only chips images hide the loader. Gold images never do, and onError leaves
					// the loader shown. The mIsLoaderShow check makes only the first successful
					// image hide it.
					if (isChipsDisplay) {
						Picasso.with(mContext)
								.load(getChipsImageUrl(skuDetails.getSku()))
								.into(imageViewLoadInto, new Callback() {

									@Override
									public void onSuccess() {
										if (HFCommon.mIsLoaderShow) {
											HFCommon.hideLoader(mContext,
													R.id.inapp_main_container,
													mLoadingContainer);
										}

									}

									@Override
									public void onError() {
									}

								});
					} else {
						Picasso.with(mContext)
								.load(getGoldImageUrl(skuDetails.getSku()))
								.into(imageViewLoadInto);
					}

					// set the product SKU as tag

					inapp_item.setTag(skuDetails.getSku());

					inapp_item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.onBuyButtonClicked(v);

						}
					});

					tblRow.addView(inapp_item);
				}

			}
			HSV.addView(tblRow);
			// Each row sits in its own horizontal scroll view, so a long row scrolls sideways.
			tblLayout.addView(HSV, i);
		}

	}

	/**
	 * Split sku list.
	 * 
	 * @param skuList
	 *            the sku list
	 * @param splitter
	 *            the splitter
	 * @return the list
	 */
	private List<String> splitSkuList(List<String> skuList, String splitter) {
		List<String> splittedList = new ArrayList<String>();
		for (int i = 0; i < skuList.size(); i++) {
			String sku = skuList.get(i);
			if (sku.contains(splitter))
				splittedList.add(sku);
		}
		return splittedList;
	}

	/**
	 * Split description amount.
	 * 
	 * @param description
	 *            the description
	 * @return the string
	 */
	private String splitDescriptionAmount(String description) {
		// The description must start with the amount followed by a space, e.g. "5000 Chips" gives
		// "5000". With no space, indexOf returns -1 and substring throws.
		return description.substring(0, description.indexOf(" "));
	}

	/**
	 * Display all in app purchase.
	 * 
	 * @param objInventory
	 *            the inventory
	 * @param objSkuList
	 *            the sku list
	 */
	public void displayAllInAppPurchase(Inventory objInventory,
			List<String> objSkuList) {
		mInventory = objInventory;
		// The inventory must be assigned before init, because displaySkuList reads it.
		init(objSkuList);
	}

	/**
	 * Update Player's statistics for the given sku.
	 * 
	 * @param sku
	 *            that contains the chips package or golds package, if
	 *            HFGoodsTypeMoney then chips is purchase else result is gold
	 *            purchase)
	 */
	public void updatePlayerStatisticsForGivenSku(String sku) {

		Log.d(TAG, "skuDetails: " + sku);

		// The SKU must exist in mInventory, and its description must start with an integer, or
		// parseInt throws. The purchase is posted first, then the local balance grows by the same
		// amount, e.g. +5000.
		if (sku.contains("chips")) {
			HFPlayer.getInstance().postPurchase(
					HFEnumTypes.HFGoodsType.HFGoodsTypeMoney,
					Integer.parseInt(splitDescriptionAmount(mInventory
							.getSkuDetails(sku).getDescription())),
					mInventory.getSkuDetails(sku).getSku());

			HFPlayer.getInstance().mStatistics.mMoney += Integer
					.parseInt(splitDescriptionAmount(mInventory.getSkuDetails(
							sku).getDescription()));

			Log.d(TAG,
					"updatePlayerStatisticsForGivenSku: "
							+ sku
							+ " price: "
							+ mInventory.getSkuDetails(sku).getPrice()
							+ " description :"
							+ mInventory.getSkuDetails(sku).getDescription());

		} else if (sku.contains("gold")) {
			// Only reached when the SKU does not contain "chips"; SKUs matching neither type are
			// ignored.
			HFPlayer.getInstance().postPurchase(
					HFEnumTypes.HFGoodsType.HFGoodsTypeGold,
					Integer.parseInt(splitDescriptionAmount(mInventory
							.getSkuDetails(sku).getDescription())),
					mInventory.getSkuDetails(sku).getSku());

			HFPlayer.getInstance().mStatistics.mGolds += Integer
					.parseInt(splitDescriptionAmount(mInventory.getSkuDetails(
							sku).getDescription()));

			Log.d(TAG,
					"updatePlayerStatisticsForGivenSku: "
							+ mInventory.getSkuDetails(sku).getPrice());
		}
	}

	/**
	 * Gold image url.
	 * 
	 * @param packageName
	 *            the package name
	 * @return the string
	 */
	private String getGoldImageUrl(String packageName) {
		// Example: "high5poker.gold_package_3" becomes "gold_package_3", which is formatted into
		// the gold image path as gold_package_3.png.
		return mImagesAddress + String.format(BASE_GOLDS_IMAGES,
				packageName.replace(HIGH_FIVE_POKER_REPLACEMENT, ""));
	}

	/**
	 * Chips image url.
	 * 
	 * @param packageName
	 *            the package name
	 * @return the string
	 */
	private String getChipsImageUrl(String packageName) {
		return mImagesAddress + String.format(BASE_CHIPS_IMAGES,
				packageName.replace(HIGH_FIVE_POKER_REPLACEMENT, ""));
	}

	/**
	 * Whether free chips were earned less than 24 hours ago.
	 */
	private boolean alreadyEarnToday() {
		// Stored as epoch milliseconds; 0 means free chips were never earned.
		long old_date = HFApplication
				.getInstance()
				.mPrefs.getLong("DAILY_FREE_CHIPS", 0);
		if (old_date == 0) {
			return false;
		} else {
			Date ldate = new Date(old_date);
			Date cdate = new Date(System.currentTimeMillis());
			long milli_seconds = cdate.getTime() - ldate.getTime();
			// Integer division truncates, so 23h59m counts as 23 hours and still blocks. The
			// window is a rolling 24 hours, not a calendar day.
			long hour = milli_seconds / (1000 * 60 * 60);
			if (hour < 24) {
				return true;
			}
		}

		return false;

	}

}
