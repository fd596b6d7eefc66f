/*
 * Click listener that forwards any click to the main activity's loadCurrentItem, whatever view was
 * clicked.
 */
package net.briletix.angryhippo.activities;

import android.view.View;

class MainActivityBannerClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainActivityBannerClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.loadCurrentItem();
    }
}
