/*
 * Base of all API calls. execute stamps the start time, clears the error code and hands the
 * request to ApiClient.send, which calls back onSuccess or onFailure. Subclasses begin onSuccess
 * with getBody, which checks the header, records the duration and routes failures through
 * onFailure to the error listener registered by their setListener.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import app.prileza.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the API server: endpoint, payload and the handling of the answer. Keeps the error
 * code (0 = none) and the time from execute() to the answer.
 */
public abstract class Request {

    private final ApiClient client;
    private ApiClient.ResponseErrorListener errorListener;
    private long startTime;
    private long duration;
    /**
     * Reset by execute, so a request that is run again reports only its latest outcome; it stays 0
     * after a success.
     */
    private int errorCode;

    public Request(ApiClient client) {
        this.client = client;
    }

    public abstract String getEndpoint();

    public abstract JSONObject toJson();

    public abstract void onSuccess(JSONObject response);

    /**
     * Records the code: 1 no connection, 2 unreadable answer, an HTTP status, or the server's
     * errorCode (1100 for an answer without header).
     */
    public void onFailure(int code) {
        errorCode = code;
        // Also run in getBody; on a header failure both calls happen, and the later one sets the
        // final value.
        computeDuration();
        if (errorListener != null) {
            errorListener.onError(this, code);
        }
    }

    void setErrorListener(ApiClient.ResponseErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    void computeDuration() {
        duration = System.currentTimeMillis() - startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void execute() {
        startTime = System.currentTimeMillis();
        // Cleared before send, because off the main thread send returns only after the answer has
        // been handled.
        errorCode = 0;
        client.send(this);
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The body of a successful answer; otherwise reports the header's errorCode (1100 without a
     * header) and returns null.
     */
    JSONObject getBody(JSONObject response) {
        computeDuration();
        // E.g. {"header":{"success":true}} yields an empty body, {"header":{"success":false}}
        // reports 1100, and an answer with no header at all also reports 1100.
        JSONObject header = response.optJSONObject("header");
        if (header == null) {
            onFailure(1100);
        } else if (!header.optBoolean("success", false)) {
            onFailure(header.optInt("errorCode", 1100));
        } else {
            JSONObject body = response.optJSONObject("body");
            // An empty object rather than null, so callers can tell success from failure by null
            // alone.
            return body != null ? body : new JSONObject();
        }
        return null;
    }

    /**
     * Null without a location; put then leaves the key out and the server answers with an error.
     */
    static JSONObject locationJson(GeoPoint location) throws JSONException {
        if (location == null) {
            return null;
        }
        return new JSONObject().put("lat", location.getLatitude()).put("lon", location.getLongitude());
    }
}
