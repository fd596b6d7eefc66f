/*
 * Handles the review button of the nag dialog. It plays a click sound, records the current app
 * version as the last one reviewed, logs the click when Flurry is on, opens the review URL built
 * for "appreview", and removes dialog 1.
 */
package net.briletix.angryhippo.activities;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.state.AppState;

class NagUserReviewClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserReviewClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SoundPlayer().playSound("app_tock");
        // Stored in session state only; unlike the social listeners, this handler saves nothing to
        // disk.
        AppState.getInstance().sessionInfo.versionLastReviewed = AppUtils.getAppVersion(nagUser.getBaseContext());

        if (AppState.getInstance().flurryEnabled)
            FlurryAgent.logEvent("Review Button Clicked");

        String url = nagUser.buildReviewUrl("appreview");
        nagUser.openNagUrl(url);
        nagUser.removeDialog(1);
        nagUser.currentDialog = null;
    }
}
