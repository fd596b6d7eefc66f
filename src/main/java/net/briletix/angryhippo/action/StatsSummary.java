/*
 * Builds the stats text with current and maximum angriness, the resume count and the most-selected
 * title. It stores the text in the MenuState singleton's statsText and returns it.
 */
package net.briletix.angryhippo.action;

import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.utils.StringUtils;

import java.util.HashMap;

public class StatsSummary extends TimedLogger {

    public StatsSummary() {
        enabled = false;
    }

    public String buildStatsText() {
        String result = "";
        result = result +"Current Angriness: " + gameState.angriness;
        result = result +"\nMax Angriness: ";

        result = result + gameState.sessionInfo.maxAngriness;


        result = result +"\nLaunch Count: ";
        result = result + gameState.sessionInfo.versionResumeCounter;

        String mostFavoritedApp = "";
        int mostFavorites = 0;

        HashMap<String, Integer> launchCounts;
        launchCounts = gameState.sessionInfo.thingSelection;

        // The strict comparison keeps the first title found in HashMap iteration order, which is
        // unspecified, when several titles tie for the highest count.
        for (String title: launchCounts.keySet()) {
            // search set for every item and find the most launched one.
            int launchCount = StringUtils.intOrZero(launchCounts.get(title));
            if (launchCount > mostFavorites) {
                mostFavoritedApp = title;
                mostFavorites = launchCount;
            }
        }
        // The favorite line is left out when the map is empty or every count is zero.
        if (mostFavorites > 0) {
            result = result +"\nFavorite: " + mostFavoritedApp + "("+mostFavorites+")";
        }

        MenuState menuState = MenuState.getInstance();
        menuState.statsText = result;
        return result;
    }
}
