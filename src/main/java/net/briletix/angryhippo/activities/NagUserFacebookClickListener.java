/*
 * Handles the Facebook button of the social nag dialog. It marks the nag as viewed in session
 * state and saves memory to disk, then plays a click sound. It then opens the configured Facebook
 * link with a view intent and falls back to the alternate link if the first attempt throws. In
 * every case it then removes dialog 4 and clears the activity's currentDialog.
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

class NagUserFacebookClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserFacebookClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppState state = AppState.getInstance();
        SaveMemoryToDisk saver = new SaveMemoryToDisk();
        // Set before saving so that the viewed flag is written to disk; a failed save is ignored
        // and the link is still opened.
        state.sessionInfo.viewedSocialNag = true;

        try {
            saver.saveMemory(nagUser.getBaseContext());
        } catch (Exception ex) {
        }

        new SoundPlayer().playSound("app_tock");
        AppActions actions = new AppActions();
        String facebookUrl = actions.lookupValue("socialFacebookLink");
        String facebookAltUrl = actions.lookupValue("socialFacebookLinkAlt");

        // Fall back to the alternate link when the primary one cannot be opened
        try {
            Uri facebookUri = Uri.parse(facebookUrl);

            if (AppState.getInstance().flurryEnabled)
                FlurryAgent.logEvent("URL View: " + facebookUrl);

            Intent viewIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
            nagUser.startActivity(viewIntent);
        } catch (Exception ex) {
            // Reached when parsing, logging or startActivity throws for the primary link, for
            // example when no app can handle it; a failure here is dropped silently.
            try {
                Uri facebookAltUri = Uri.parse(facebookAltUrl);

                if (AppState.getInstance().flurryEnabled)
                    FlurryAgent.logEvent("URL View: " + facebookAltUrl);

                Intent viewIntent = new Intent(Intent.ACTION_VIEW, facebookAltUri);
                nagUser.startActivity(viewIntent);
            } catch (Exception ex1) {
            }
        }

        // Runs whether or not either link opened, so a click always closes the dialog.
        nagUser.removeDialog(4);
        nagUser.currentDialog = null;
    }
}
