/*
 * Shows an error state as a centred vertical stack of an icon, a message and an optional code
 * line. Each constructor builds the three children once through initViews. showError then picks
 * the icon and message for an error kind and switches this view and the code line between visible
 * and gone. setErrorCode makes the same call with no code to show.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

public class ErrorView extends LinearLayout {
    /**
     * The constructors assign these through initViews, and showError writes into them.
     */
    public ImageView icon;
    public TextView message;
    public TextView code;

    public ErrorView(Context context) {
        super(context);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Builds the three children and appends them in icon, message, code order. Calling it again
     * would append three more children and point the fields at the new ones.
     */
    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        icon = new ImageView(getContext());
        message = new TextView(getContext());
        code = new TextView(getContext());

        message.setGravity(Gravity.CENTER);
        code.setGravity(Gravity.CENTER);

        this.addView(icon);
        this.addView(message);
        this.addView(code);

    }

    /**
     * An error of 0 hides the whole view but keeps the last icon and text. A nonzero value outside
     * 1 to 5 makes the view visible without changing the icon or the message.
     */
    public void showError(int error, int errorCodeToDisplay){
        if(error == 0){
            this.setVisibility(View.GONE);
        }else{
            this.setVisibility(View.VISIBLE);
        }
        // 1: no location, 2: no internet, 3: server error, 4: no favorites, 5: unknown
        if(error == 2){
            icon.setImageResource(R.drawable.ic_cloud_off_black_48dp);
            message.setText(R.string.error_no_internet);
        }else if(error == 1){
            icon.setImageResource(R.drawable.ic_location_off_black_48dp);
            message.setText(R.string.error_no_location);
        }else if(error == 3) {
            icon.setImageResource(R.drawable.ic_cloud_off_black_48dp);
            message.setText(R.string.error_server_error);
        }else if(error == 4){
            icon.setImageResource(R.drawable.ic_error_black_48dp);
            message.setText(R.string.error_no_favorites);
        }else if(error == 5) {
            icon.setImageResource(R.drawable.ic_error_black_48dp);
            message.setText(R.string.error_unknown);
        }

        // Zero means no code, so the line is collapsed. Any other number goes as a string argument
        // into the error_displayed_code format; for example, 503 is passed as "503".
        if(errorCodeToDisplay != 0){
            code.setVisibility(View.VISIBLE);
            code.setText(getResources().getString(R.string.error_displayed_code, String.valueOf(errorCodeToDisplay)));
        }else{
            code.setVisibility(View.GONE);
        }

    }

    /**
     * Always hides the code line, because it passes 0 as the code to display.
     */
    public void setErrorCode(int errorCode){
        this.showError(errorCode, 0);
    }
}
