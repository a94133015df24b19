/*
 * Item decoration that pads every RecyclerView item by the same fixed amount on all four sides.
 */
package com.lorvalio.simple_space.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距：每个item四周留出固定间距
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACE = 4; //间距（像素）

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add 4, so gaps between items are 8 pixels and the list edges get 4.
        outRect.set(SPACE, SPACE, SPACE, SPACE);
    }
}
