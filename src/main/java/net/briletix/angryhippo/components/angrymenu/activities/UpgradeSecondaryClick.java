/*
 * Opens the restore dialog on the upgrade activity when the bound secondary view is clicked, by
 * calling showRestoreDialog.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.view.View;

class UpgradeSecondaryClick implements android.view.View.OnClickListener {

    // Views
    final ActivityAngryMenuUpgrade upgrade;

    // Constructors
    UpgradeSecondaryClick(ActivityAngryMenuUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    public void onClick(View view) {
        upgrade.showRestoreDialog();
    }

}
