/*
 * Sends the station id, the window bounds and the exact flag. On success it parses the whole
 * answer, header included, into a PriceHistory for the listener. A parse failure after a
 * successful header is reported as code 2, through the same path as network errors.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import app.prileza.PriceHistory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Price history of one station within a time window: exact = every price change, otherwise one
 * sample a day with min and max. The window's length in days travels with the request.
 */
public class HistoryRequest extends Request {

    private int id;
    private long startTime;
    private long endTime;
    private boolean exact;
    /**
     * Boxed, so it is null until setDays is called. It is not part of the payload and is only read
     * back from the request, e.g. inside onHistory.
     */
    private Integer days;
    private HistoryListener listener;

    public HistoryRequest(ApiClient client) {
        super(client);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExact(boolean exact) {
        this.exact = exact;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public Integer getDays() {
        return days;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
        setErrorListener(listener);
    }

    @Override
    public String getEndpoint() {
        return "stations/history";
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("stationId", id);
            payload.put("startTime", startTime);
            payload.put("endTime", endTime);
            payload.put("exact", exact);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Also called directly with sample answers, which need a header with success, startTime and
     * endTime like the server's.
     */
    @Override
    public void onSuccess(JSONObject response) {
        // Only the header check matters here; a failed header has already been reported, so
        // returning is enough.
        if (getBody(response) == null) {
            return;
        }
        PriceHistory history;
        try {
            // Given the full response rather than the body returned by getBody.
            history = PriceHistory.fromJson(response);
        } catch (JSONException e) {
            // Code 2 matches ApiClient's unreadable-answer code, so listeners see both cases
            // alike.
            onFailure(2);
            return;
        }
        if (listener != null) {
            listener.onHistory(this, history);
        }
    }

    public interface HistoryListener extends ApiClient.ResponseErrorListener {
        void onHistory(HistoryRequest request, PriceHistory history);
    }
}
