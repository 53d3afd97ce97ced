/*
 * A text label marking an ad's AdChoices, styled entirely in code with no layout resource.
 */
package com.cloud.hisavana.sdk.api.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A small label marking the ad's AdChoices. */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context) {
        super(context);
        setText("AdChoices");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        setTextColor(Color.WHITE);
        // 0x99000000 is ARGB black at alpha 0x99, about 60% opaque.
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
        setPadding(4, 0, 4, 0);
    }
}
