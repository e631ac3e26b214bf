/*
 * Lets the user enter a price as four decimal digits, one NumberPicker per digit, in an
 * AlertDialog with OK and Cancel buttons. setPrice splits a short into digits with digitAt to
 * preset the pickers, and getPrice puts them back together. The pickers are assigned in
 * createView, which the constructor calls, so setPrice works only after construction. OK reports
 * the combined value to the listener, and both buttons dismiss the dialog.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class PriceAlarmDialog implements DialogInterface.OnClickListener {
    
    private AlertDialog dialog;
    private NumberPicker thousandsPicker, hundredsPicker, tensPicker, onesPicker;
    private PriceSetListener listener;
    /**
     * Held only so digitAt can read it while setPrice presets the pickers.
     */
    private short price;
    
    
    public PriceAlarmDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setView(createView(LayoutInflater.from(context)));
        builder.setTitle(R.string.settingsPriceAlarmPrice);
        
        this.dialog = builder.create();
    }
    
    
    /**
     * Returns the decimal digit at a position counted from the ones place (0). The loop strips
     * position + 1 digits, and the last remainder is the one wanted. For 1349 and position 2, the
     * remainders are 9, then 4, then 3, so it returns 3.
     */
    private int digitAt(int position) {
        int value = price;
        int digit = 0;
        
        for (int i = 0; i <= position; i++) {
            digit = value % 10;
            value = value / 10;
        }
        
        return digit;
    }
    
    
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.preference_fuel_price_picker, null);
        thousandsPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
        hundredsPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
        tensPicker = (NumberPicker) view.findViewById(R.id.numberPicker3);
        onesPicker = (NumberPicker) view.findViewById(R.id.numberPicker4);
        
        // Each picker holds one digit from 0 to 9, so the price ranges from 0 to 9999.
        thousandsPicker.setMinValue(0);
        thousandsPicker.setMaxValue(9);
        hundredsPicker.setMinValue(0);
        hundredsPicker.setMaxValue(9);
        tensPicker.setMinValue(0);
        tensPicker.setMaxValue(9);
        onesPicker.setMinValue(0);
        onesPicker.setMaxValue(9);
        
        return view;
    }
    
    
    public AlertDialog getDialog() {
        return dialog;
    }
    
    
    public void setOnPriceSetListener(PriceSetListener listener) {
        this.listener = listener;
    }
    
    
    public void setPrice(short price) {
        this.price = price;
        // Only the lowest four digits are shown; for example, 12345 presets the pickers to 2, 3, 4
        // and 5.
        thousandsPicker.setValue(digitAt(3));
        hundredsPicker.setValue(digitAt(2));
        tensPicker.setValue(digitAt(1));
        onesPicker.setValue(digitAt(0));
    }
    
    
    public short getPrice() {
        // The largest result, 9999, fits in a short.
        return (short) (1000 * thousandsPicker.getValue() + 100 * hundredsPicker.getValue() + 10 * tensPicker.getValue() + onesPicker.getValue());
    }
    
    
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            // The positive case falls through into the negative case, so the dialog is dismissed
            // after the listener runs; other button values do nothing.
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onPriceSet(this, getPrice());
                }
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
        }
    }
    
    
    /**
     * Allows to receive notifications about a price set in a PriceAlarmDialog.
     */
    public interface PriceSetListener {
        
        void onPriceSet(PriceAlarmDialog dialog, short price);
        
    }
    
}
