/*
 * Inflates a tip-balloon layout and shows the given message in the given font.
 */
package com.tallalin.high5poker.uiHelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltarel.high5poker.R;

public class HFTipBalloon extends RelativeLayout {


    public HFTipBalloon(Context context, String messageText, DisplayMetrics metrics, Typeface fontText) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.tip_balloon, this);
        TextView tip_message = (TextView)findViewById(R.id.tip_message);
        // Caps the text width at a third of the screen width, so longer messages wrap.
        tip_message.setMaxWidth(metrics.widthPixels / 3);
        tip_message.setTypeface(fontText);
        tip_message.setText(messageText);

    }

}
