/*
 * Adds one to the session's selection count for the menu item currently selected, keyed by its
 * title.
 */
package net.briletix.angryhippo.action;

import net.briletix.angryhippo.components.utils.StringUtils;

public class LaunchCounter extends TimedLogger {

    public LaunchCounter() {
        enabled = false;
    }

    @SuppressWarnings("unchecked")
    public void incrementLaunchCount() {
        // Any exception, such as one from a missing selection, is swallowed and the count is left
        // unchanged.
        try {
            String selectedName = menuState.selected.title;
            int count = StringUtils.intOrZero((Integer) gameState.sessionInfo.thingSelection.get(menuState.selected.title));
            count++;

            gameState.sessionInfo.thingSelection.put(selectedName, count);
        } catch (Exception e) {
        }
    }
}
