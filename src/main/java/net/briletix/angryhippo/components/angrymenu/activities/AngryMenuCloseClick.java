/*
 * Closes the menu activity when the bound view is clicked, by calling finish on the activity
 * passed in.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.view.View;

class AngryMenuCloseClick implements android.view.View.OnClickListener {

    final ActivityAngryMenu menu;

    // Constructors
    AngryMenuCloseClick(ActivityAngryMenu menu) {
        this.menu = menu;
    }

    public void onClick(View view) {
        // Finish this activity
        this.menu.finish();
    }
}
