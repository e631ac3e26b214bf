/*
 * Carries the request state for the server message fetch and routes the parsed answer back to the
 * DataSyncManager that built it. Setters fill the fields, toJson writes them under fixed keys, and
 * loadJson passes the result to the manager.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.o;

import app.prileza.IntList;
import app.prileza.data.model.AlertList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCollection {

    private int appVersion;
    private boolean hasPremium;
    private boolean hasTrial;
    private int lastMessageId;
    /**
     * Receives the parsed messages and campaigns in loadJson.
     */
    private DataSyncManager manager;

    public MessageCollection(DataSyncManager manager) {
        this.manager = manager;
    }

    /**
     * Fields that were never set stay 0 or false; for example, version 42 with nothing else set
     * gives hasPremium false, hasTrial false and lastMessageId 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("appVersion", appVersion);
        data.put("hasPremium", hasPremium);
        data.put("hasTrial", hasTrial);
        data.put("lastMessageId", lastMessageId);

        return data;
    }

	public void setAppVersion(int appVersion)
	{
		this.appVersion = appVersion;
	}

    /**
     * Parses the response, its messages and the active app campaigns (in IntList's text form, e.g.
     * "1000"), and stores them in the manager, which then notifies its listener.
     */
    public void loadJson(JSONObject data) {
        manager.storeMessages(AlertList.fromJson(data), IntList.parse(data.optString("activeAppCampaigns")));
    }

	public void setHasPremium(boolean hasPremium)
	{
		this.hasPremium = hasPremium;
	}

	public void setLastMessageId(int lastMessageId)
	{
		this.lastMessageId = lastMessageId;
	}

	public void setHasTrial(boolean hasTrial)
	{
		this.hasTrial = hasTrial;
	}

}
