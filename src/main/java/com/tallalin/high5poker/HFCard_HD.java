/*
 * Shows one playing card as an inflated layout holding a face image and a back image, only one of
 * them visible at a time. A value set through setCard decides the face drawable, applied at once
 * by showCardWithoutFlipAnimation or halfway through a two-part flip whose end is reported to a
 * FlipCardDone delegate. setAbsoluteLocation moves the card inside a RelativeLayout parent,
 * optionally animated, taking the top view off a Deck as the move starts and reporting the finish
 * according to a mode. highlightCard tints the face.
 */
package com.tallalin.high5poker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tallalin.classes.HFCard;
import com.tallalin.classes.HFEnumTypes;
import com.tallalin.classes.interfaces.FlipCardDone;
import com.tallalin.classes.interfaces.MoveCardAnimationFinished;
import com.beltarel.high5poker.R;

/**
 * A card view that starts face-down and swaps its face and back views on each flip.
 */
public class HFCard_HD extends LinearLayout
{	
	private Context mContext;
	/**
	 * Set by setCard; every face image lookup goes through its imageName, so setCard must come
	 * before the card is shown.
	 */
	HFCard mHFCard;
	private LinearLayout mCardView;
	ImageView mCardFace;
	private ImageView mCardBack;
	/**
	 * Tracks which side is up; toggled in the middle of each flip and read by showSide.
	 */
	private boolean mShowingBack = true;
	boolean mCardIsHighLighted;
	
