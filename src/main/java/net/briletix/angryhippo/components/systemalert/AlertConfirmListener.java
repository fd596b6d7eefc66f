/*
 * Dialog button handler that closes the alert dialog, clears the activity's reference to it and
 * forces a new alert check.
 */
package net.briletix.angryhippo.components.systemalert;

import android.content.DialogInterface;

class AlertConfirmListener implements DialogInterface.OnClickListener {
    final ActivitySystemAlert activity;

    AlertConfirmListener(ActivitySystemAlert activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(1000);
        this.activity.alertDialog = null;
        // The check is forced, so it runs even when the refresh time has not yet passed.
        new AlertManager().refresh(this.activity.getBaseContext(), true);
    }
}
