/*
 * Builds a map from group title to its loaded MenuMedia. It reads the thing manifest, parses it
 * into a list of selected MenuThing entries, and loads each entry's group through a fresh
 * ActionGroupLoader. Groups whose MenuMedia is empty are left out of the map.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

import net.briletix.angryhippo.components.angrymenu.actions.ParseThingManifestAction;
import net.briletix.angryhippo.components.angrymenu.actions.ThingManifestReader;
import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;
import net.briletix.angryhippo.components.angrymenu.dto.MenuThing;
import net.briletix.angryhippo.components.utils.StringUtils;

import org.w3c.dom.Document;

public class ActionMapLoader extends TimedLogger {

    public ActionMapLoader() {
        enabled = false;
    }

    @SneakyThrows
    public HashMap loadActionMap(Context context) {
        HashMap groupMap;

        // Get basic values to get the action started
        if (context == null) {
            throw new Exception("This action requires a context.");
        }
        groupMap = new HashMap();

        ThingManifestReader thingmanifestreader = new ThingManifestReader();
        Document deviceDoc = thingmanifestreader.readThingManifest(context);

        ParseThingManifestAction parseManifest = new ParseThingManifestAction();
        // The list is raw, so each element is cast to MenuThing below; any other element type
        // throws ClassCastException.
        ArrayList selectedGroups = parseManifest.parseThingManifest(context, deviceDoc);

        for (int index = 0; index < selectedGroups.size(); index++) {
            MenuThing selectedGroup = (MenuThing)selectedGroups.get(index);

            String actionName = StringUtils.toSafeString(selectedGroup.title);
            ActionGroupLoader getActionDefinition = new ActionGroupLoader();
            MenuMedia newActionMap = getActionDefinition.loadActionGroup(context, actionName);

            // Empty groups are skipped; if two entries share a title, the later non-empty one
            // replaces the earlier in the map.
            if (newActionMap.size() > 0) {
                groupMap.put(selectedGroup.title, newActionMap);
            }
        }

        return groupMap;
    }

}
