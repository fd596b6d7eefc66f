/*
 * Forwards a long press on an Info list row to the activity's handleItemLongClick and returns its
 * result; returning true tells Android the press was consumed.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

import android.view.View;
import android.widget.AdapterView;

class InfoItemLongClick implements AdapterView.OnItemLongClickListener {

    // Views
    final ActivityAngryMenuInfo info;

    // Constructors
    InfoItemLongClick(ActivityAngryMenuInfo info) {
        this.info = info;
    }

    // Handlers
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return info.handleItemLongClick(view, position, id);
    }
}
