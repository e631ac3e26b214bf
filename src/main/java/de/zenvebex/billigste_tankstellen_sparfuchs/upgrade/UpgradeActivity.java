/*
 * Polls the upgrade flag on the main thread. onResume starts the check at once, each unsuccessful
 * check schedules itself again, and onPause removes it, so no check and no navigation happen while
 * paused. settings is created in onCreate, which always runs before onResume.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;
import de.zenvebex.billigste_tankstellen_sparfuchs.StartupActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.database.PreferenceStore;

/**
 * Shows a progress while UpgradeIntentService runs and goes on to StartupActivity once the
 * upgrade is marked as done.
 */
public class UpgradeActivity extends AppCompatActivity {

    /**
     * Milliseconds between two checks of the flag.
     */
    private static final long CHECK_INTERVAL = 500;

    private PreferenceStore settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkDone = new Runnable() {
        @Override
        public void run() {
            if (settings.isUpgrade1To2Successful()) {
                startActivity(new Intent(UpgradeActivity.this, StartupActivity.class));
                // Finished so that going back from StartupActivity does not return to this
                // progress screen.
                finish();
            } else {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        settings = new PreferenceStore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(checkDone);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(checkDone);
        super.onPause();
    }
}
