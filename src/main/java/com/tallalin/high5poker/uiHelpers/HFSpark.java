/*
 * Plays a win effect: a background grows into view while a hand image flips and overshoots in size
 * before settling. The constructor only stores the context. init inflates the layout, sets its
 * parameters and starts both animations, so nothing shows until init is called.
 */
package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltarel.high5poker.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class HFSpark extends RelativeLayout {

    Context mContext;

    public HFSpark(Context context){
        super(context);
        mContext = context;

    }

    public void init(RelativeLayout.LayoutParams params, int handAnimationValue){
        this.setLayoutParams(params);
        // Inflates into this view, so the findViewById calls below search the new children.
        LayoutInflater.from(mContext).inflate(R.layout.spark_win_value, this);
        ImageView backgroundImage = (ImageView)findViewById(R.id.background_image);
        AnimatorSet setScale = new AnimatorSet();
        setScale.playTogether(
                ObjectAnimator.ofFloat(backgroundImage, "scaleX", .1f, 1f),
                ObjectAnimator.ofFloat(backgroundImage, "scaleY", .1f,1f)
        );
        // The background grows from 10% to full size over 3 s.
        setScale.setDuration(3000).start();
        final ImageView hand_image = (ImageView)findViewById(R.id.hand_animation);
        // Looks up the drawable by name, so a value of 3 loads hand_animation_3 from this package.
        hand_image.setImageResource(mContext.getResources().getIdentifier(String.format("hand_animation_%s", handAnimationValue), "drawable", mContext.getPackageName()));
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                AnimatorSet setBackToBounds = new AnimatorSet();
                                setBackToBounds.playTogether(
                                        ObjectAnimator.ofFloat(hand_image, "scaleX", 2f,1f),
                                        ObjectAnimator.ofFloat(hand_image, "scaleY", 2f,1f)
                                );
                                setBackToBounds.setDuration(500).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }
        );
        // The hand makes two full turns about the X axis while scaling from 0.1 to 2, over the
        // same 3 s as the background.
        set.playTogether(
                ObjectAnimator.ofFloat(hand_image, "rotationX",  0f,720f),
                ObjectAnimator.ofFloat(hand_image, "scaleX", .1f,2f),
                ObjectAnimator.ofFloat(hand_image, "scaleY", .1f,2f)

        );
        set.setDuration(3000).start();

    }
}
