/*
 * Follows the location-permission path of NearbyActivity with the local ApiServer running. When
 * the platform asks for a rationale, the screen first opens PermissionExplainationActivity for a
 * result. Its result is handed back, and the screen then requests the fine-location permission. A
 * denial sets error state 1. A grant with a device fix triggers a search, whose answer clears the
 * error and records the location.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.NearbyActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.PermissionExplainationActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void screenExplainsAndAsksForTheLocationPermission() {
        TestSupport.finishIntroduction();
        // Asking for a rationale makes NearbyActivity open the explanation screen before
        // requesting the permission.
        shadowOf(TestSupport.app().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();

        ShadowActivity.IntentForResult explanation = shadowOf(nearby).getNextStartedActivityForResult();
        PermissionExplainationActivity explain = Robolectric.buildActivity(PermissionExplainationActivity.class,
                explanation.intent).setup().get();
        assertEquals(explain.getString(R.string.permissionExplainationLocation),
                ((TextView) explain.findViewById(R.id.explainActivityExplainationText)).getText().toString());
        explain.findViewById(R.id.explainActivityOK).performClick();
        // The explanation's result is passed back by hand; only then does Nearby issue the
        // permission request.
        shadowOf(nearby).receiveResult(explanation.intent, shadowOf(explain).getResultCode(),
                shadowOf(explain).getResultIntent());

        ShadowActivity.PermissionsRequest ask = shadowOf(nearby).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.requestedPermissions[0]);
        // The denial is delivered directly with the request's own code and permissions.
        nearby.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, nearby.getErrorState()); // "no location"

        // The fix and the permissions are in place before the grant is delivered, so the screen
        // finds a location straight away.
        TestSupport.setDeviceLocation(TestSupport.LAT, TestSupport.LON);
        nearby.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // onLocationUpdated starts the search; its answer clears the error.
        TestSupport.waitFor(() -> nearby.getErrorState() == 0);
        // The recorded location is the simulated fix, within 1e-9 degrees.
        assertEquals(TestSupport.LAT, nearby.getCurrentLocation().getLatitude(), 1e-9);
    }
}
