/*
 * Runnable that tells the Info list adapter its data changed so the list redraws; Android expects
 * this adapter call on the main thread.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

class InfoAdapterRefresher implements Runnable {

    // Threading
    final ActivityAngryMenuInfo info;
    final InfoListAdapter adapter;

    // Constructors
    InfoAdapterRefresher(ActivityAngryMenuInfo info, InfoListAdapter adapter) {
        this.info = info;
        this.adapter = adapter;
    }

    // Runnables
    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
