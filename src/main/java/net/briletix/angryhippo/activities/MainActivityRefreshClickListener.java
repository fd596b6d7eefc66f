/*
 * Click handler for the main screen's refresh control: it clears in-memory state, then replays the
 * home scene animations over the activity's five banner panels.
 */
package net.briletix.angryhippo.activities;

import android.view.View;

import net.briletix.angryhippo.action.ResetMemory;

class MainActivityRefreshClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainActivityRefreshClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        new ResetMemory().resetMemory();
        // The panels are read from mainActivity at click time, not captured when the listener is
        // built.
        mainActivity.homeHelper.playSceneAnimations(mainActivity.activity,
                mainActivity.topBannerPanel,
                mainActivity.bottomBannerPanel,
                mainActivity.leftBannerPanel,
                mainActivity.rightBannerPanel,
                mainActivity.centerBannerPanel);
    }
}
