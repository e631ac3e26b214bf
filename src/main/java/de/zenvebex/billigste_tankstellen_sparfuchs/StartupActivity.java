/*
 * Starts the background services, opens the first screen, and then always finishes itself. A
 * pending upgrade that has not succeeded opens the upgrade screen and starts the upgrade service,
 * and it does so only when there is no saved state. Otherwise it records the app version, shows
 * the introduction on the first start or while privacy has not been accepted, and opens the saved
 * start screen in all other cases.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs;

import android.content.Intent;
import android.os.Bundle;

import de.zenvebex.billigste_tankstellen_sparfuchs.background.BrandImageDownloaderIntentService;
import de.zenvebex.billigste_tankstellen_sparfuchs.common.BaseActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.gcm.RegistrationIntentService;
import de.zenvebex.billigste_tankstellen_sparfuchs.upgrade.UpgradeActivity;
import de.zenvebex.billigste_tankstellen_sparfuchs.upgrade.UpgradeIntentService;

public class StartupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(this, BrandImageDownloaderIntentService.class));
        // Registers for the price alarm push on the first start; later runs skip when nothing changed.
        startService(new Intent(this, RegistrationIntentService.class));

        if (getSettings().isUpgradePending() && !getSettings().isUpgrade1To2Successful()) {
            // Skipped on recreation, because the upgrade screen and service were already started
            // the first time.
            if (savedInstanceState == null) {
                startActivity(new Intent(this, UpgradeActivity.class));
                startService(new Intent(this, UpgradeIntentService.class));
            }
        } else {
            // Read before saveAppVersion overwrites it.
            int lastVersion = getSettings().getAppVersion();
            // A stored version of 40 or less clears the pending-upgrade flag.
            if (lastVersion <= 40) {
                getSettings().setUpgradePending(false);
            }
            getSettings().saveAppVersion();
            System.out.println("Version of last start: " + lastVersion);

            Intent intent;
            // The count is raised on each run that reaches this branch. When it returns 1, the
            // privacy check is not evaluated.
            if (getSettings().incrementStartupCount() == 1 || !getSettings().isPrivacyAccepted()) {
                intent = new Intent(this, IntroductionActivity.class);
            } else {
                // Ids 1 to 4 each choose a screen, and 0 or any other value opens NearbyActivity.
                int screenId = getSettings().getStartScreen();
                Class screenToLaunch = NearbyActivity.class;
                if (screenId == 1) {
                    screenToLaunch = ManualSearchActivity.class;
                } else if (screenId == 2) {
                    screenToLaunch = FavoritesActivity.class;
                } else if (screenId == 3) {
                    screenToLaunch = MapActivity.class;
                } else if (screenId == 4) {
                    screenToLaunch = RouteActivity.class;
                }

                // A route start screen without lifetime access falls back to the nearby list and
                // is saved as 0, so later starts skip this check.
                if (screenId == 4 && !getBillingManager().hasLifetimeAccess()) {
                    screenToLaunch = NearbyActivity.class;
                    getSettings().setStartScreen(0);
                }

                intent = new Intent(this, screenToLaunch);
            }

            startActivity(intent);
        }
        finish();
    }

}
