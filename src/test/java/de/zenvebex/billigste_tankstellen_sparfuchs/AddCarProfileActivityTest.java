/*
 * Robolectric test of the car profile rows in the settings screen. It seeds profiles, checks the
 * limit that applies without premium, then renames, deletes and adds profiles through
 * AddCarProfileActivity and reads the result back from the local database. edit() connects the two
 * activities: it takes the intent the settings screen started, builds the editor from it, lets the
 * lambda act, then delivers the editor's result code and intent back. It idles the main looper
 * after each step so posted work has run. pickPhoto fakes a gallery answer through a content
 * stream registered for a URI.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;

import app.station.MapStation;
import app.station.MapStationList;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.settings.MainSettingsActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.views.PickPhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes photos like a device
public class AddCarProfileActivityTest {

    private MainSettingsActivity settings;
    private PreferenceCategory rows;

    /**
     * Every title is followed by a semicolon, so the expected strings end with ";" and check the
     * row order as well as the names.
     */
    private String rowTitles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getPreferenceCount(); i++) {
            titles.append(rows.getPreference(i).getTitle()).append(';');
        }
        return titles.toString();
    }

    /** Taps the row, fills in the editor it opens and hands the editor's result back. */
    private void edit(int row, Consumer<AddCarProfileActivity> user) {
        // The tap must start the editor for a result; its intent is reused below so that the
        // editor receives the same extras.
        rows.getPreference(row).performClick();
        Intent start = shadowOf(settings).getNextStartedActivityForResult().intent;
        AddCarProfileActivity editor = Robolectric.buildActivity(AddCarProfileActivity.class, start).setup().get();
        user.accept(editor);
        // Lets work that the editor posted on saving or deleting finish before its result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the editor's result to the settings screen as if the editor had returned; the
        // idle after it lets the rows rebuild.
        shadowOf(settings).receiveResult(start, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickPhoto(AddCarProfileActivity editor, byte[] file) {
        PickPhotoView photo = editor.findViewById(R.id.addCarProfilePhoto);
        photo.performClick();
        // Opening the photo view, then choosing position 0 of its list, leads to a gallery request
        // for a result.
        photo.onItemClick(null, null, 0, 0);
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The URI ends in the file length, so the two picks in the test (9 bytes, then a PNG) use
        // distinct URIs for their streams.
        Uri image = Uri.parse("content://media/external/images/" + file.length);
        shadowOf(editor.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(file));
        // The gallery answer carries the URI as data; the editor reads the bytes through its
        // content resolver.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void profilesAreEditedDeletedAndAddedWithinTheLimit() {
        TestSupport.addCarProfile("Zweitwagen", 2);
        TestSupport.addCarProfile("Drittwagen", 3);
        TestSupport.finishIntroduction();
        settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        rows = ((androidx.preference.PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.mainSettingsFragment)).findPreference("carProfilePreferenceCategory");
        // Two profiles are the limit without premium: the third is shown deactivated, adding is refused.
        assertEquals("Drittwagen;Mein Auto;Zweitwagen (deaktiviert);Fahrzeug hinzufügen;", rowTitles());
        // The expected titles show three profiles in name order, with the one beyond the limit
        // marked deactivated. Row 3 is the add row, and tapping it must only show the max-count
        // snackbar.
        rows.getPreference(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.carProfileMaxCountReached),
                ((TextView) settings.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // null proves that the refused tap started no editor.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        // Row 2 is the deactivated profile, which gets renamed and saved here.
        edit(2, editor -> {
            ((EditText) editor.findViewById(R.id.addCarProfileName)).setText("Kombi");
            shadowOf(editor).clickMenuItem(R.id.addCarProfileSave);
        });
        // Row 0 is deleted each time while the rows below move up: first the third profile goes,
        // then the original one, and the third delete, on the only profile left, is refused.
        edit(0, editor -> shadowOf(editor).clickMenuItem(R.id.addCarProfileDelete));
        edit(0, editor -> shadowOf(editor).clickMenuItem(R.id.addCarProfileDelete));
        // The last profile stays.
        edit(0, editor -> shadowOf(editor).clickMenuItem(R.id.addCarProfileDelete));
        // One profile and the add row are left.
        assertEquals("Kombi;Fahrzeug hinzufügen;", rowTitles());

        // Row 1 is now the add row, so this editor creates a new profile.
        edit(1, editor -> {
            ((EditText) editor.findViewById(R.id.addCarProfileName)).setText("Bulli");
            editor.findViewById(R.id.addCarProfileFuelDiesel).performClick();
            ((EditText) editor.findViewById(R.id.addCarProfileConsumption)).setText("8,5");
            ((EditText) editor.findViewById(R.id.addCarProfileTankVolume)).setText("60");
            pickPhoto(editor, "kein Bild".getBytes()); // can't be decoded, changes nothing
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 1024 by 768 PNG that decodes; the stored icon is checked below at 256 by 192, a
            // quarter per side with the 4:3 shape kept.
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            pickPhoto(editor, png.toByteArray());
            shadowOf(editor).clickMenuItem(R.id.addCarProfileSave);
        });
        assertEquals("Kombi;Bulli;Fahrzeug hinzufügen;", rowTitles());
        // The row summary joins the fuel name and the tank litres.
        assertEquals("Diesel, Tank 60 l", rows.getPreference(1).getSummary());
        MapStationList stored = new MapStationList();
        // Profiles come back through a callback, and the idle below lets it run before the list is
        // read.
        new LocalDatabaseHelper(TestSupport.app()).loadCarProfiles(stored::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the new profile first in the order the database returns.
        MapStation bulli = stored.get(0);
        assertEquals(8.5, bulli.getFuelConsumption(), 0);
        assertEquals(60, bulli.getCurrentTankVolume(), 0); // a new car starts with a full tank
        assertEquals(256, bulli.getIcon().getWidth());
        assertEquals(192, bulli.getIcon().getHeight());
    }
}
