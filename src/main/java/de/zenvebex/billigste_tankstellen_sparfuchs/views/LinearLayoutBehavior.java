/*
 * Declares a CoordinatorLayout behavior for LinearLayout children that keeps every default of the
 * base Behavior.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class LinearLayoutBehavior extends CoordinatorLayout.Behavior<LinearLayout> {
}