	public HFCard_HD(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public HFCard_HD(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}
	// Inflate the view from a predefined XML layout	
	public void init()
	{	
		LayoutInflater li = (LayoutInflater) mContext
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout and returns this view, so mCardView is
		// the card itself and the cast holds because HFCard_HD is a LinearLayout.
		mCardView = (LinearLayout) li.inflate(R.layout.card_view_hd, this);		
		mCardFace = (ImageView) mCardView.findViewById(R.id.card_face);
		mCardBack = (ImageView) mCardView.findViewById(R.id.card_back);
		// Starting with mShowingBack true leaves the back visible and the face hidden.
		showSide();
		bringToFront();
	}
	public void setLeftMargin(int count)
	{
		int cardsPadding = (int) mContext.getResources().getDimension(R.dimen.hfcarddeck_card_padding);		
		// Replaces any earlier params, so the parent must be a RelativeLayout; a count of 5 with a
		// padding of 4 px gives a margin of 20.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = cardsPadding * count;
		this.setLayoutParams(lp);
	}
	public void setCard(HFEnumTypes.HFCardRank rank, HFEnumTypes.HFCardSuit suit )
	{
		// Only the enum ordinals are kept, passed to HFCard's int constructor.
		mHFCard = new HFCard (rank.ordinal(), suit.ordinal());
	}
	public void setAbsoluteLocation(int dropX, int dropY, int fromX, int fromY, boolean withAnimation, final MoveCardAnimationFinished delegate, final HFEnumTypes.HFMoveCardAnimationFinishedMode delegateMode, final Deck deck, final int handIndex)
	{
		if (withAnimation)
		{	
			TranslateAnimation animation = new TranslateAnimation(fromX,dropX,fromY, dropY);	    
			animation.setDuration(100); // animation duration		
			// Keeps the card drawn at the drop point after the 100 ms slide, while its layout
			// params stay where they were.
			animation.setFillAfter(true);
			startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// delegate must be non-null for the three named modes; any other mode ends
					// without a callback.
					switch (delegateMode)
					{
					case HFPlayerMoveCardAnimationFinished:							
						delegate.playerMoveCardAnimationFinished();
						break;
					case HFOpponentMoveAnimationFinished:
						delegate.opponentMoveAnimationFinished();
						break;
					case HFAutoMoveFiftCardInLineFinished:
						delegate.autoMoveFiftCardInLineFinished(handIndex);
						break;
					default:
						break;
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation)
				{					
				}
				@Override
				public void onAnimationStart(Animation arg0)
				{
					//remove top card from deck
					if (deck != null)
					{
						deck.removeTopCardView();
					}
				}
				
			});
		}
		else
		{
			// Without animation, fromX and fromY are ignored, nothing is called back, and the
			// current params must already be RelativeLayout params.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
			layoutParams.leftMargin = dropX;
			layoutParams.topMargin = dropY;		
			this.setLayoutParams(layoutParams);
		}
	}
	public void showCardWithoutFlipAnimation()
	{	
		// getIdentifier returns 0 when no drawable has that name.
		int cardResourceId = mContext.getResources().getIdentifier(mHFCard.imageName(), "drawable", mContext.getPackageName());
		mCardFace.setImageResource(cardResourceId);		
		mShowingBack = false;
		showSide();
	}
	public void flipCard(FlipCardDone flipCardDoneDelegate, boolean deckflip)
	{
		// hand -1 and duration 0: a deck flip carries no hand and uses the animation files' own
		// lengths.
		flipCard(flipCardDoneDelegate, deckflip, -1, 0);
	}
	
	/**
	 * A two-step flip: the exit animation ends, the image switches, then the enter animation runs.
	 * The delegate is called only after the enter animation ends. A duration above 0 is the whole
	 * flip's, shared by the two animations; 0 keeps their own.
	 */
	public void flipCard(final FlipCardDone flipCardDoneDelegate, final boolean deckflip, final int hand, final int duration){
		Animation animationExit;
	    animationExit= AnimationUtils.loadAnimation(mContext, R.anim.card_flip_right_out);
	    // Integer halving: a duration of 301 gives each half 150 ms.
	    if (duration > 0)
	    	animationExit.setDuration(duration / 2);
	    animationExit.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}
			
			public void onAnimationEnd(Animation arg0) {
			    // The side switch happens between the two animations; turning face-up loads the
			    // drawable for mHFCard, turning face-down only swaps which image is visible.
			    if(mShowingBack)
			    {
			    	mShowingBack = false;
			    	//getCard Image and change it image view accordingly
					int cardResourceId = mContext.getResources().getIdentifier(mHFCard.imageName(), "drawable", mContext.getPackageName());
					mCardFace.setImageResource(cardResourceId);					
			    }
			    else
			    {
			    	mShowingBack = true;
			    }
			    showSide();
			    // flip the card back in with the new face
			    Animation animationEnter = AnimationUtils.loadAnimation(mContext, R.anim.card_flip_left_in);
			    if (duration > 0)
			    	animationEnter.setDuration(duration / 2);
			    animationEnter.setAnimationListener(new Animation.AnimationListener() {

		  			@Override
		  			public void onAnimationStart(Animation arg0)
		  			{
		  			}
		  			
		  			@Override
		  			public void onAnimationRepeat(Animation animation)
		  			{
		  				
		  			}
		  			
		  			@Override
		  			public void onAnimationEnd(Animation animation)
		  			{
		  				// A null delegate is allowed; deckflip selects flipCardDone, otherwise
		  				// uncoverOppCardFlipFinished receives the hand passed in.
		  				if (flipCardDoneDelegate != null)
		  				{
		  					if (deckflip)
		  					{
		  						flipCardDoneDelegate.flipCardDone();	
		  					}
		  					else
		  					{
		  						flipCardDoneDelegate.uncoverOppCardFlipFinished(hand);
		  					}
		  						  					
		  				}
		  			}
		  		});
			    // start the animation
			    mCardView.startAnimation(animationEnter);
			}
			
		});
	    
	    mCardView.startAnimation(animationExit);

	}
	// Only the side being shown is visible, so mCardFace is visible once the card is shown.
	private void showSide()
	{
		mCardFace.setVisibility(mShowingBack ? View.INVISIBLE : View.VISIBLE);
		mCardBack.setVisibility(mShowingBack ? View.VISIBLE : View.INVISIBLE);
	}
	/**
	 * Marks a card sharing the next card's rank by tinting its face.
	 */
	public void highlightCard(boolean highlight)
	{
		// The flag records the state, and SRC_ATOP paints the translucent yellow only over the
		// face image's existing pixels, leaving the back untouched.
		mCardIsHighLighted = highlight;
		if (highlight)
			mCardFace.setColorFilter(Color.argb(90, 255, 220, 0), PorterDuff.Mode.SRC_ATOP);
		else
			mCardFace.clearColorFilter();
	}
}
