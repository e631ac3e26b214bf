/*
 * Static helpers for the list screen tests. They grant location access without a known position,
 * find the station list, force it to bind every row, read row and snackbar texts, click, and pull
 * to refresh. names() builds on rows(). click() idles the main looper and pullToRefresh() waits
 * for the spinner to stop, so reads made afterwards see the result.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.zenvebex.billigste_tankstellen_sparfuchs.views.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the list tests: a device without a fix, and the list screen as the user sees it. */
final class ListRows {

    /**
     * No instances; every helper is static.
     */
    private ListRows() {
    }

    /** The location permission and an enabled provider, but no fix yet. */
    static void locationWithoutFix() {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled but no location is set, so the app has permission and a
        // provider without a position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.petrolStationListFragmentRecyclerView);
    }

    /** Waits for a list answer, then lays the list out tall enough to bind every row. */
    static List<View> rows(Activity activity) {
        RecyclerView list = list(activity);
        // An empty adapter would give an empty list, so it waits for the first answer.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // An exact 480 by 20000 layout lets every row be laid out, so
        // findViewHolderForAdapterPosition below finds a holder for each position instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /** Brand and address of each station row; an info card row gives its title. */
    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            // A row without a brand view is an info card and is named by its title.
            names.add(row.findViewById(R.id.petrolStationItemBrand) == null
                    ? text(row, R.id.petrolStationListInfoCardTitle)
                    : text(row, R.id.petrolStationItemBrand) + ", " + text(row, R.id.petrolStationItemAdress));
        }
        return names;
    }

    /** Pulls the list down and waits for the answer. */
    static void pullToRefresh(FragmentActivity activity) {
        RefreshLayout refresh = activity.findViewById(R.id.petrolStationListFragmentSwipeRefreshLayout);
        ((PetrolStationListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.petrolStationsNearbyListFragment)).onRefresh();
        // Calling onRefresh on the fragment directly must turn the spinner on, and the wait ends
        // when the answer turns it off.
        assertTrue(refresh.isRefreshing());
        TestSupport.waitFor(() -> !refresh.isRefreshing());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        // Lets posted work such as list updates and snackbars run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar on screen, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }
}
