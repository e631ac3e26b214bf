package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behavior that flips the fling velocity when its direction disagrees with the
 * last nested scroll direction. Upward flings in a RecyclerView count as consumed once its
 * first visible child lies beyond position 3.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {

  private boolean scrollingDown;

  public FlingBehavior() {
  }

  public FlingBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                int dx, int dy, int[] consumed, int type)
  {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

    // Only the latest pre-scroll counts. A dy of 0 counts as not scrolling down.
    scrollingDown = dy > 0;
  }

  @Override
  public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View
          target, float velocityX, float velocityY, boolean consumed)
  {
    // Forces the fling sign to match the last pre-scroll direction. For example, velocityY 800
    // after dy -5 becomes -800.
    if (velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
      velocityY = velocityY * -1;
    }
    if (target instanceof RecyclerView && velocityY < 0) {
      final RecyclerView recyclerView = (RecyclerView) target;
      final View firstChild = recyclerView.getChildAt(0);
      final int childAdapterPosition =
              recyclerView.getChildAdapterPosition(firstChild);
      // This replaces the incoming consumed flag for every upward fling on a RecyclerView,
      // whatever the caller passed.
      consumed = childAdapterPosition > 3;
    }
    return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
  }

}
