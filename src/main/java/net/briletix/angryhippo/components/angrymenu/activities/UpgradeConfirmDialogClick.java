/*
 * Handles the confirm button of the upgrade dialog: it plays the tock sound, starts the upgrade
 * with beginUpgrade(true), then removes the dialog.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.content.DialogInterface;

import net.briletix.angryhippo.ads.SoundPlayer;

class UpgradeConfirmDialogClick implements DialogInterface.OnClickListener {

    // Views
    final ActivityAngryMenuUpgrade upgrade;

    // Constructors
    UpgradeConfirmDialogClick(ActivityAngryMenuUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    // Handlers
    public void onClick(DialogInterface dialog, int which) {
        // Play the tock
        new SoundPlayer().playSound("app_tock");

        // The sound plays before the upgrade begins, and the dialog is removed only after
        // beginUpgrade returns.
        upgrade.beginUpgrade(true);

        // Hide the dialog
        upgrade.removeDialog(which);
    }
}
