/*
 * Runnable that removes the ads from the main activity's socialDialog view group, the container
 * the update task loads ads into.
 */
package net.briletix.angryhippo.activities;

import android.view.ViewGroup;

import net.briletix.angryhippo.R;

class MainActivityAdsRunnable implements Runnable {
    final MainActivity mainActivity;

    MainActivityAdsRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.removeAds((ViewGroup) mainActivity.findViewById(R.id.socialDialog));
    }
}
