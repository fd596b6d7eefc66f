/*
 * Handles a tap on the refresh control: the menu first switches to its loading display, then a
 * background task is started with the menu's base context.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.view.View;

import net.briletix.angryhippo.ads.AppActions;

class AngryMenuRefreshClick implements android.view.View.OnClickListener {

    final ActivityAngryMenu menu;

    // Constructors
    AngryMenuRefreshClick(ActivityAngryMenu menu) {
        this.menu = menu;
    }

    public void onClick(View view) {
        // Show the loading state and start the background task
        AppActions aps = new AppActions();
        this.menu.showLoading();
        aps.startBackgroundTask(this.menu.getBaseContext(), true);
    }
}
