package com.velmevex.carsunion.view;

import android.content.Context;
import android.util.AttributeSet;

/** The round head image of the root screens: the same view as widget.RoundImageView. */
public class RoundImageView extends com.velmevex.carsunion.widget.RoundImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
