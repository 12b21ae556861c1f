/*
 * Manages a stack of six card views inside a RelativeLayout, found by the resource ids deck_card_1
 * to deck_card_6, with deck_card_1 as the card dealt next. setBackCards must run first to load the
 * spacing and the delegate. getNextCard then rebuilds the last slot if it is missing, stores the
 * card to deal and starts a short slide of all six views. When the slide ends, deck_card_1 is
 * either given the card and flipped, reporting back through flipCardDone, or passed straight to
 * the delegate. removeTopCardView drops the dealt view and shifts the remaining ids down by one.
 */
package com.tallalin.high5poker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallalin.classes.HFCard;
import com.tallalin.classes.interfaces.FlipCardDone;
import com.tallalin.classes.interfaces.FlipNextCard;
import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class Deck extends RelativeLayout implements FlipCardDone
{
	Context mContext; 
	/**
	 * Set by setBackCards; both roll endings call its didFlipNextCard, so setBackCards must run
	 * before the first roll.
	 */
	public FlipNextCard mDelegate;
	/**
	 * Held from getNextCard until the roll animation ends, when deckRollFinished copies its rank
	 * and suit onto deck_card_1.
	 */
	HFCard mNextCard;
	/**
	 * Stays 0 until setBackCards runs; until then the roll animates from 0 to 0 and the cards do
	 * not move.
	 */
	int mCardsPadding;
	ImageView mCardBackImage;
	
	public Deck(Context context)
	{
		super(context);
		mContext = context;	
	}
	public Deck(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;	
	}
	public Deck(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	public void sendToBack()
	{
	}
	public void setBackCards(FlipNextCard delegate)
	{	
		mCardsPadding = (int) mContext.getResources().getDimension(R.dimen.hfcarddeck_card_padding);
		mDelegate = delegate;
	}
	// Positions the deck card with the given index by its place in the deck
	public void setMarginDeckCardsView(int count)
	{
		HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_"+count, "id", mContext.getPackageName()));

		// Offsets shrink toward the back: count 1 gives 5 paddings and count 6 gives none, the
		// same spacing getNextCard sets when it rebuilds the deck.
		cardView.setLeftMargin(6 - count);
	}
	public void getNextCard(HFCard card, boolean flipNextCard)
	{
		// if the deck is empty, regenerate it
		HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_6", "id", mContext.getPackageName()));

		// A missing deck_card_6 means removeTopCardView has renumbered the stack; only that slot
		// is recreated, and deck_card_1 to deck_card_5 must still exist for the loop below.
		if (cardView == null)
		{
			// regenerate the deck!
			cardView = new HFCard_HD(mContext);
			cardView.setId(R.id.deck_card_6);
			// Fade-in
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(300);
			cardView.startAnimation(alpha);
			// Index 0 makes the new card the first child, so it is drawn beneath the other five.
			addView(cardView, 0);

			// Set location of all the cards
			for (int i=1; i<7; i++)
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.card_width), (int) mContext.getResources().getDimension(R.dimen.card_height));
				int padding = (int) mContext.getResources().getDimension(R.dimen.hfcarddeck_card_padding);
				// With a padding of 4 px, card 1 gets a margin of 20 and card 6 gets 0, so lower
				// numbers sit further right.
				lp.leftMargin = (6-i) * padding;
				cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_"+i, "id", mContext.getPackageName()));
				cardView.setLayoutParams(lp);
			}
		}

		mNextCard = card;	
		// The card is only stored here; it reaches a view once the roll animation ends.
		translateImagesDeckView(flipNextCard);
	}
	public class PullTasksThread extends Thread
	{
		public void run(boolean flipNextCard)
		{
			try
			{
				Thread.sleep(1000);
				translateImagesDeckView(flipNextCard);
			} catch (InterruptedException e)
			{

			}
		}
	}
	public void translateImagesDeckView(final boolean flipNextCard)
	{		
		for (int i=1; i<7; i++)
		{
			HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_"+i, "id", mContext.getPackageName()));
			
			// Each roll slides a card one padding right starting from translation 0, so repeated
			// rolls start again from the laid-out margins instead of adding up.
			ObjectAnimator oa = ObjectAnimator.ofFloat(cardView, "translationX", 0, mCardsPadding);
			oa.setDuration(200); // animation duration
			
			// The last card's animator, started last with the same 200 ms duration, is the one
			// whose end triggers the next step.
			if (i == 6)
			{
			    oa.addListener(new Animator.AnimatorListener()
			    {					
					@Override
					public void onAnimationStart(Animator animation)
					{
						
					}			
					@Override
					public void onAnimationRepeat(Animator animation)
					{
						
					}					
					@Override
					public void onAnimationEnd(Animator animation)
					{   
						// Chooses between flipping deck_card_1 to show mNextCard first or handing
						// it to the delegate without a flip.
						if (flipNextCard)
						{
							deckRollFinished();
						}
						else
						{
							deckRollFinishedWithoutFlipFinished();
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animation)
					{
						
					}
				});
			}
			oa.start();
		}
	}
	public void deckRollFinished()
	{
		// deck_card_1 is the 1st card in the deck
		HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_1", "id", mContext.getPackageName()));

		// set the card to show to the user
		cardView.setCard(mNextCard.getRank(), mNextCard.getSuit());
		// flip card
		cardView.flipCard(this, true);
	}
	public void deckRollFinishedWithoutFlipFinished()
	{
		// deck_card_1 is the 1st card in the deck
		HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_1", "id", mContext.getPackageName()));
		mDelegate.didFlipNextCard(cardView);
	}
	// From FlipCardDone protocol
	@Override
	public void flipCardDone()
	{
		HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_1", "id", mContext.getPackageName()));
		// Reached after deckRollFinished's flip; the delegate gets the same deck_card_1 view that
		// the no-flip path hands over.
		mDelegate.didFlipNextCard(cardView);
	}
	@Override
	public void uncoverOppCardFlipFinished(int hand)
	{		
	}
	
	public void removeTopCardView()
	{
		HFCard_HD cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_1", "id", mContext.getPackageName()));
		// Once detached, the old top card is no longer a child, so the lookups below cannot find
		// it under deck_card_1.
		detachViewFromParent(cardView);
		
		// Set ID of remaining cards deck_card_1-5, respectively after cardView has been removed
		for (int i=2; i<7; i++)
		{	
			cardView = (HFCard_HD) findViewById(mContext.getResources().getIdentifier("deck_card_"+i, "id", mContext.getPackageName()));
			cardView.setId(mContext.getResources().getIdentifier("deck_card_"+(i-1), "id", mContext.getPackageName()));
		}
	}
}
