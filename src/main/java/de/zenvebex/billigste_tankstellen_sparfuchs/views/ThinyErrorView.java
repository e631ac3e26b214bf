/*
 * A TextView that shows a message and, while it is pressed, switches to a secondary
 * backgroundMessage, then switches back on release or cancel. init registers the view as its own
 * OnTouchListener. setMessage stores the text so it can be restored later.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ThinyErrorView extends TextView implements View.OnTouchListener {
    
    private String message, backgroundMessage;
    
    
    public ThinyErrorView(Context context) {
        super(context);
        init();
    }
    
    
    public ThinyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    
    public ThinyErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThinyErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    
    private void init() {
        setOnTouchListener(this);
    }
    
    
    public String getBackgroundMessage() {
        return backgroundMessage;
    }
    
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a non-blank backgroundMessage causes the switch; otherwise the down event is
            // not consumed here.
            if (backgroundMessage != null && backgroundMessage.trim().length() > 0) {
                super.setText(backgroundMessage);
                // Consuming the down event keeps the rest of the gesture coming to this listener,
                // so the release or cancel restores the message.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The message is restored on every release or cancel that arrives, even if no switch
            // happened.
            super.setText(message);
            return true;
        }
        System.out.println(event.getAction());
        return false;
    }
    
    
    public void setBackgroundMessage(String backgroundMessage) {
        this.backgroundMessage = backgroundMessage;
    }
    
    
    public void setMessage(int resId) {
        // The resource id is resolved to a string and handled like a plain string message.
        setMessage(getContext().getString(resId));
    }
    
    
    public void setMessage(String message) {
        // This stored copy is what a release or cancel puts back on screen.
        this.message = message;
        super.setText(message);
    }
    
}
