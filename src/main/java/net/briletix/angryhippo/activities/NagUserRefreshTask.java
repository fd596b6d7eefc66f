/*
 * Timer task that calls the nag activity's onExtraSetup each time it fires; it runs on the Timer's
 * thread, not the UI thread.
 */
package net.briletix.angryhippo.activities;

import java.util.TimerTask;

class NagUserRefreshTask extends TimerTask {
    final ActivityNagUser nagUser;

    NagUserRefreshTask(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void run() {
        nagUser.onExtraSetup();
    }
}
