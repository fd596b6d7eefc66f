package net.briletix.angryhippo.activities;

import android.view.View;

class MainActivityHideClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainActivityHideClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.loadCurrentItem();
    }
}
