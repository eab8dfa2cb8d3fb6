/*
 * A GridLayoutManager subclass that adds no behaviour: its constructors and onMeasure pass their
 * arguments straight to the superclass, so items are laid out exactly as GridLayoutManager does.
 */
package com.velmevex.carsunion.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 *
 * 自定义网格布局样式
 *
 *
 */
public class MyGridLayoutManager extends GridLayoutManager {
    /**
     * Constructors only forward to GridLayoutManager.
     */
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Overriding only to call super keeps measurement identical to the parent class.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }
}
