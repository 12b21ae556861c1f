/*
 * Exercises one HFCard_HD view set as the content of a bare activity. The opponent reveal flip,
 * the deck flip that covers a shown card, and highlighting are each checked. The anonymous
 * FlipCardDone appends every callback to mCalls, so a test can check which callback fired and with
 * which hand. Animations are finished by advancing the main looper one second.
 */
package com.tallalin.high5poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.tallalin.classes.HFEnumTypes.HFCardRank;
import com.tallalin.classes.HFEnumTypes.HFCardSuit;
import com.tallalin.classes.interfaces.FlipCardDone;

@RunWith(RobolectricTestRunner.class)
public class HFCard_HDTest {

	private HFCard_HD mCard;
	private final StringBuilder mCalls = new StringBuilder();
	private final FlipCardDone mDelegate = new FlipCardDone() {
		public void flipCardDone() {
			mCalls.append("done ");
		}

		public void uncoverOppCardFlipFinished(int hand) {
			mCalls.append("uncovered " + hand);
		}
	};

	@Before
	public void aCardOnScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mCard = new HFCard_HD(activity);
		// The first rank and suit; the tests do not depend on which card it is.
		mCard.setCard(HFCardRank.values()[0], HFCardSuit.values()[0]);
		activity.setContentView(mCard);
	}

	@Test
	public void revealingAnOpponentCardTurnsItInHalfTheDurationEachWayAndReportsItsHand() {
		// A new card starts with its face hidden.
		assertFalse(mCard.mCardFace.getVisibility() == View.VISIBLE);
		// A 600 ms flip runs as two halves, so the first half's animation lasts 300 ms.
		mCard.flipCard(mDelegate, false, 3, 600);
		assertEquals(300, mCard.getAnimation().getDuration());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Only the reveal callback fired, with the hand passed in, and not flipCardDone.
		assertEquals("uncovered 3", mCalls.toString());
		assertEquals(View.VISIBLE, mCard.mCardFace.getVisibility());
	}

	@Test
	public void aDeckFlipOfAShownCardCoversItAndReportsDone() {
		// The face is shown without animation so the deck flip starts from a shown card.
		mCard.showCardWithoutFlipAnimation();
		mCard.flipCard(mDelegate, true);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("done ", mCalls.toString());
		assertFalse(mCard.mCardFace.getVisibility() == View.VISIBLE);
	}

	@Test
	public void highlightingTintsTheFaceUntilCleared() {
		// Highlighting sets the flag and a colour filter on the face; clearing it must leave the
		// filter null.
		mCard.highlightCard(true);
		assertTrue(mCard.mCardIsHighLighted);
		assertNotNull(mCard.mCardFace.getColorFilter());

		mCard.highlightCard(false);
		assertFalse(mCard.mCardIsHighLighted);
		assertNull(mCard.mCardFace.getColorFilter());
	}
}
