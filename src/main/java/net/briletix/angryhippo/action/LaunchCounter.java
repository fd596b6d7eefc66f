package net.briletix.angryhippo.action;

import net.briletix.angryhippo.components.utils.StringUtils;

public class LaunchCounter extends TimedLogger {

    public LaunchCounter() {
        enabled = false;
    }

    @SuppressWarnings("unchecked")
    public void incrementLaunchCount() {
        try {
            String selectedName = menuState.selected.title;
            int count = StringUtils.intOrZero((Integer) gameState.sessionInfo.launchCounts.get(menuState.selected.title));
            count++;

            gameState.sessionInfo.launchCounts.put(selectedName, count);
        } catch (Exception e) {
        }
    }
}
