/*
 * Timer task that calls checkReady on the held activity each time it fires, on the Timer's own
 * thread rather than the UI thread.
 */
package net.briletix.angryhippo.activities;

import java.util.TimerTask;

class BrileTixRefreshTask extends TimerTask {
    final ActivityBrileTix brileTix;

    BrileTixRefreshTask(ActivityBrileTix brileTix) {
        this.brileTix = brileTix;
    }

    @Override
    public void run() {
        brileTix.checkReady();
    }
}
