/*
 * Builds a MenuMedia for a named action group, preferring a downloaded plist file and otherwise
 * loading a bundled raw resource whose name is derived from the group name. Inputs are checked
 * before any loading.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import java.io.File;

import lombok.SneakyThrows;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.angrymenu.actions.Action;
import net.briletix.angryhippo.components.angrymenu.catalog.MenuMedia;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

import org.w3c.dom.Document;

public class ActionGroupLoader extends Action {

    public ActionGroupLoader() {
        enabled = false;
    }

    /**
     * SneakyThrows lets the checked Exceptions below reach the caller without a throws clause.
     */
    @SneakyThrows
    public MenuMedia loadActionGroup(Context context, String groupName) {
        MenuMedia actionPlist = new MenuMedia();

        // Get basic values to get the action started
        if (context == null) {
            throw new Exception("ERROR: this action requires a context to execute.");

        } else if (StringUtils.toSafeString(groupName).equals("")) {
            throw new Exception("ERROR: this action requires the app group name.");
        }

        //Load the document from SD card, if it exists.
        AppActions helper = new AppActions();
        // The file is looked for at downloadsDir/<group>/<group>.plist, so group "Animals" maps to
        // downloadsDir/Animals/Animals.plist.
        Document deviceDoc = helper.loadDocument(context, AppActions.downloadsDir + File.separator + groupName, groupName + ".plist");

        if (deviceDoc != null) {
            actionPlist.loadDocument(deviceDoc);

        } else {
            String mediaResourceId = AppUtils.toResourceName(StringUtils.toSafeString(groupName));
            log("Loading plist called [" + mediaResourceId + "] into memory.");

            actionPlist.loadFromResource(context, mediaResourceId, R.raw.class);
        }

        return actionPlist;
    }
}
