/*
 * Serializable station model that starts with an empty FuelPriceList and turns its data into
 * display text and Android intents: an opening-status line, a share chooser and a map view of the
 * address. getLocation and getFuelPrices downcast base-class values. The location must therefore
 * be a GeoLocation or null, and the prices a FuelPriceList, as StationList.fromJson sets them.
 */
package app.station;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.io.Serializable;

public class Station extends app.prileza.Station implements Serializable
{
    public Station()
    {
        // Setting a FuelPriceList here keeps the cast in getFuelPrices valid before any prices are
        // assigned.
        setPrices(new FuelPriceList());
    }

    public String getOpeningStatus(Context context)
    {
        // Opening states 1 and 2 are set in StationList.fromJson from nextEvent values -1 and -2.
        if (getOpeningState() == 1)
            return context.getString(R.string.openingTimesAlwaysOpen);

        if (getOpeningState() == 2)
            return context.getString(R.string.openingTimesAlwaysClosed);

        // The feed's nextEvent time is in milliseconds.
        String openingTime = TimeFormatter.formatWeekdayTime(getNextEvent());

        // Any other state combines isOpenNow with the next event time. For example, open now with
        // the next event on a Tuesday at 22:00 gives the open-until text with "Di. 22:00" when
        // that day is not today.
        if (isOpenNow())
            return context.getString(R.string.openingTimesOpenTo, openingTime);

        return context.getString(R.string.openingTimesClosedTo, openingTime);
    }

    public Intent createShareIntent(Context context)
    {
        String sharedText = context.getResources().getString(R.string.share_petrolStationSharingText);
        String url = "http://share.fuelmap.example/" + getId();
        // Format arguments in order: name, one-line address, the multi-line price summary from
        // FuelPriceList, and the share address built from the station id.
        sharedText = String.format(sharedText, getName(), getAddress().formatSingleLine(), getFuelPrices().formatPrices(context), url);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        shareIntent.setType("text/plain");

        return Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_petrolStation));
    }

    @Override
    public GeoLocation getLocation()
    {
        return (GeoLocation)super.getLocation();
    }

    public FuelPriceList getFuelPrices()
    {
        return (FuelPriceList)super.getPrices();
    }

    public Intent createNavigationIntent()
    {
        Intent navigateIntent = null;

        try {
            // The address goes URL-encoded into a geo query. FLAG_ACTIVITY_NEW_TASK allows
            // starting the intent from a context that is not an activity.
            Uri worldAddressUri = Uri.parse("geo:?q=" + getAddress().formatUrlEncoded());
            navigateIntent = new Intent(Intent.ACTION_VIEW, worldAddressUri);
            navigateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        catch (ActivityNotFoundException error)
        {
            error.printStackTrace();
        }

        return navigateIntent;
    }

}
