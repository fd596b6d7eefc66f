/*
 * Checks whether the menu state is still running: while it runs, the select timeout is scheduled
 * again instead; once it stops, the progress is dismissed and a ready event is broadcast.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.content.Intent;

class ThingsPreLoadRunnable implements Runnable {

    // Views
    final ActivityAngryMenuThings things;

    // Constructors
    ThingsPreLoadRunnable(ActivityAngryMenuThings things) {
        this.things = things;
    }

    // Handlers
    @Override
    public void run() {
        if(!things.menuState.isRunning) {
            // Dismiss the progress and announce that the pre-load is ready
            things.dismissProgress();
            Intent broadcastIntent = new Intent("EVENT_SELECTED_THING_PRE_LOAD_READY");
            // setPackage limits delivery of this broadcast to receivers in the app's own package.
            broadcastIntent.setPackage(things.getBaseContext().getPackageName());
            things.sendBroadcast(broadcastIntent);
        }
        else things.scheduleSelectTimeout();
    }
}
