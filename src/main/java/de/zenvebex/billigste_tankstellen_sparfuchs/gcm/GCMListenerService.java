/*
 * Turns an incoming push message naming a station into a price-alarm notification.
 * onMessageReceived adds the station id to a queue kept in the preferences, loads all queued
 * stations in one request, and keeps those that are open now and whose price for the configured
 * fuel type is at or below the stored limit. showNotification builds either a multi-station
 * summary with one wearable page per station or a single-station notification filled by
 * fillNotification, and posts it under id 1, which the dismiss receiver and the mute screen
 * cancel. The fields fuelType and logos are set in onMessageReceived and read by fillNotification,
 * so they must be loaded before any notification is built.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;

import app.station.Brand;
import app.station.BrandList;
import app.station.FuelPrice;
import app.station.Station;
import app.station.StationList;

import de.zenvebex.billigste_tankstellen_sparfuchs.DetailsActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.PriceAlarmActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.ApiClient;
import de.zenvebex.billigste_tankstellen_sparfuchs.network.StationIdsRequest;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class GCMListenerService extends GcmListenerService
{
    private ApiClient apiClient;
    private PreferenceStore preferences;
    /**
     * Copied from the preferences in onMessageReceived; fillNotification reads this field, not the
     * parameter of the same name in showNotification.
     */
    private int fuelType;
    /**
     * Brand logos keyed by the hashCode of the brand name, as looked up in fillNotification.
     */
    private BrandList logos;
    private LocalDatabaseHelper stationStore;

    private void showNotification(StationList stations, int fuelType, ArrayList<Integer> ids)
    {
        Log.i("preisalarm-receive", "stations in queue to show: " + stations.size());
        if (stations.size() == 0)
            return;

        Intent notificationCancelDeleteIntent = new Intent(this, NotificationDismissedBroadcastReceiver.class);
        // Fires when the user swipes the notification away, so the receiver can clear the queue of
        // station ids.
        PendingIntent notificationCancelDeletePendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, notificationCancelDeleteIntent, PendingIntent.FLAG_IMMUTABLE);

        // On API 26 and above the channel id given here is replaced by "pricealarm" further down.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Preisalarm");
        builder.setDeleteIntent(notificationCancelDeletePendingIntent);
        builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

        if (stations.size() > 1) // multiple cheap stations
        {
            // title
            Station s1 = (Station) stations.get(0);
            // The first and last entries supply the two ends of the price range, so their order is
            // the order of the list passed in.
            Station s2 = (Station) stations.get(stations.size()-1);

            FuelPrice p1 = s1.getFuelPrices().findFuelPrice(fuelType);
            FuelPrice p2 = s2.getFuelPrices().findFuelPrice(fuelType);
            if (p1 != null && p2 != null)
            {
                // Different prices give "<first> € - <last> €"; equal prices give only "<first>
                // €".
                SpannableStringBuilder line = (p1.getPrice() != p2.getPrice() ? p1.formatPrice().append(" € - ").append(p2.formatPrice().append(" €")) : p1.formatPrice().append(" €"));
                builder.setContentText(line.toString());
            }
            else
            {
                System.out.println("HÄÄ?");
            }

            // The second format argument is the number of other stations, e.g. three cheap
            // stations give "2".
            builder.setContentTitle(this.getString(R.string.notificationMultipleTitle, s1.getName(), String.valueOf(stations.size() - 1)));

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(this.getString(R.string.notificationMultipleTitle, s1.getDisplayName(), String.valueOf(stations.size() - 1)));

            // Stations without a price for the fuel type are left out of both the inbox lines and
            // the wearable pages.
            for (Station station: (ArrayList<Station>) (ArrayList) stations)
            {
                FuelPrice price = station.getFuelPrices().findFuelPrice(fuelType);
                if (price != null)
                {
                    inboxStyle.addLine(getString(R.string.notificationMultipleItem, station.getName(), price.formatPrice().append(" €").toString()));

                    { // wear notification
                        NotificationCompat.Builder itemBuilder = new NotificationCompat.Builder(this);
                        fillNotification(itemBuilder, station);

                        wearableExtender.addPage(itemBuilder.build());
                    }
                }
            }

            builder.setStyle(inboxStyle);

            // actions
            Intent resultIntent = new Intent(this, PriceAlarmActivity.class);
            // The full queue of ids goes to the list screen, not only the ids whose stations
            // passed the price filter.
            resultIntent.putExtra("station_ids", ids);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
            // target and request code 0, so the newest id list is used.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent); // notification-click

            builder.setSmallIcon(R.drawable.ic_local_gas_station_white_24dp);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_local_gas_station_white_24dp));
        }
        else // single cheap station
        {
            fillNotification(builder, (Station) stations.get(0));

            // notification-click
            DetailsActivity.sharedStation = (Station) stations.get(0);
            // The station reaches the details screen through the static field set just above, not
            // through an extra on this intent, so each later single-station notification
            // overwrites it.
            Intent resultIntent = new Intent(this, DetailsActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            // actions
            PendingIntent routeIntent = PendingIntent.getActivity(this, 0, ((Station) stations.get(0)).createNavigationIntent(), PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_directions_white_24dp, getString(R.string.action_start_navigation), routeIntent));
        }

        // actions
        Intent deactivateIntent = new Intent(this, PriceAlarmMuteActivity.class);
        PendingIntent deactivatePendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, deactivateIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_query_builder_white_24dp, getString(R.string.notificationMute), deactivatePendingIntent));

        // The LED blinks in the stored colour, 5000 ms on and 5000 ms off.
        builder.setLights(preferences.getPriceAlarmLedColor(), 5000, 5000);
        builder.setSound(Uri.parse(preferences.getPriceAlarmRingtone()));
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.material_primary));

        { // apply background-image
            wearableExtender.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.bg_image_2));
            builder.extend(wearableExtender);
        }

        // On Android API 26 a notification channel has to be created
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = this.getString(R.string.notificationChannelName);
            String description = this.getString(R.string.notificationChannelDescription);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel with an id that already exists only updates its name and
            // description, so repeating this on each message keeps the channel in place before
            // posting.
            NotificationChannel mChannel = new NotificationChannel("pricealarm", name, importance);
            mChannel.setDescription(description);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(mChannel);
            }

            // The id of the channel.
            String CHANNEL_ID = "pricealarm";
            builder.setChannelId(CHANNEL_ID);
        }

        Notification n =  builder.build();
        // Because the id is fixed at 1, each new alarm replaces the previous notification instead
        // of adding another.
        NotificationManagerCompat.from(this).notify(1, n);

        Log.i("preisalarm-receive", "notification posted");
    }

    /**
     * Sets one station's title, brand logo, price line and an inbox style that lists price,
     * address and opening status; it fills both the single-station notification and each wearable
     * page.
     */
    public void fillNotification(NotificationCompat.Builder builder, Station station)
    {
        builder.setContentTitle(this.getString(R.string.notificationSingleTitle, station.getName()));
        builder.setSmallIcon(R.drawable.ic_local_gas_station_white_24dp);

        // add logo
        String brandName = "unknown";

        if (station.getBrand() != null)
        {
            if (station.getBrand().getName() != null)
            {
                brandName = station.getBrand().getName();
            }
        }

        // A missing brand or brand name falls back to the key "unknown", and a logo missing from
        // the map falls back to the gas station icon.
        Brand l = logos.get(brandName.hashCode());
        builder.setLargeIcon(l != null ? l.getLogo() : BitmapFactory.decodeResource(getResources(), R.drawable.ic_local_gas_station_white_24dp));

        // Without a price for the fuel type the line is only " €"; otherwise buildLabel supplies
        // the text and the euro sign is appended to it.
        SpannableStringBuilder line = new SpannableStringBuilder();
        if (station.getFuelPrices().findFuelPrice(fuelType) != null)
        {
            line = station.getFuelPrices().findFuelPrice(fuelType).buildLabel(this);
        }

        line.append(" €");
        builder.setContentText(line);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(station.getName());
        inboxStyle.addLine(line);
        inboxStyle.addLine(station.getAddress().formatSingleLine());
        inboxStyle.addLine(station.getOpeningStatus(this));
        builder.setStyle(inboxStyle);
    }

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        this.apiClient = new ApiClient(this);
        this.preferences = new PreferenceStore(this);
        this.stationStore = new LocalDatabaseHelper(this);

        // Retrieve station-id from message
        System.out.println("Message: " + data.toString());
        // A missing or non-numeric stationId leaves id at 0, and that 0 is then queued like any
        // other id while the alarm is active.
        int id = 0;
        try
        {
            id = Integer.parseInt(data.getString("stationId"));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        Log.i("preisalarm-receive", "received: " + id);

        // Load settings
        this.fuelType = preferences.getPriceAlarmFuelType();
        double liter = preferences.getTankVolume();
        int sortMode = preferences.getSortAlgorithm();
        double hourlyWage = preferences.getConsumptionFactor();
        double consumption = preferences.getFuelConsumption();
        short priceLimit = preferences.getPriceAlarmPrice();
        boolean enabled = preferences.isPriceAlarmEnabled();

        logos = stationStore.queryBrandInfos(true);

        // The alarm is active when it is enabled and its pause end lies in the past, so a pause
        // end of 0 never blocks it.
        if (enabled && preferences.getPriceAlarmPauseUntil() < System.currentTimeMillis()) // not deactivated
        {
            Log.i("preisalarm-receive", "not deactivated -> add to queue");
            // The id is queued before the request, so the query covers every station collected
            // since the queue was last cleared, for example by the dismiss receiver.
            preferences.setNotificationQueued(id, true);
            ArrayList<Integer> ids = preferences.getNotificationQueue();

            StationIdsRequest r = new StationIdsRequest(this.apiClient);
            r.setStationIds(ids);
            r.setFuelType(fuelType);
            r.setLiter(liter);
            r.setSortMode(sortMode);
            r.setHourlyWage(hourlyWage);
            r.setConsumption(consumption);
            r.execute();
            // The stations are read right after execute(); a null result shows nothing and leaves
            // the queue unchanged.
            ArrayList<Station> result = (ArrayList<Station>) (ArrayList) r.getStations();

            if (result != null)
            {
                StationList cheapStations = new StationList();
                for (Station station: result)
                {
                    FuelPrice price = station.getFuelPrices().findFuelPrice(fuelType);
                    // A station counts only when it is open now and its price is at or below the
                    // limit, e.g. with a limit of 1599 a price of 1599 passes and 1600 does not.
                    if (station.isOpenNow() && price != null && price.getPrice() <= priceLimit)
                    {
                        cheapStations.add(station);
                    }
                }

                if (cheapStations.size() > 0)
                {
                    showNotification(cheapStations, fuelType, ids);
                }
            }
        }
        else if (enabled)
        {
            GregorianCalendar time = new GregorianCalendar();
            time.setTimeInMillis(preferences.getPriceAlarmPauseUntil());
            String formatted = DateFormat.getLongDateFormat(this).format(time.getTime());

            Log.i("preisalarm-receive", "Preisalarm deaktiviert bis: " + formatted);
        }
    }
}
