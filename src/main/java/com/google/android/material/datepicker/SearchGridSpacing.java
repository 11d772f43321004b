package com.google.android.material.datepicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Even spacing around the cards of the search result grid (6dp on each side). */
public final class SearchGridSpacing extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = Math.round(6 * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
