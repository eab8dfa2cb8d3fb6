/*
 * Draws a black rectangle outline around every child currently attached to the RecyclerView.
 * Because ItemDecoration.onDraw runs before the children draw, the lines sit beneath the item
 * views.
 */
package com.velmevex.carsunion.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 *
 * 自定义item分割线
 *
 *
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        Paint mpaint = new Paint();
        mpaint.setColor(parent.getContext().getResources().getColor(android.R.color.black));

        // Draw a border around each visible child
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // getX and getY include any translation, so the outline follows items while they move
            // or animate.
            float x = view.getX();
            float y = view.getY();
            int width = view.getWidth();
            int height = view.getHeight();
            c.drawLine(x, y, x + width, y, mpaint);
            c.drawLine(x, y, x, y + height, mpaint);
            c.drawLine(x + width, y, x + width, y + height, mpaint);
            c.drawLine(x, y + height, x + width, y + height, mpaint);
        }

        super.onDraw(c, parent, state);
    }
}
