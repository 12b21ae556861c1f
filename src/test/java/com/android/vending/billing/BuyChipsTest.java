/*
 * Drives the lobby's buy-chips popup through the real screens under Robolectric, with a test
 * server started around each test. BillingStore.sInstance lets a test put a subclass in place of
 * the default store, to drop a package's details or to make purchases succeed. The @After method
 * sets it back to null, so the next test uses the default store. The shop and collect helpers open
 * the popup and index its tiles by their String tags. The tests then check the listed packages,
 * the chips and golds after a purchase, and the 24-hour limit on free chips.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarel.high5poker.R;
import com.tallalin.classes.HFApplication;
import com.tallalin.classes.HFPlayer;
import com.tallalin.classes.HFStatistics;
import com.tallalin.high5poker.AppRun;
import com.tallalin.high5poker.HFLobbyActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


/** Job 9: buy chips. In the store's package, so that a test may put a paying store in its place. */
@RunWith(RobolectricTestRunner.class)
public class BuyChipsTest {

	/**
	 * One hour in milliseconds: 3600 * 1000 = 3,600,000.
	 */
	private static final long HOUR = 3600 * 1000;

	/**
	 * The rule starts the server with robots before each test and ends the opened screens, the
	 * player and the server after it.
	 */
	@Rule
	public final AppRun.Server mServer = new AppRun.Server(true);

	@After
	public void unpaidStore() {
		// Without this reset, a store subclass set in one test would still be in place in the next
		// one.
		BillingStore.sInstance = null;
	}

	@Test
	public void theBuyButtonListsTheStoresPackagesAndAnUnpaidPurchaseAddsNothing() throws Exception {
		HFLobbyActivity lobby = AppRun.guestInLobby();
		Map<String, View> tiles = shop(lobby);
		// The latest dialog is the shop popup that shop() has just opened; its loading cover hides
		// once the first chips image is in.
		final View cover = ShadowDialog.getLatestDialog().findViewById(R.id.loading_panel_container);
		AppRun.runUntil("the first chips image", 15000, () -> cover.getVisibility() == View.GONE);
		// The resource sits next to BillingStore.class and is read as UTF-8; the number of entries
		// in the array must match the number of tiles.
		JSONArray known = new JSONArray(new String(BillingStore.class.getResourceAsStream("skus.json").readAllBytes(), "UTF-8"));
		assertEquals(known.length(), tiles.size());
		for (int i = 0; i < known.length(); i++) {
			JSONObject item = known.getJSONObject(i);
			View tile = tiles.get(item.getString("productId"));
			// A tile shows only the first word of the package description as its amount, and the
			// price exactly as listed.
			assertEquals(item.getString("description").split(" ")[0], text(tile, R.id.amount_value));
			assertEquals(item.getString("price"), text(tile, R.id.cost_value));
		}

		HFStatistics statistics = HFPlayer.getInstance().mStatistics;
		int money = statistics.mMoney;
		int golds = statistics.mGolds;
		// With the default store the purchase does not succeed, so only the toast appears and the
		// money and golds stay the same.
		tiles.get("high5poker.chips_package_1").performClick();
		assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
		assertEquals(money, statistics.mMoney);
		assertEquals(golds, statistics.mGolds);
		// a package the store gives no details for gets no tile; the others of its row stay
		BillingStore.sInstance = new BillingStore() {
			@Override
			public ArrayList<String> getSkuDetails(ArrayList<String> skus) {
				ArrayList<String> details = super.getSkuDetails(skus);
				details.remove(0);
				return details;
			}
		};
		assertEquals(known.length() - 1, shop(lobby).size());
	}

	@Test
	public void aPaidPurchaseAddsThePackageToTheChipsOrTheGolds() throws Exception {
		// Every purchase reports RESULT_OK, so each click counts as paid.
		BillingStore.sInstance = new BillingStore() {
			@Override
			public int purchase(String sku) {
				return RESULT_OK;
			}
		};
		HFLobbyActivity lobby = AppRun.guestInLobby();
		Map<String, View> tiles = shop(lobby);
		HFStatistics statistics = HFPlayer.getInstance().mStatistics;
		int money = statistics.mMoney;
		int golds = statistics.mGolds;
		tiles.get("high5poker.chips_package_2").performClick();
		tiles.get("high5poker.gold_package_1").performClick();
		// Each balance grows by exactly the amount shown on the clicked tile.
		assertEquals(money + Integer.parseInt(text(tiles.get("high5poker.chips_package_2"), R.id.amount_value)), statistics.mMoney);
		assertEquals(golds + Integer.parseInt(text(tiles.get("high5poker.gold_package_1"), R.id.amount_value)), statistics.mGolds);
		// The lobby's golds label must follow the new balance.
		assertEquals(Integer.toString(statistics.mGolds), text(lobby.getWindow().getDecorView(), R.id.golds));
	}

	@Test
	public void freeChipsOpenTheOffersUnlessTheLastWereEarnedLessThan24HoursAgo() throws Exception {
		HFLobbyActivity lobby = AppRun.guestInLobby();
		shop(lobby);
		View free = ShadowDialog.getLatestDialog().findViewById(R.id.earnFreeChips);
		assertEquals(View.VISIBLE, free.getVisibility());
		int money = HFPlayer.getInstance().mStatistics.mMoney;

		// never earned, earned 24 hours ago, then 23 hours 59 minutes ago
		long[] earned = { 0, System.currentTimeMillis() - 24 * HOUR, System.currentTimeMillis() - 24 * HOUR + 60000 };
		for (int i = 0; i < earned.length; i++) {
			// commit() writes the time synchronously, so the click below reads it.
			HFApplication.getInstance().mPrefs.edit().putLong("DAILY_FREE_CHIPS", earned[i]).commit();
			free.performClick();
			// The expected log counts are 1, 2 and 2: the first two claims open the offers, and
			// the third, less than 24 hours later, adds no log.
			assertEquals("offers shown, claim " + i, Math.min(i + 1, 2), ShadowLog.getLogsForTag("TapjoyConnect").size());
		}
		// The refused claim shows the come-back-later alert instead.
		assertEquals(lobby.getString(R.string.come_back_later), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(money, HFPlayer.getInstance().mStatistics.mMoney);
	}

	/** Opens the buy-chips popup from the lobby; its tiles by SKU (each tile's tag). */
	private static Map<String, View> shop(HFLobbyActivity lobby) {
		lobby.findViewById(R.id.lobby_buy_button).performClick();
		// Idling the main looper lets the click's posted work run, so the popup exists before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shop = ShadowDialog.getLatestDialog();
		Map<String, View> tiles = new LinkedHashMap<>();
		// Chips tiles come first, then golds tiles, and the LinkedHashMap keeps that order.
		for (int table : new int[] { R.id.tableLayoutChips, R.id.tableLayoutGolds }) {
			collect(shop.findViewById(table), tiles);
		}
		return tiles;
	}

	private static void collect(View view, Map<String, View> tiles) {
		// A view tagged with a String is a tile: it is recorded and its children are not searched.
		// A repeated tag keeps the last view found.
		if (view.getTag() instanceof String) {
			tiles.put((String) view.getTag(), view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), tiles);
			}
		}
	}

	/**
	 * The id must name a TextView inside root; otherwise the cast fails.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
