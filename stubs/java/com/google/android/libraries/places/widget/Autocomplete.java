// Stand-in for Places Autocomplete: IntentBuilder opens the stand-in AutocompleteActivity, the
// static methods read its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

public final class Autocomplete {

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(AutocompleteActivity.EXTRA_NAME),
                new LatLng(intent.getDoubleExtra(AutocompleteActivity.EXTRA_LATITUDE, 0),
                        intent.getDoubleExtra(AutocompleteActivity.EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getStringExtra(AutocompleteActivity.EXTRA_STATUS));
    }

    public static final class IntentBuilder {

        /**
         * The mode is ignored here; the Play Services builder also takes the list of place fields
         * to return.
         */
        public IntentBuilder(AutocompleteActivityMode mode) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
