/*
 * Restarts the upgrade flow on the activity when the bound view is clicked, through
 * restartUpgrade; no other state is changed by this listener.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.view.View;

class UpgradeActionClick implements android.view.View.OnClickListener {

    // Views
    final ActivityAngryMenuUpgrade upgrade;

    // Constructors
    UpgradeActionClick(ActivityAngryMenuUpgrade upgrade) {
        this.upgrade = upgrade;
    }

    public void onClick(View view) {
        upgrade.restartUpgrade();
    }
}
