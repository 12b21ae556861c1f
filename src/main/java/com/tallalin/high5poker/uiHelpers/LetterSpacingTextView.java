package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose letter spacing is given in pixels.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload of TextView's setLetterSpacing(float), which takes ems: the pixels are
     * converted with the current text size, so set the size first.
     */
    public void setLetterSpacing(int pixels) {
        setLetterSpacing(pixels / getTextSize());
    }
}
