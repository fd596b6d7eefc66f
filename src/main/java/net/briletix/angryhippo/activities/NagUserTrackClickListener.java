/*
 * Button handler that plays the tock sound, removes dialog 1 and clears the activity's
 * currentDialog reference, without changing any session state.
 */
package net.briletix.angryhippo.activities;

import android.content.DialogInterface;

import net.briletix.angryhippo.ads.SoundPlayer;

class NagUserTrackClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserTrackClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SoundPlayer().playSound("app_tock");
        nagUser.removeDialog(1);
        nagUser.currentDialog = null;
    }
}
