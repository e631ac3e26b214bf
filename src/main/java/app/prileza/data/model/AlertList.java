package app.prileza.data.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prileza.Alert;

/**
 * Server messages in the order the server sent them.
 */
public class AlertList extends ArrayList<Alert> {

    /**
     * Reads the array under "messages". A missing array or a broken entry ends the reading; the
     * messages read so far are kept.
     */
    public static AlertList fromJson(JSONObject data) {
        AlertList list = new AlertList();
        try {
            JSONArray messages = data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                list.add(Alert.fromJson(messages.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
