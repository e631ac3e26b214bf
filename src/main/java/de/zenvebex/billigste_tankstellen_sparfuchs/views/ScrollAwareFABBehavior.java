/*
 * A CoordinatorLayout behaviour for a FloatingActionButton that hides the button while content
 * scrolls toward its end and shows it again when scrolling back. It accepts vertical nested
 * scrolls so that onNestedScroll receives them. The (Context, AttributeSet) constructor lets
 * CoordinatorLayout create the behaviour from a layout attribute.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

@SuppressWarnings({"UnusedParameters", "unused"})
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
	
	public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
	
	}
	
	
	@Override
	public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
	                           final View target, final int dxConsumed, final int dyConsumed,
	                           final int dxUnconsumed, final int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		// A positive dyConsumed means the scrolling view moved toward its end.
		if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
			child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
				@Override
				public void onHidden(FloatingActionButton fab) {
					// Leaves the button INVISIBLE instead of GONE, because CoordinatorLayout skips
					// GONE children when it dispatches nested scrolls, and the button would then
					// never be shown again.
					fab.setVisibility(View.INVISIBLE);
				}
			});
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			// Scrolling back shows the button only if it is currently hidden.
			child.show();
		}
	}
	
	
	@Override
	public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
	                                   final View directTargetChild, final View target, final int nestedScrollAxes) {
		// Vertical scrolls are always accepted, whatever the superclass would decide.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child,
				directTargetChild, target, nestedScrollAxes);
	}
	
}
