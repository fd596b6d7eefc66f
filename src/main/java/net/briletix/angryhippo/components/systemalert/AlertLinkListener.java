/*
 * Dialog button handler that opens the current cloud alert's link, if it has one, then closes the
 * dialog and forces a new alert check.
 */
package net.briletix.angryhippo.components.systemalert;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AlertLinkListener implements DialogInterface.OnClickListener {
    final ActivitySystemAlert activity;

    AlertLinkListener(ActivitySystemAlert activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertState state = AlertState.getInstance();
        // An empty link skips the view intent, but the dialog is still removed and the forced
        // refresh still runs.
        if (!state.cloudAlert.link.equals("")) {
            this.activity.alertDialog = null;
            Uri uri = Uri.parse(state.cloudAlert.link);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(intent);
        }

        this.activity.removeDialog(1000);
        this.activity.alertDialog = null;
        new AlertManager().refresh(this.activity.getBaseContext(), true);
    }
}
