package de.zenvebex.billigste_tankstellen_sparfuchs.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService
{
    /**
     * Called when the InstanceID token is refreshed; starts the registration service.
     */
    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // RegistrationIntentService decides whether the server needs a new registration or only a
        // token update.
        startService(intent);
    }
}
