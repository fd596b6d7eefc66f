/*
 * Handles the Twitter button of the social nag dialog. It sets the viewed flag in session state,
 * saves memory to disk and plays a click sound. It then opens the configured Twitter link with a
 * view intent and tries the alternate link if the first attempt throws. Afterwards it removes
 * dialog 4 and clears the activity's currentDialog, whatever the outcome.
 */
package net.briletix.angryhippo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import net.briletix.angryhippo.action.SaveMemoryToDisk;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.ads.SoundPlayer;
import net.briletix.angryhippo.state.AppState;

class NagUserTwitterClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserTwitterClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppState state = AppState.getInstance();
        SaveMemoryToDisk saver = new SaveMemoryToDisk();
        // Flagged before the save so the flag is persisted; errors while saving are ignored.
        state.sessionInfo.viewedSocialNag = true;

        try {
            saver.saveMemory(nagUser.getBaseContext());
        } catch (Exception ex) {
        }

        new SoundPlayer().playSound("app_tock");
        AppActions actions = new AppActions();
        String twitterUrl = actions.lookupValue("socialTwitterLink");
        String twitterAltUrl = actions.lookupValue("socialTwitterLinkAlt");

        // Fall back to the alternate link when the primary one cannot be opened
        try {
            Uri twitterUri = Uri.parse(twitterUrl);

            if (AppState.getInstance().flurryEnabled)
                FlurryAgent.logEvent("URL View: " + twitterUrl);

            Intent viewIntent = new Intent(Intent.ACTION_VIEW, twitterUri);
            nagUser.startActivity(viewIntent);
        } catch (Exception ex) {
            // The alternate link is tried only after the primary attempt threw; if it also fails,
            // nothing is reported.
            try {
                Uri twitterAltUri = Uri.parse(twitterAltUrl);

                if (AppState.getInstance().flurryEnabled)
                    FlurryAgent.logEvent("URL View: " + twitterAltUrl);

                Intent viewIntent = new Intent(Intent.ACTION_VIEW, twitterAltUri);
                nagUser.startActivity(viewIntent);
            } catch (Exception ex1) {
            }
        }

        // Dialog 4 is shared with the Facebook handler, so both social buttons close the same
        // dialog.
        nagUser.removeDialog(4);
        nagUser.currentDialog = null;
    }
}
