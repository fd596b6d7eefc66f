package net.briletix.angryhippo.activities;

import android.view.View;

class MainActivityShowClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainActivityShowClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        mainActivity.showRateDialog();
    }
}
