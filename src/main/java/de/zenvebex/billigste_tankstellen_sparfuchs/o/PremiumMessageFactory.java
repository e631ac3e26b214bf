/*
 * Builds locally made German alerts that advertise the premium version, for DataSyncManager to
 * show when no server message qualifies. Each call picks one of five texts at random, each with
 * its own icon. The alert then gets the same dismiss and more-info buttons every time.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.o;

import app.prileza.Alert;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;

public class PremiumMessageFactory extends MessageProvider {

    public PremiumMessageFactory(BaseActivity context)
    {}

    /**
     * Each fill method sets the icon, title and text, so whichever one runs last decides the
     * content.
     */
    private void fillTipMessage(Alert message) {
        message.setShowIcon(true);
        message.setIconResId(R.drawable.ic_cancel_black_48dp);
        message.setTitle("Tipp");
        message.setText("In der Premium-Version ist die Werbung komplett abgeschaltet. Außerdem gibt es viele weitere nützliche Funktionen!");
    }

    private void fillLsdMessage(Alert message) {
        message.setShowIcon(true);
        message.setIconResId(R.drawable.ic_euro_48dp);
        message.setTitle("Lohnt sich das?");
        message.setText("In der Premium-Version kannst du die Tankstellen nach einem Algorithmus sortieren, der die Fahrtzeit, -distanz und den Spritpreis einberechnet. Die billigste Tankstelle lohnt sich nicht immer!");
    }

    private void fillAlarmMessage(Alert message) {
        message.setShowIcon(true);
        message.setIconResId(R.drawable.ic_alarm_black_48dp);
        message.setTitle("Tipp");
        message.setText("In der Premium-Version kannst du dich mit der Preisalarm-Funktion benachrichtigen lassen, wenn der Preis deiner Tankstellen unter eine bestimmte Grenze fällt.");
    }

    private void fillTimelineMessage(Alert message) {
        message.setShowIcon(true);
        message.setIconResId(R.drawable.ic_timeline_black_48dp);
        message.setTitle("Tipp");
        message.setText("In der Premium-Version kannst du dir den Preisverlauf der Tankstellen anzeigen lassen - damit siehst du sofort, an welchen Tagen und Uhrzeiten eine Tankstelle am günstigsten ist.");
    }

    private void fillRouteMessage(Alert message) {
        message.setShowIcon(true);
        message.setIconResId(R.drawable.ic_map_black_48dp);
        message.setTitle("Tipp");
        message.setText("In der Premium-Version kannst du die Tankstellen entlang einer Route anzeigen - damit findest leicht und ohne Umwege die günstigste Tankstelle auf deiner nächsten Fahrt.");
    }

    public Alert createMessage()
    {
        Alert message = new Alert();
        // Category 2 keeps these tips apart from server messages of category 1, whose ids
        // DataSyncManager stores when they are dismissed.
        message.setCategory(2);

        // Math.random lies in [0, 1), so the index is 0 to 4; for example, 0.73 × 5 = 3.65 floors
        // to 3, which selects the tip titled "Lohnt sich das?".
        int index = (int) Math.floor(Math.random() * 5);

        fillRouteMessage(message);
        if (index == 0) {
            fillRouteMessage(message);
        } else if (index == 1) {
            fillTimelineMessage(message);
        } else if (index == 2) {
            fillAlarmMessage(message);
        } else if (index == 3) {
            fillLsdMessage(message);
        } else {
            // Index 4 is the only value left and gives the ad-free tip.
            fillTipMessage(message);
        }

        message.setShowMoreInfoLabel(true);
        message.setDismissLabel("OK");
        message.setMoreInfoLabel("Mehr Infos");
        // The more-info label points to an address in the app's own scheme.
        message.setMoreInfoLink("tanknavigator://premium");

        return message;
    }
}
