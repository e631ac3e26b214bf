/*
 * Request object for the price alarm update call. The setters fill the three payload fields,
 * toJson builds the body, and onSuccess reads the response header to call either the listener's
 * onSuccess or, through onFailure, its onError. As a registration listener, it forwards any
 * registration result to the listener's separate onFailure method.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends user id, auth id and GCM id to the update endpoint. Error 900 (unknown user) is reported
 * like any other error; the caller registers anew.
 */
public class PriceAlarmUpdateRequest extends Request implements PriceAlarmRegisterRequest.PriceAlarmRegisterListener{

    private int userId;
    private String authId;
    private String gcmId;
    private UpdateCallback listener;

    public PriceAlarmUpdateRequest(ApiClient client) {
        super(client);
    }

    public PriceAlarmUpdateRequest setListener(UpdateCallback listener) {
        this.listener = listener;
        return this;
    }

    public PriceAlarmUpdateRequest setAuthId(String authId) {
        this.authId = authId;
        return this;
    }

    /**
     * Reports a failed request to the listener
     */
    @Override
    public void onFailure(int statusCode) {
        // Unlike the setup request, no stored preferences are changed here, whatever the code.
        super.onFailure(statusCode);
        computeDuration();
        if (listener != null) {
            listener.onError(this, statusCode);
        }
    }

    @Override
    public void onRegistered(PriceAlarmRegisterRequest request, int netErrorCode, String responseError) {
        if (listener != null) {
            listener.onFailure(this, netErrorCode, responseError);
        }
    }

    /**
     * Evaluates the response JSONObject of this request
     */
    @Override
    public void onSuccess(JSONObject response) {
        computeDuration();
        JSONObject header = response.optJSONObject("header");
        // A missing header or errorCode is reported as 1100, the same default the setup request
        // uses.
        if (header == null) {
            onFailure(1100);
            return;
        }
        boolean success = header.optBoolean("success", false);
        if (!success) {
            int errorCode = header.optInt("errorCode", 1100);
            onFailure(errorCode);
        } else {
            if (listener != null) {
                listener.onSuccess(this);
            }
        }
    }

    public PriceAlarmUpdateRequest setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public PriceAlarmUpdateRequest setGcmId(String gcmId) {
        this.gcmId = gcmId;
        return this;
    }

    /**
     * Return the api sub url for this request
     */
    @Override
    public String getEndpoint() {
        return "pricealarm/update";
    }

    /**
     * Return the payload of this request as JSON
     */
    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            // A null gcmId or authId leaves that key out of the body, because JSONObject.put with
            // null removes the mapping.
            payload.put("gcmId", gcmId);
            payload.put("authId", authId);
            payload.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public static interface UpdateCallback extends ApiClient.ResponseErrorListener {
        public void onSuccess(PriceAlarmUpdateRequest request);

        public void onFailure(PriceAlarmUpdateRequest request, int netErrorCode, String errorMessage);
    }
}
