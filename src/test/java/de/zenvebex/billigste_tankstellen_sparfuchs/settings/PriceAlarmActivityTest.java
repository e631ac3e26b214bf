/*
 * Covers the price alarm settings screen as opened from the main settings row. everyChangeIsStored
 * changes each setting through its real control, including a place search whose geocoder result is
 * set in advance, and reads the values back from PreferenceStore. leavingSendsTheAlarmToTheServer
 * first registers a user and changes the alarm. It then checks that pausing the screen and running
 * the registration service stores the alarm on the ApiServer. Finally, it checks that a user the
 * server does not know clears the stored registration instead. Premium is given at the start of
 * each test and withdrawn in tear-down.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Collections;
import java.util.Locale;

import apiserver.ApiServer;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.StartupActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.TestSupport;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.gcm.PushHost;

@RunWith(RobolectricTestRunner.class)
public class PriceAlarmActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void takePremium() {
        TestSupport.takePremium();
    }

    /** The alarm settings as opened from the main settings' price alarm row. */
    private static ActivityController<PriceAlarmActivity> open() {
        // The introduction must be finished before the settings open. The screen is then built
        // from the intent the alarm row started, the same launch path a user takes.
        TestSupport.finishIntroduction();
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        ((MainSettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.mainSettingsFragment))
                .findPreference("tmppricealarm").performClick();
        return Robolectric.buildActivity(PriceAlarmActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    private static PriceAlarmSettingsFragment fragment(PriceAlarmActivity activity) {
        // The alarm fragment sits in a container with the same id as in the main settings layout.
        return (PriceAlarmSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainSettingsFragment);
    }

    /**
     * Taps a preference that opens a dialog and idles so the dialog exists before it is returned.
     */
    private static AlertDialog dialogOf(String key, PriceAlarmSettingsFragment fragment) {
        fragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyChangeIsStored() {
        TestSupport.givePremium();
        PriceAlarmActivity activity = open().get();
        PriceAlarmSettingsFragment fragment = fragment(activity);
        PreferenceStore prefs = TestSupport.prefs();

        fragment.findPreference("tmppreisalarmEnabled").performClick();
        AlertDialog price = dialogOf("tmppreisalarmPriceStr", fragment);
        ((NumberPicker) price.findViewById(R.id.numberPicker2)).setValue(6);
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fuel type index 2 is stored as 3, the same index-plus-one mapping as the sort order.
        MainSettingsActivityTest.choose(fragment.findPreference("tmppreisalarmFuelType"), 2);
        // Each tap toggles its row: favourites ends up off and location on, as the assertions
        // below require.
        fragment.findPreference("tmppreisalarmFavorits").performClick();
        fragment.findPreference("tmppreisalarmLocation").performClick();

        fragment.findPreference("tmppreisalarmLocationLocation").performClick();
        // The location row starts the place search for a result. The intent is kept so the result
        // can be delivered back to that same request.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        Address dom = new Address(Locale.GERMANY);
        dom.setAddressLine(0, "Domkloster 4, Köln");
        dom.setLatitude(50.94);
        dom.setLongitude(6.96);
        ((ShadowGeocoder) Shadow.extract(places.getGeocoder())).setFromLocation(Collections.singletonList(dom));
        // The form is the first child of the content view. Its child 0 is the text field and child
        // 1 the search button.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Dom");
        form.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is not delivered automatically in this test setup. receiveResult hands the
        // search's result code and intent to the alarm screen.
        shadowOf(activity).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        AlertDialog radius = dialogOf("tmppreisalarmLocationRadius", fragment);
        ((NumberPicker) ((ViewGroup) radius.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setValue(7);
        radius.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive action finish before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.isPriceAlarmEnabled());
        assertEquals(1609, prefs.getPriceAlarmPrice());
        assertTrue(fragment.findPreference("tmppreisalarmPriceStr").getSummary().toString().startsWith("1,609"));
        assertEquals(3, prefs.getPriceAlarmFuelType());
        assertFalse(prefs.isPriceAlarmFavoritesEnabled());
        assertTrue(prefs.isPriceAlarmLocationEnabled());
        assertEquals("Domkloster 4, Köln", prefs.getPriceAlarmLocationName());
        assertEquals(50.94, prefs.getPriceAlarmLocation().getLatitude(), 0.001);
        assertEquals(7000, prefs.getPriceAlarmLocationRadius());
        // From API 26 sound and LED belong to the system's channel settings.
        assertFalse(fragment.findPreference("tmppreisalarmRingtone").isVisible());
        // The advanced row stays visible while the ringtone row is hidden.
        assertTrue(fragment.findPreference("tmppreisalarmadvancedledcolorringtone").isVisible());
    }

    @Test
    public void leavingSendsTheAlarmToTheServer() throws Exception {
        TestSupport.givePremium();
        Robolectric.buildActivity(StartupActivity.class).setup();
        PushHost.runRegistration();
        PreferenceStore prefs = TestSupport.prefs();

        ActivityController<PriceAlarmActivity> screen = open();
        fragment(screen.get()).findPreference("tmppreisalarmEnabled").performClick();
        // Pausing the screen after the change is followed by a registration run, after which the
        // alarm must be on the server.
        screen.pause();
        PushHost.runRegistration();

        // The alarm is read back from the server by user id, which shows the upload reached it.
        JSONObject alarm = server.getAlarm(prefs.getServerUserId());
        assertEquals(1009, alarm.getInt("priceEdge"));
        assertEquals(1, alarm.getInt("fuelType"));
        assertTrue(prefs.isPriceAlarmSaved());

        // A user the server does not know: 900 clears the stored registration.
        prefs.setServerUserAuth("unbekannt");
        // A changed fuel type gives the next pause a new alarm to send.
        prefs.setPriceAlarmFuelType(2);
        screen.resume().pause();
        PushHost.runRegistration();
        // After the refusal the stored id falls back to 0 and auth to the empty string, and the
        // alarm no longer counts as saved.
        assertEquals(0, prefs.getServerUserId());
        assertEquals("", prefs.getServerUserAuth());
        assertFalse(prefs.isPriceAlarmSaved());
    }
}
