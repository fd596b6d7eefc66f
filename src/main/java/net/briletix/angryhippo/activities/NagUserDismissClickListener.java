/*
 * Handles the dismiss button of the social nag dialog: it records in the shared AppState session
 * that the nag was viewed, saves memory to disk, plays the tock sound and removes dialog 4.
 */
package net.briletix.angryhippo.activities;

import android.content.DialogInterface;

import net.briletix.angryhippo.action.SaveMemoryToDisk;
import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.state.AppState;

class NagUserDismissClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserDismissClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppState state = AppState.getInstance();
        SaveMemoryToDisk saver = new SaveMemoryToDisk();
        state.sessionInfo.viewedSocialNag = true;

        // Any exception from saving is caught and ignored, so the sound and the dialog removal
        // still run when the write fails.
        try {
            saver.saveMemory(nagUser.getBaseContext());
        } catch (Exception ex) {
        }

        new SoundPlayer().playSound("app_tock");
        nagUser.removeDialog(4);
        nagUser.currentDialog = null;
    }
}
