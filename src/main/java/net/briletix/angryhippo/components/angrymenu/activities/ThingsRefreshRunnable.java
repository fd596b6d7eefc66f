/*
 * Each run cancels any pending refresh, reloads the Things list, then schedules the next refresh,
 * in that order, so an earlier scheduled refresh is cleared first.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

class ThingsRefreshRunnable implements Runnable {

    // Threading
    final ActivityAngryMenuThings things;

    // Constructors
    ThingsRefreshRunnable(ActivityAngryMenuThings things) {
        this.things = things;
    }

    // Runnables
    @Override
    public void run() {
        things.cancelRefresh();
        things.refreshList();
        things.scheduleRefresh();
    }
}
