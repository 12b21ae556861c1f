/*
 * Builds a floating label that reads "+<text>XP" in an outlined font and animates it rising and
 * fading. The constructor assembles the label from a TextViewOutLine, and startAnimation places it
 * and runs the motion.
 */
package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class HFFlightXP extends RelativeLayout {

    Context mContext;

    public HFFlightXP(Context context, String text){
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        mContext = context;
        int strokeSize = (int) context.getResources().getDimension(R.dimen.board_stroke_xp_animation);
        int fontSizeXp = (int) context.getResources().getDimension(R.dimen.board_font_size_xp_animation);
        // The font is loaded from assets on every construction.
        Typeface fontType = Typeface.createFromAsset(context.getAssets(), "fonts/ChaparralPro-Bold.otf");

        TextViewOutLine xpTextViewOutLine = new TextViewOutLine(context);
        // For the text "50" this gives "+50XP".
        String xpText = String.format("+%sXP", text);
        xpTextViewOutLine.initTextViewOutline(strokeSize, xpText ,
                fontSizeXp, Color.BLACK, Color.parseColor("#912CEE"), fontType, -1, RelativeLayout.CENTER_IN_PARENT);
        this.addView(xpTextViewOutLine);

    }

    public void startAnimation(Point animationStartPoint, int animationLengthInPixels) {
        AnimatorSet setAnimation = new AnimatorSet();
        // X starts and ends at the same value, so it only places the label. Y moves up by
        // animationLengthInPixels while alpha goes from 1 to 0, all over 1500 ms.
        setAnimation.playTogether(
                ObjectAnimator.ofFloat(this, "translationX", animationStartPoint.x, animationStartPoint.x ),
                ObjectAnimator.ofFloat(this, "translationY", animationStartPoint.y, animationStartPoint.y - animationLengthInPixels),

                ObjectAnimator.ofFloat(this,"alpha", 1f,0f)
        );
        setAnimation.setDuration(1500).start();
    }
}
