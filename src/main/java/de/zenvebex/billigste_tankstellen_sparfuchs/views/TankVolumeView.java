/*
 * A button that shows a volume in litres. A click opens a focusable popup holding a SeekBar below
 * the button. Moving the slider sets the volume to the whole-number progress, updates the text and
 * reports onVolumeChanged; dismissing the popup reports the current value through
 * onVolumeConfirmed. setMaxVolume and setVolume push values into the slider, truncated to int, and
 * invalidate rebuilds the label.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.text.NumberFormat;

public class TankVolumeView extends Button implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        PopupWindow.OnDismissListener {
    
    private SeekBar slider;
    private PopupWindow popup;
    private VolumeListener listener;
    private double maxVolume, volume;
    
    
    public TankVolumeView(Context context) {
        super(context);
        init();
    }
    
    
    public TankVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    
    public TankVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TankVolumeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    
    /**
     * Converts dp to pixels with the display metrics of the view's context.
     */
    private float toPixels(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
    
    
    private void init() {
        slider = new SeekBar(getContext());
        popup = new PopupWindow(getContext());
        popup.setContentView(slider);
        // The popup is 150 dp wide, and its height is the button's suggested minimum height as
        // read during construction.
        popup.setWidth((int) toPixels(150));
        popup.setHeight(getSuggestedMinimumHeight());
        popup.setFocusable(true);
        popup.setOnDismissListener(this);
        slider.setOnSeekBarChangeListener(this);
        setOnClickListener(this);
    }
    
    
    public double getMaxVolume() {
        return this.maxVolume;
    }
    
    
    public double getVolume() {
        return this.volume;
    }
    
    
    @Override
    public void invalidate() {
        super.invalidate();
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(0);
        try {
            setText(formatter.format(volume) + " l");
        } catch (NullPointerException e) {
            
        }
    }
    
    
    @Override
    public void onClick(View v) {
        popup.showAsDropDown(this);
        System.out.println("HALLO!");
    }
    
    
    @Override
    public void onDismiss() {
        // Runs on every dismissal and reports the current volume as confirmed.
        if (listener != null) {
            listener.onVolumeConfirmed(volume);
        }
    }
    
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is an int, so the volume becomes a whole number here.
        volume = progress;
        invalidate();
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }
    
    
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    
    public void setMaxVolume(double maxVolume) {
        this.maxVolume = maxVolume;
        // The slider's maximum is truncated; for example, 45.7 gives 45.
        slider.setMax((int) maxVolume);
        invalidate();
    }
    
    
    public void setOnTankVolumeChangeListener(VolumeListener listener) {
        this.listener = listener;
    }
    
    
    public void setVolume(double volume) {
        this.volume = volume;
        // When the progress actually changes, SeekBar calls onProgressChanged, which replaces
        // volume with the truncated integer and notifies the listener.
        slider.setProgress((int) volume);
        invalidate();
    }
    
    
    /**
     * Allows to listen on tank volume changes
     */
    public interface VolumeListener {
    
        void onVolumeChanged(double volume);
        
        void onVolumeConfirmed(double volume);
        
    }
    
}
