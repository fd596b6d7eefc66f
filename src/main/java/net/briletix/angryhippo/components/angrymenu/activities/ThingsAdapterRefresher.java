/*
 * Runnable that tells the Things list adapter its data changed so the list redraws; Android
 * expects this adapter call on the main thread.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

class ThingsAdapterRefresher implements Runnable {

    // Threading
    final ActivityAngryMenuThings things;
    final ThingsListAdapter adapter;

    // Constructors
    ThingsAdapterRefresher(ActivityAngryMenuThings things, ThingsListAdapter adapter) {
        this.things = things;
        this.adapter = adapter;
    }

    // Runnables
    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
