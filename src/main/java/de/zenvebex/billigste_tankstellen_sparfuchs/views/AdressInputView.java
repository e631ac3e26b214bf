/*
 * Builds a text field and a hidden position button in code and reports chosen addresses to one
 * AddressSearchListener. Tapping the text starts the place search through BaseActivity, using
 * uniqueId as the request code. The parent activity must pass its activity results to
 * handleActivityResult, which checks that code. setParentActivity and setOnAdressSearchListener
 * have to be called before the first tap or result, because both are used as set.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import app.station.GeoLocation;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

/**
 * Address field: a tap opens the place search of the parent activity, whose result comes back
 * through handleActivityResult. Once a current position is known, a button offers it as the
 * address. The children are built in code.
 */
public class AdressInputView extends LinearLayout implements View.OnClickListener {

    public interface AddressSearchListener {
        void onAddressSelected(View origin, String name, GeoLocation location);
    }

    private TextView input;
    private ImageButton currentPositionButton;
    private Activity parentActivity;
    private AddressSearchListener listener;
    /**
     * Sent as the location when the button is tapped; the button is visible only while this is
     * non-null.
     */
    private GeoLocation currentPosition;
    /**
     * Request code of the place search; screens with two inputs give each its own.
     */
    private int uniqueId = 4242;

    public AdressInputView(Context context) {
        super(context);
        initViews();
    }

    public AdressInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        input = new TextView(getContext());
        input.setSingleLine(true);
        input.setHint(R.string.adressInputHint);
        input.setOnClickListener(this);

        currentPositionButton = new ImageButton(getContext());
        currentPositionButton.setImageResource(R.drawable.ic_my_location_black_24dp);
        currentPositionButton.setContentDescription(getContext().getString(R.string.adressInputCurrentPosition));
        // Stays hidden until setCurrentPosition receives a position.
        currentPositionButton.setVisibility(View.GONE);
        currentPositionButton.setOnClickListener(this);

        // Width 0 with weight 1 lets the text take all the space the button leaves.
        addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(currentPositionButton);
    }

    public void setParentActivity(Activity activity) {
        this.parentActivity = activity;
    }

    public void setOnAdressSearchListener(AddressSearchListener listener) {
        this.listener = listener;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * A null position hides the button again.
     */
    public void setCurrentPosition(GeoLocation position) {
        this.currentPosition = position;
        currentPositionButton.setVisibility(position == null ? View.GONE : View.VISIBLE);
    }

    public void setText(String text) {
        input.setText(text);
    }

    public String getCurrentInput() {
        return input.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == currentPositionButton) {
            // The button's description text also serves as the address name, so the field shows
            // the same words.
            String name = getContext().getString(R.string.adressInputCurrentPosition);
            setText(name);
            listener.onAddressSelected(this, name, currentPosition);
        } else {
            // Any click that is not on the button comes from the text field, the only other view
            // with this listener.
            BaseActivity.startPlaceAutocomplete(parentActivity, uniqueId, AutocompleteActivityMode.FULLSCREEN);
        }
    }

    /**
     * Results for other request codes, and cancelled searches, are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == uniqueId && resultCode == Activity.RESULT_OK) {
            // Name and coordinates both come from the returned Place; GeoLocation.fromLatLng
            // converts the coordinates.
            Place place = Autocomplete.getPlaceFromIntent(data);
            setText(place.getName());
            listener.onAddressSelected(this, place.getName(), GeoLocation.fromLatLng(place.getLatLng()));
        }
    }
}
