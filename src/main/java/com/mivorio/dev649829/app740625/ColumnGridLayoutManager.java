/*
 * Grid layout manager that adjusts its column count to the RecyclerView's actual width. The
 * requested count is kept in columnCount through setSpanCount. computeSpanCount derives the
 * applied span from that requested count when the manager attaches to a window, or after the next
 * global layout if the view had no width yet. The attached view is held weakly and cleared on
 * detach, so with no view attached the requested count is used as is.
 */
package com.mivorio.dev649829.app740625;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Requested column count; computed counts are applied through super.setSpanCount, which
     * bypasses the override, so they never overwrite this field.
     */
    protected int columnCount;

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }


    /**
     * Returns columnCount unchanged when no view is attached, the view has zero width, or adaptive
     * columns are off; otherwise it tries at most nine counts, from columnCount upward, against a
     * goal width taken from the base width.
     */
    protected final int computeSpanCount(int columnCount) {
        int smallestCount = columnCount;
        RecyclerView rv = recyclerViewRef.get();
        if(rv == null) {
            return smallestCount;
        }
        if(rv.getWidth() == 0) {
            // Not laid out yet; recompute once the view has a width.
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnGridLayoutListener(rv));
            return smallestCount;
        }
        Context context = rv.getContext();
        if(!DeviceUtils.useAdaptiveColumns(context)) {
            return smallestCount;
        }
        // Pick the column count whose column width is closest to the goal width.
        int width = rv.getWidth();
        int portraitWidth = DeviceUtils.getBaseWidth(context);
        int goalWidth = portraitWidth / columnCount;
        int bestFitScore = Integer.MAX_VALUE;
        int lastFitScore = Integer.MAX_VALUE;

        // Example: width 1080, base width 720 and a requested count of 2 give a goal of 360. Two
        // columns score 180 and three score 0, so 3 becomes best. Four columns score 90, which is
        // worse than the previous score, so the loop stops and returns 3.
        for(int i = 0; i < 9; i++) {
            int thisColWidth = width / (smallestCount + i);
            int thisFitScore = Math.abs(thisColWidth - goalWidth);
            if(thisFitScore < bestFitScore) {
                bestFitScore = thisFitScore;
                columnCount = smallestCount + i;
            } else if(thisFitScore > lastFitScore) {
                break;
            }
            lastFitScore = thisFitScore;
        }


        return columnCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Stored before computing, since computeSpanCount reads the view through this reference.
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        super.setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps columnCount equal to the requested span count, which recomputes start from.
        this.columnCount = spanCount;
    }

    protected final class ColumnGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnGridLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it runs once; if the width is still zero, computeSpanCount
            // registers a fresh listener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Prior to Jellybean we use the deprecated onGlobalLayout listener removal.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                // If we are on Jellybean or later there is a new method that accomplishes the same.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(columnCount));
        }

    }

}
