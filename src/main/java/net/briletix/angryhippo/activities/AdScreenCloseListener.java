/*
 * Closes the ad screen when its close control is clicked, running the screen's cleanup before
 * finishing the activity.
 */
package net.briletix.angryhippo.activities;

import android.view.View;

class AdScreenCloseListener implements View.OnClickListener {
    final ActivityAdScreen screen;

    AdScreenCloseListener(ActivityAdScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.cleanup();
        screen.finish();
    }
}
