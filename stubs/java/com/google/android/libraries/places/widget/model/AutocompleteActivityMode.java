// Stand-in for Places AutocompleteActivityMode; the stand-in screen looks the same in every mode.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    /**
     * Only FULLSCREEN here; Play Services also has OVERLAY.
     */
    FULLSCREEN
}
