/*
 * Forwards a long press on a Things list row to the activity's onThingLongClick and returns its
 * result; returning true tells Android the long press was consumed.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.view.View;
import android.widget.AdapterView;

class ThingsItemLongClick implements AdapterView.OnItemLongClickListener {

    // Views
    final ActivityAngryMenuThings things;

    // Constructors
    ThingsItemLongClick(ActivityAngryMenuThings things) {
        this.things = things;
    }

    // Handlers
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return things.onThingLongClick(view, position, id);
    }
}
