/*
 * Walks the registration flow in four steps. First, a first start registers a user and stores id,
 * auth and push token. Second, a refresh too soon after the last run changes nothing. Third, a
 * later refresh sends the new token and keeps the user. Fourth, an auth the server does not accept
 * leads to a brand-new user. refreshToken simulates a token change and then runs the registration
 * service through PushHost.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.StartupActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String refreshToken() {
        // Clearing the "instance_id" preferences makes the next refresh produce a new token, so
        // each call can yield a different value.
        TestSupport.app().getSharedPreferences("instance_id", 0).edit().clear().commit();
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        PushHost.runRegistration();
        return TestSupport.prefs().getServerUserGcmId();
    }

    @Test
    public void firstStartRegistersThenTokenChangesAreUpdated() {
        PreferenceStore prefs = TestSupport.prefs();
        // Launching StartupActivity queues the registration service that runRegistration then
        // executes.
        Robolectric.buildActivity(StartupActivity.class).setup();
        PushHost.runRegistration();
        int userId = prefs.getServerUserId();
        String auth = prefs.getServerUserAuth();
        String token = prefs.getServerUserGcmId();
        assertNotEquals(0, userId);
        assertNotEquals("", auth);
        assertNotEquals("", token);

        // Within 10 s of the last run nothing is sent.
        assertEquals(token, refreshToken());

        // Moving the last start 11000 ms into the past puts it just outside the 10 s window, so
        // this refresh is sent.
        prefs.setServerUserLastIntentStart(System.currentTimeMillis() - 11000);
        String changed = refreshToken();
        assertNotEquals(token, changed);
        // A changed token must update the existing user, leaving id and auth unchanged.
        assertEquals(userId, prefs.getServerUserId());
        assertEquals(auth, prefs.getServerUserAuth());

        // The server does not know the stored user: 900, then a new registration.
        prefs.setServerUserAuth("unbekannt");
        prefs.setServerUserLastIntentStart(System.currentTimeMillis() - 11000);
        refreshToken();
        assertNotEquals(userId, prefs.getServerUserId());
        assertNotEquals("unbekannt", prefs.getServerUserAuth());
    }
}
