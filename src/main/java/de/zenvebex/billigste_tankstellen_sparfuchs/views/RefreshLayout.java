/*
 * Extends SwipeRefreshLayout with a swipeEnabled flag that, when false, keeps touch events from
 * the pull gesture. It also defers setRefreshing: until the first onMeasure finishes, the
 * requested state is only stored in pendingRefreshing, and it is applied at the end of that first
 * pass.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

/**
 * A SwipeRefreshLayout whose swipe gesture can be disabled and which
 * defers setRefreshing() until it has been measured for the first time.
 */
public class RefreshLayout extends SwipeRefreshLayout {
	
	private boolean swipeEnabled;
	private boolean measured;
	/**
	 * Always holds the most recent requested state, which the first measure pass applies.
	 */
	private boolean pendingRefreshing;
	
	
	public RefreshLayout(Context context) {
		super(context);
		init();
	}
	
	
	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	private void init() {
		setSwipeEnabled(true);
		setColorSchemeResources(
				R.color.material_app_accent,
				R.color.material_app_accent,
				R.color.material_primary);
		
		measured = false;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// Returning false keeps the gesture from intercepting, so child views receive the events.
		if (swipeEnabled) {
			return super.onInterceptTouchEvent(motionEvent);
		} else {
			return false;
		}
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the first measure applies the stored state; after that, setRefreshing goes straight
		// to the superclass.
		if (!measured) {
			super.setRefreshing(pendingRefreshing);
		}
		measured = true;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (swipeEnabled) {
			return super.onTouchEvent(motionEvent);
		} else {
			return false;
		}
	}
	
	
	@Override
	public void setRefreshing(boolean refreshing) {
		if (measured)
			super.setRefreshing(refreshing);
		this.pendingRefreshing = refreshing;
	}
	
	
	public void setSwipeEnabled(boolean enabled) {
		this.swipeEnabled = enabled;
	}
	
}
