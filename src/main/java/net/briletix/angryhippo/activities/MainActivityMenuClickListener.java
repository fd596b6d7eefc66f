/*
 * Click listener that opens the main activity's menu on any click; the clicked view is never
 * consulted.
 */
package net.briletix.angryhippo.activities;

import android.view.View;

class MainActivityMenuClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainActivityMenuClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.openMenu();
    }
}
