/*
 * Checks the upgrade sync state held in menuState. The pending timeout is cancelled first, so if
 * lastSync is still null, no new check is scheduled and nothing else happens; lastSync without
 * lastUpdate schedules another check.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import net.briletix.angryhippo.components.angrymenu.dto.TransactionInProgressDto;

class UpgradeCheckRunnable implements Runnable {

    // Views
    final ActivityAngryMenuUpgrade upgrade;

    // Constructors
    UpgradeCheckRunnable(ActivityAngryMenuUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    // Handlers
    @Override
    public void run() {
        // Cancel the timeout
        upgrade.cancelTimeout();

        // Nothing to do until the sync has started
        if(upgrade.menuState.lastSync != null) {
            if(upgrade.menuState.lastSync != null && upgrade.menuState.lastUpdate == null) {
                // Started but not finished - wait again
                upgrade.scheduleTimeout();
            }
            else if(upgrade.menuState.lastSync != null && upgrade.menuState.lastUpdate != null) {
                // With both set, a missing currentPurchase deletes the saved in-progress
                // transaction and unlocks the menu; otherwise completePurchase runs.
                if(upgrade.menuState.currentPurchase == null) {
                    new TransactionInProgressDto().delete(upgrade.getBaseContext());
                    upgrade.showDialog(3);
                    upgrade.unlockMenu();
                }
                else {
                    upgrade.completePurchase("not available");
                }
            }
        }
    }
}
