/*
 * Lets the user pause the price alarm from the notification's mute action. Opening the screen
 * cancels notification id 1. The fixed buttons store a pause end a set time from now and close the
 * screen. The custom button opens a date picker whose choice is stored as midnight of that day,
 * and the cancel button closes without changes. The alarm receiver compares the stored end against
 * the current time.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.core.app.NotificationManagerCompat;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PriceAlarmMuteActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    private Button pause6hButton, pause1dButton, pause2dButton, pause1wButton, pauseCustomButton, pauseCancelButton;

    @Override
    public void onClick(View view)
    {
        // Durations are int milliseconds: 6 h is 21,600,000, 48 h is 172,800,000 and one week (168
        // h) is 604,800,000, all below the int limit, so adding them to the long clock value is
        // exact.
        if (view == pause6hButton)
            getSettings().setPriceAlarmPauseUntil(System.currentTimeMillis() + 1000*60*60*6);
        else if (view == pause1dButton)
            getSettings().setPriceAlarmPauseUntil(System.currentTimeMillis() + 1000*60*60*24);
        else if (view == pause2dButton)
            getSettings().setPriceAlarmPauseUntil(System.currentTimeMillis() + 1000*60*60*48);
        else if (view == pause1wButton)
            getSettings().setPriceAlarmPauseUntil(System.currentTimeMillis() + 1000*60*60*168);
        else if (view == pauseCustomButton) // opens date-picker
        {
            Calendar cal = new GregorianCalendar();
            // The picker starts on today's date and reports back to onDateSet; until then the
            // activity stays open.
            DatePickerDialog d = new DatePickerDialog(this, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            d.show();
            return; // dont close the activity
        }
        else if (view == pauseCancelButton)
        {
            // nothing to do
        }
        else
            return; // shouldn't happen

        finish(); // only close if one of the above buttons was clicked
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute);

        NotificationManagerCompat n = NotificationManagerCompat.from(this);
        // Removes the alarm notification right away, before any choice, so leaving the screen
        // without choosing still leaves it gone.
        n.cancel(1);

        pause6hButton = (Button) findViewById(R.id.notificationPause6h);
        pause1dButton = (Button) findViewById(R.id.notificationPause1d);
        pause2dButton = (Button) findViewById(R.id.notificationPause2d);
        pause1wButton = (Button) findViewById(R.id.notificationPause1w);
        pauseCustomButton = (Button) findViewById(R.id.notificationPauseCustom);
        pauseCancelButton = (Button) findViewById(R.id.notificationPauseCancel);

        pause6hButton.setOnClickListener(this);
        pause1dButton.setOnClickListener(this);
        pause2dButton.setOnClickListener(this);
        pause1wButton.setOnClickListener(this);
        pauseCustomButton.setOnClickListener(this);
        pauseCancelButton.setOnClickListener(this);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        // The month is passed on zero-based, as the picker delivers it. Clearing the time fields
        // makes the pause end at the start of the chosen day, so picking today gives a moment
        // already past and no pause.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0); // pause from 00:00 o` clock (24h-format)
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        getSettings().setPriceAlarmPauseUntil(calendar.getTimeInMillis());
        finish();
    }
}
