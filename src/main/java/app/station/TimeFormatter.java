/*
 * Static helpers that turn epoch millisecond times into short local-time text: a "time since"
 * string and a weekday-plus-time string for opening events. formatCountUp chooses by age and
 * calendar day: under an hour, today, yesterday, the day before yesterday, or older.
 * formatWeekdayTime adds a two-letter weekday abbreviation only when the day differs from today.
 * Both rely on formatTime, and formatCountUp also uses formatDate.
 */
package app.station;

import android.content.Context;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeFormatter
{
    private static String formatDate(long timeMillis)
    {
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(timeMillis);

        // Day, dot, short month name and four-digit year, with month names from the default
        // locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("d. MMM yyyy");
        return timeFormat.format(date.getTime());
    }

    public static String formatCountUp(long timeMillis, Context context)
    {
        // Zero or a negative time gives an empty string.
        if (timeMillis <= 0)
            return "";

        GregorianCalendar timestampDate = new GregorianCalendar();
        GregorianCalendar currentDate = new GregorianCalendar();
        timestampDate.setTimeInMillis(timeMillis);

        if (System.currentTimeMillis() - timeMillis < 3600 * 1000)
        {
            long timeDelta = System.currentTimeMillis() - timeMillis;
            // Integer division truncates to whole minutes, so 150000 ms gives 2 minutes.
            timeDelta /= 60 * 1000;
            int minutes = Math.round(timeDelta);

            return context.getResources().getQuantityString(R.plurals.timeFormatCountUpMinute, minutes, minutes);
        }

        // Same day of year and same year gives the time only, through timeFormatCountUpTime.
        if (timestampDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) &&
            timestampDate.get(Calendar.YEAR)        == currentDate.get(Calendar.YEAR))
            return context.getString(R.string.timeFormatCountUpTime, formatTime(timeMillis));

        boolean isYesterday;
        // Calendar.add moves currentDate back one day and adjusts the year across New Year, so the
        // comparison below tests for yesterday.
        currentDate.add(Calendar.DAY_OF_YEAR, -1);

        if (timestampDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) &&
            timestampDate.get(Calendar.YEAR)        == currentDate.get(Calendar.YEAR))
            isYesterday = true;
        else
            isYesterday = false;

        // A second step back makes currentDate the day before yesterday.
        currentDate.add(Calendar.DAY_OF_YEAR, -1);

        int timestampKind;
        // timestampKind is the plural quantity that picks the wording: 1 for yesterday, 2 for the
        // day before yesterday, 3 for older. Date and time are passed as format arguments.
        if (isYesterday)
            timestampKind = 1;
        else if (timestampDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) &&
                 timestampDate.get(Calendar.YEAR)        == currentDate.get(Calendar.YEAR))
            timestampKind = 2;
        else
            timestampKind = 3;

        return context.getResources().getQuantityString(R.plurals.timeFormatCountUpDate,
                                                        timestampKind,
                                                        formatDate(timeMillis),
                                                        formatTime(timeMillis));
    }

    private static String formatTime(long timeMillis)
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeMillis);

        // Hours run 0 to 23 with no leading zero, for example 7:05 or 22:00.
        SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
        return timeFormat.format(calendar.getTime());
    }

    public static String formatWeekdayTime(long timeMillis)
    {
        GregorianCalendar openingTimesDate = new GregorianCalendar();
        openingTimesDate.setTimeInMillis(timeMillis);
        GregorianCalendar currentDate = new GregorianCalendar();

        StringBuilder timeText = new StringBuilder();

        // Only the day of year is compared. A time on another day gets a weekday prefix, such as
        // "Di. 22:00", while today gives just "22:00". Sunday is the fallback branch.
        if (currentDate.get(Calendar.DAY_OF_YEAR) != openingTimesDate.get(Calendar.DAY_OF_YEAR))
            timeText.append(
                openingTimesDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? "Mo. " :
                openingTimesDate.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ? "Di. " :
                openingTimesDate.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ? "Mi. " :
                openingTimesDate.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ? "Do. " :
                openingTimesDate.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? "Fr. " :
                openingTimesDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? "Sa. " : "So. "
            );

        timeText.append(formatTime(timeMillis));

        return timeText.toString();
    }

}
