package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * Displays a NumberPicker in a dialog and reports the choice to a listener.
 */
public class NumberPickerDialog implements DialogInterface.OnClickListener {
	
	private AlertDialog dialog;
	private NumberPicker picker;
	private ValuePickedListener listener;
	private int value;
	
	
	/**
	 * Create a new NumberPickerDialog.
	 * By default, the picker's minValue is 0 and maxValue is 9.
	 *
	 * @param context A context for the dialog.
	 * @param title   A dialog title which is printed above the NumberPicker.
	 */
	public NumberPickerDialog(@NonNull Context context, @NonNull String title) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		this.picker = new NumberPicker(context);
		// These are the defaults, 0 to 9. Set the min and max before setValue, because the picker
		// adjusts values outside its range.
		picker.setMinValue(0);
		picker.setMaxValue(9);
		
		builder.setTitle(title);
		builder.setView(picker);
		builder.setNegativeButton(android.R.string.cancel, this);
		builder.setPositiveButton(android.R.string.ok, this);
		
		this.dialog = builder.create();
	}
	
	
	/**
	 * Show dialog.
	 */
	public void show() {
		dialog.show();
	}
	
	
	/**
	 * Set the picker's maxValue.
	 *
	 * @param maxValue The maxValue.
	 */
	public void setMaxValue(int maxValue) {
		picker.setMaxValue(maxValue);
	}
	
	
	/**
	 * Set the listener that gets notified about picks.
	 *
	 * @param listener A ValuePickedListener.
	 */
	public void setOnValuePickedListener(ValuePickedListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * Set the picker's minValue.
	 *
	 * @param minValue The minValue.
	 */
	public void setMinValue(int minValue) {
		picker.setMinValue(minValue);
	}
	
	
	/**
	 * Set the picker's value.
	 *
	 * @param value A value.
	 */
	public void setValue(int value) {
		this.value = value;
		picker.setValue(value);
	}
	
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The positive case falls through into the negative one, so both buttons dismiss the
		// dialog. Only positive reads the picker and notifies the listener.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				value = picker.getValue();
				if (listener != null) {
					listener.onValuePicked(this, value);
				}
			case DialogInterface.BUTTON_NEGATIVE:
				dialogInterface.dismiss();
				break;
		}
	}
	
	
	/**
	 * Allows to receive notifications about a number picked by a NumberPickerDialog.
	 */
	public interface ValuePickedListener {
		
		void onValuePicked(NumberPickerDialog dialog, int value);
		
	}
	
}
