/*
 * Vertical, non-reversed linear layout manager whose smooth scrolls stop with the target item at
 * the top of the list. smoothScrollToPosition builds a fresh StartSnappingScroller for each call
 * and hands it to startSmoothScroll.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.billing;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class SmoothLinearLayoutManager extends LinearLayoutManager
{
    public SmoothLinearLayoutManager(Context context)
    {
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        RecyclerView.SmoothScroller smoothScroller = new StartSnappingScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class StartSnappingScroller extends LinearSmoothScroller
    {
        public StartSnappingScroller(Context context)
        {
            super(context);
        }

        // Aligns the target item with the start of the list
        @Override
        protected int getVerticalSnapPreference() {
            // The default preference follows the scroll direction, so when scrolling down the
            // target would otherwise stop at the bottom edge.
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition)
        {
            // Delegates to the enclosing manager, which supplies the direction toward the target
            // position that the scroller needs to move.
            return SmoothLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
