/*
 * Runs the database steps on the IntentService worker thread, and only after they finish sets the
 * flag that UpgradeActivity polls for.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.upgrade;

import android.app.IntentService;
import android.content.Intent;

import de.zenvebex.billigste_tankstellen_sparfuchs.database.LocalDatabaseHelper;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

/**
 * Moves the data of version 1 over: opening the database runs its schema steps from the version
 * 1 tables on. Marks the upgrade as done at the end, which UpgradeActivity waits for.
 */
public class UpgradeIntentService extends IntentService {

    public UpgradeIntentService() {
        super("upgrade");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalDatabaseHelper helper = new LocalDatabaseHelper(this);
        helper.getWritableDatabase();
        helper.close();
        // Set after close. If opening the database throws, the flag stays unset and
        // UpgradeActivity keeps waiting.
        new PreferenceStore(this).setUpgrade1To2Successful(true);
    }
}
