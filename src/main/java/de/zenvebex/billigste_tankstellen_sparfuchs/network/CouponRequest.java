/*
 * Sends the entered code as "code" and sorts a successful body into one of three listener calls.
 * Server and network errors reach the same listener through onError, because setListener registers
 * it for both.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a coupon code. The answer's body names a product type or a premium end date; without
 * either the code is invalid.
 */
public class CouponRequest extends Request {

    private String couponCode;
    private CouponListener listener;

    public CouponRequest(ApiClient client) {
        super(client);
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setListener(CouponListener listener) {
        this.listener = listener;
        setErrorListener(listener);
    }

    @Override
    public String getEndpoint() {
        return "coupon/redeem";
    }

    @Override
    public JSONObject toJson() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("code", couponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Runs before the listener check, so failures are still recorded as the error code even
        // without a listener.
        JSONObject body = getBody(response);
        if (body == null || listener == null) {
            return;
        }
        // Checked before "until", so a body carrying both reports only the type; a non-numeric
        // value reads as 0.
        if (body.has("type")) {
            listener.onCouponType(body.optInt("type"));
        } else if (body.has("until")) {
            listener.onCouponUntil(body.optLong("until"));
        } else {
            listener.onCouponInvalid();
        }
    }

    public interface CouponListener extends ApiClient.ResponseErrorListener {
        void onCouponType(int type);

        void onCouponUntil(long until);

        void onCouponInvalid();
    }
}
