/*
 * Draws text with an outline by painting it twice: first with a stroke paint in the outline
 * colour, then with a fill paint on top. initTextViewOutline sets up both paints from its
 * arguments and sizes the view from the measured text. onDraw then draws mText at the padding
 * offset.
 */
package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextViewOutLine extends TextView {

    private Paint mTextPaint = new Paint();
    private Paint mTextPaintOutline = new Paint();
    private RelativeLayout.LayoutParams mParams;

    private String mText = "";
    private int mTextSize = 0;
    private int mAscent = 1;
    private int mOutLineColor;
    private int mFillColor;

    public TextViewOutLine(Context context) {
        super(context);
    }

    public TextViewOutLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextOutline(String text) {
        mText = text;
    }

    /**
     * Only stores the size. The paints get it when initTextViewOutline runs, and the TextView's
     * own text size does not change.
     */
    public void setTextSize(int size) {
        mTextSize = size;
    }

    public void setColors(int outlineColor, int fillColor) {
        mOutLineColor = outlineColor;
        mFillColor = fillColor;
    }

    public void setOutLineTypeface(Typeface typeface) {
        // A null typeface leaves both paints unchanged.
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
            mTextPaintOutline.setTypeface(typeface);
        }
    }

    public void initTextViewOutline(
            int outLineWidth,
            String text,
            int textSize,
            int outlineColor,
            int fillColor,
            Typeface typeFace,
            int toRightOfVal,
            int layoutRule) {

        setOutLineTypeface(typeFace);
        setColors(outlineColor, fillColor);
        setTextSize(textSize);
        setTextOutline(text);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mFillColor);
        mTextPaint.setStyle(Paint.Style.FILL);

        mTextPaintOutline.setAntiAlias(true);
        mTextPaintOutline.setTextSize(mTextSize);
        mTextPaintOutline.setColor(mOutLineColor);
        mTextPaintOutline.setStyle(Paint.Style.STROKE);
        mTextPaintOutline.setStrokeWidth(outLineWidth);

        Rect rec = new Rect();
        mTextPaintOutline.getTextBounds(mText, 0, mText.length(), rec);
        // The width is the measured text plus the stroke width: text 120 px wide with a 4 px
        // outline gives 124.
        int mt = (int) mTextPaintOutline.measureText(mText) + outLineWidth;
        int ht = -1;
        // Only centred text gets a height, from the text bounds plus the stroke. Other rules keep
        // -1, which is MATCH_PARENT.
        if(layoutRule == RelativeLayout.CENTER_IN_PARENT) {
            ht = rec.height() + outLineWidth;
            setPadding(1, 0, 1, 0);
        } else {
            setPadding(3, 0, 3, 0);
        }
        mParams = new RelativeLayout.LayoutParams(
                mt,
                ht);
        // A value of -1 means no RIGHT_OF anchor.
        if (toRightOfVal != -1) {
            mParams.addRule(RelativeLayout.RIGHT_OF, toRightOfVal);
        }
        mParams.addRule(layoutRule);

        setLayoutParams(mParams);
    }

    public RelativeLayout.LayoutParams getLayoutParamsRelative()
    {
        return this.mParams;
    }

    public void setLayoutParamsRelative(RelativeLayout.LayoutParams params){
        this.setLayoutParams(params);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw draws any ordinary TextView text first, underneath the outlined text.
        super.onDraw(canvas);

        // The baseline sits one text size below the top padding. The outline goes first so the
        // fill covers its inner half.
        canvas.drawText(mText, getPaddingLeft(), getPaddingTop() + mTextSize,
                mTextPaintOutline);
        canvas.drawText(mText, getPaddingLeft(), getPaddingTop() + mTextSize,
                mTextPaint);
    }

}
