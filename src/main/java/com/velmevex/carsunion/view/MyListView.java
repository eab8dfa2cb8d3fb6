package com.velmevex.carsunion.view;

import android.content.Context;
import android.util.AttributeSet;

/** The root screens' list inside a ScrollView: the same view as widget.MyListView. */
public class MyListView extends com.velmevex.carsunion.widget.MyListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
