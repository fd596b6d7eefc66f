/*
 * Dialog button listener for the upgrade activity that opens a link. On click, it reads the
 * googlePlayHelpURL value through AppActions and logs a Flurry event naming that value when Flurry
 * is enabled in AppState. It then starts an ACTION_VIEW intent for the Uri given at construction,
 * which is separate from the logged value.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.state.AppState;

class UpgradeHelpDialogClick implements android.content.DialogInterface.OnClickListener {

    // Views
    final ActivityAngryMenuUpgrade upgrade;
    final Uri uri;

    // Constructors
    UpgradeHelpDialogClick(ActivityAngryMenuUpgrade upgrade, Uri uri) {
        this.upgrade = upgrade;
        this.uri = uri;
    }

    // Handlers
    public void onClick(DialogInterface dialog, int which) {
        // Log the help URL and open the link
        String helpUrl = new AppActions().getValue(upgrade.getBaseContext(), "googlePlayHelpURL");
        if(AppState.getInstance().flurryEnabled) FlurryAgent.logEvent("URL View: " + helpUrl);
        Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        upgrade.startActivity(viewIntent);
    }
}
