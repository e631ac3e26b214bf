/*
 * Builds a dismissible alert from a JSON object and holds its texts, labels, icon and flags for
 * display. fromJson reads the required title, text and id, then the optional keys. It turns off
 * the don't-show-again and more-info flags when the text they depend on is missing. Callers
 * register one Listener with setListener, and notifyListener passes the alert to it.
 */
package app.prileza;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert {

    private int id;
    private int category;
    private String title;
    private String text;
    private String moreInfoLink;
    private String moreInfoLabel;
    private boolean showMoreInfoLabel;
    private boolean allowDontShowAgain;
    private String doNotShowAgainString;
    private String doNotShowAgainActionString;
    private String dismissLabel;
    private int iconResId;
    private boolean showIcon;
    /**
     * Only one callback is kept, so setListener replaces any earlier one; notifyListener skips the
     * call while this is null.
     */
    private Listener listener;


    /**
     * Title, text and id are required, and getString and getInt throw JSONException when they are
     * absent; every other key is optional. Each flag correction reads values set just before it,
     * so those setters must stay ahead of the checks.
     */
    public static Alert fromJson(JSONObject obj) throws JSONException {
        Alert result = new Alert();
        result.setTitle(obj.getString("title"));
        result.setText(obj.getString("text"));
        result.setId(obj.getInt("id"));
        result.setDoNotShowAgainString(obj.optString("doNotShowAgainString", ""));
        result.setDoNotShowAgainActionString(obj.optString("doNotShowAgainActionString", ""));
        result.setAllowDontShowAgain(obj.optBoolean("allowDontShowAgain", false));
        // The category defaults to 1 when the key is missing.
        result.setCategory(obj.optInt("category", 1));
        // The don't-show-again option survives only with a non-empty prompt string and a category
        // other than 1. For example, category 2 with a prompt and allowDontShowAgain true stays
        // true, while category 1 with the same input turns it off.
        if (result.getDoNotShowAgainString().equals("") || result.getCategory() == 1) {
            result.setAllowDontShowAgain(false);
        }
        // Because the default is null, a missing key leaves the dismiss label null rather than
        // empty, so readers of getDismissLabel must handle null.
        result.setDismissLabel(obj.optString("dismissLabel", null));
        result.setShowMoreInfoLabel(obj.optBoolean("showMoreInfoLabel", false));
        result.setMoreInfoLink(obj.optString("moreInfoLink", ""));
        result.setMoreInfoLabel(obj.optString("moreInfoLabel", ""));
        // The more-info label stays shown only when both the label and the link are non-empty.
        if (result.getMoreInfoLabel().equals("") || result.getMoreInfoLink().equals("")) {
            result.setShowMoreInfoLabel(false);
        }
        // Missing coordinates default to 0, and location and radius are passed on only when both
        // coordinates are non-zero. A radius without coordinates is ignored, and coordinates
        // without a radius get positive infinity.
        double lat = obj.optDouble("lat", 0);
        double lon = obj.optDouble("lon", 0);
        double radius = obj.optDouble("radius", Double.POSITIVE_INFINITY);
        if (lat != 0 && lon != 0) {
            result.setLocation(new GeoPoint(lat, lon));
            result.setRadius(radius);
        }
        // Version, time and edition keys are read only when present. Once a key is present it must
        // have the right type, or getInt, getLong or getBoolean throws JSONException.
        if (obj.has("minAppVersion")) {
            result.setMinAppVersion(obj.getInt("minAppVersion"));
        }
        if (obj.has("maxAppVersion")) {
            result.setMaxAppVersion(obj.getInt("maxAppVersion"));
        }
        if (obj.has("startTime")) {
            result.setStartTime(obj.getLong("startTime"));
        }
        if (obj.has("endTime")) {
            result.setEndTime(obj.getLong("endTime"));
        }
        if (obj.has("versionPremium")) {
            result.setVersionPremium(obj.getBoolean("versionPremium"));
        }
        if (obj.has("versionTrial")) {
            result.setVersionTrial(obj.getBoolean("versionTrial"));
        }
        if (obj.has("versionRest")) {
            result.setVersionRest(obj.getBoolean("versionRest"));
        }
        return result;
    }

    public int getCategory() {
        return category;
    }

    public void setRadius(double radius) {
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setEndTime(long endTime) {
    }

    public void setLocation(GeoPoint location) {
    }

    public void setListener(Alert.Listener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAllowDontShowAgain(boolean allowDontShowAgain) {
        this.allowDontShowAgain = allowDontShowAgain;
    }

    public String getText() {
        return text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(long startTime) {
    }

    public void setDismissLabel(String dismissLabel) {
        this.dismissLabel = dismissLabel;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public String getDismissLabel() {
        return dismissLabel;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setDoNotShowAgainActionString(String doNotShowAgainActionString) {
        this.doNotShowAgainActionString = doNotShowAgainActionString;
    }

    public void setShowMoreInfoLabel(boolean showMoreInfoLabel) {
        this.showMoreInfoLabel = showMoreInfoLabel;
    }

    public String getDoNotShowAgainActionString() {
        return doNotShowAgainActionString;
    }

    public void setMaxAppVersion(int maxAppVersion) {
    }

    public void setDoNotShowAgainString(String doNotShowAgainString) {
        this.doNotShowAgainString = doNotShowAgainString;
    }

    public void setVersionPremium(boolean versionPremium) {
    }

    public String getDoNotShowAgainString() {
        return doNotShowAgainString;
    }

    public void setMinAppVersion(int minAppVersion) {
    }

    public void setMoreInfoLabel(String moreInfoLabel) {
        this.moreInfoLabel = moreInfoLabel;
    }

    public void setVersionRest(boolean versionRest) {
    }

    public int getId() {
        return id;
    }

    public void setMoreInfoLink(String moreInfoLink) {
        this.moreInfoLink = moreInfoLink;
    }

    public void setVersionTrial(boolean versionTrial) {
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreInfoLabel() {
        return moreInfoLabel;
    }

    public String getMoreInfoLink() {
        return moreInfoLink;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public boolean isAllowDontShowAgain() {
        return allowDontShowAgain;
    }

    public boolean isShowMoreInfoLabel() {
        return showMoreInfoLabel;
    }

    /**
     * Passes this alert to the listener's onDismissed, and does nothing when no listener is set.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    public interface Listener {
        void onDismissed(Alert alert);
    }

}
