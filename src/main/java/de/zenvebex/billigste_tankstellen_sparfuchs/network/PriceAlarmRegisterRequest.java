/*
 * Sends the GCM id and, after a successful header, stores the returned user id and auth id on the
 * request for the caller to read. No error listener is set here, so failures show only through
 * hasError and getErrorCode.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a GCM id for the price alarm; the answer gives the new server user's id and auth id.
 */
public class PriceAlarmRegisterRequest extends Request {

    private String gcmId;
    private int userId;
    private String authId;

    public PriceAlarmRegisterRequest(ApiClient client) {
        super(client);
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public int getUserId() {
        return userId;
    }

    public String getAuthId() {
        return authId;
    }

    @Override
    public String getEndpoint() {
        return "pricealarm/register";
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("gcmId", gcmId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject body = getBody(response);
        if (body != null) {
            // Absent fields read as 0 and an empty string. After a failure both keep their
            // defaults.
            userId = body.optInt("userId");
            authId = body.optString("authId");
        }
    }

    public interface PriceAlarmRegisterListener {
        void onRegistered(PriceAlarmRegisterRequest request, int netErrorCode, String responseError);
    }
}
