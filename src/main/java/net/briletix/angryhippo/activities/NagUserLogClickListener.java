/*
 * Handles a button on nag dialog 3 by logging a click under the BAH tag, removing that dialog and
 * clearing the activity's currentDialog reference.
 */
package net.briletix.angryhippo.activities;

import android.content.DialogInterface;
import android.util.Log;

class NagUserLogClickListener implements DialogInterface.OnClickListener {
    final ActivityNagUser nagUser;

    NagUserLogClickListener(ActivityNagUser nagUser) {
        this.nagUser = nagUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.i("BAH", "click");
        nagUser.removeDialog(3);
        nagUser.currentDialog = null;
    }
}
