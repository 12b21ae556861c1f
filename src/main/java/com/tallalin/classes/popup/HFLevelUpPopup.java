/*
 * Shows a level-up dialog with an outlined caption and a two-stage animation of its container. For
 * level 7 the caption reads "Complete Level 7 !" and is added to level_up_container. The first
 * stage spins the container twice around the X axis while growing it from 0.1 to 2 times its size
 * over 3000 ms. Its end listener then starts a 500 ms stage that shrinks it back to normal scale.
 * Tapping outside closes the dialog.
 */
package com.tallalin.classes.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.tallalin.high5poker.uiHelpers.TextViewOutLine;
import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class HFLevelUpPopup extends Dialog {
	public HFLevelUpPopup(Context context, int theme, int level) {
		super(context, theme);
		setContentView(R.layout.level_up);
		setCanceledOnTouchOutside(true);
		TextViewOutLine level_up_player = new TextViewOutLine(context);
		int strokeSize = (int) context.getResources().getDimension(R.dimen.board_stroke_xp);
		int fontSizeXp = (int) context.getResources().getDimension(R.dimen.board_font_size_xp);
		Typeface mProBoldTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/ChaparralPro-Bold.otf");
		level_up_player.initTextViewOutline(strokeSize, String.format("Complete Level %s !", level), fontSizeXp,
				 0xffffffff, 0xfffa4cff, mProBoldTypeFace, -1, RelativeLayout.CENTER_VERTICAL);
		final RelativeLayout level_up_container = (RelativeLayout) findViewById(R.id.level_up_container);
		level_up_container.addView(level_up_player);
		// The listener is attached before start, so the settle-back stage runs once the first
		// stage ends.
		AnimatorSet set = new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				// do nothing

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				AnimatorSet setBackToBounds = new AnimatorSet();
				// Starts from 2, the scale the first stage ends at, so the size does not jump
				// between stages.
				setBackToBounds.playTogether(
						ObjectAnimator.ofFloat(level_up_container, "scaleX", new float[] { 2f, 1f }),
						ObjectAnimator.ofFloat(level_up_container, "scaleY", new float[] { 2f, 1f }));
				setBackToBounds.setDuration(500).start();
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				// do nothing

			}

			@Override
			public void onAnimationRepeat(Animator animator) {
				// do nothing

			}

		});

		set.playTogether(ObjectAnimator.ofFloat(level_up_container, "rotationX", new float[] { 0f, 720f }),
				ObjectAnimator.ofFloat(level_up_container, "scaleX", new float[] { 0.1f, 2f }),
				ObjectAnimator.ofFloat(level_up_container, "scaleY", new float[] { 0.1f, 2f }));

		set.setDuration(3000).start();
	}
}
