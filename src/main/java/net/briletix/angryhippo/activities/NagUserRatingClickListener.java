/*
 * Handles declining the rating request: it plays the tock sound and stores the current app version
 * in the shared session state as the last version whose review was declined. It then removes
 * dialog 1 and clears currentDialog.
 */
package net.briletix.angryhippo.activities;

import android.content.DialogInterface;

import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.state.AppState;

class NagUserRatingClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserRatingClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SoundPlayer().playSound("app_tock");
        AppState.getInstance().sessionInfo.versionLastReviewDeclined = AppUtils.getAppVersion(nagUser.getBaseContext());
        nagUser.removeDialog(1);
        nagUser.currentDialog = null;
    }
}
