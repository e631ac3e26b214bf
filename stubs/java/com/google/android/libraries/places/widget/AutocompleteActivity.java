// Stand-in for the Places autocomplete screen: the user types an address, the platform Geocoder
// resolves it. Answers RESULT_OK with the place, RESULT_ERROR with a status message, or
// RESULT_CANCELED on back.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;
    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";
    static final String EXTRA_STATUS = "place_status";

    private Geocoder geocoder;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        input = new EditText(this);
        // Fixed German labels here, whereas the Play Services screen follows the device language.
        input.setHint("Adresse");
        input.setSingleLine();
        Button search = new Button(this);
        search.setText("Suchen");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString().trim());
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(input);
        layout.addView(search);
        setContentView(layout);
    }

    private void search(final String text) {
        if (text.isEmpty()) {
            // Nothing happens until the button is pressed here; Play Services shows suggestions
            // while the user types.
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answer(text, addresses);
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fail(message);
                        }
                    });
                }
            });
        } else {
            try {
                answer(text, geocoder.getFromLocationName(text, 1));
            } catch (IOException e) {
                fail(e.getMessage());
            }
        }
    }

    private void answer(String text, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            input.setError("Nicht gefunden");
            return;
        }
        Address address = addresses.get(0);
        Intent result = new Intent();
        // The name is the first address line or the typed text, while Play Services returns the
        // place's own name.
        result.putExtra(EXTRA_NAME, address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text);
        result.putExtra(EXTRA_LATITUDE, address.getLatitude());
        result.putExtra(EXTRA_LONGITUDE, address.getLongitude());
        setResult(RESULT_OK, result);
        finish();
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_STATUS, message));
        finish();
    }

    // For tests: the geocoder whose answers a test sets (Robolectric ShadowGeocoder).
    public Geocoder getGeocoder() {
        return geocoder;
    }
}
