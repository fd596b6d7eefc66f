package net.briletix.angryhippo.action;

import net.briletix.angryhippo.components.utils.StringUtils;

import java.util.ArrayList;

public class LevelUpdater extends TimedLogger {
    public LevelUpdater() {
        enabled = false;
    }

    public void updateLevel() {

        ArrayList levels = (ArrayList) menuState.catalog.get("levels");
        if (levels != null) {
            if (levels.size() > 0) {
                int maxLevelIndex = levels.size() -1;
                gameState.scrollPosition = maxLevelIndex;

                int savedSelectedIndex = gameState.selectedIndex;
                int maxLevelCount = 0;

                if (gameState.selectedIndex == -1) {
                    String maxCountStr = StringUtils.toSafeString(menuState.catalog.get("angrinessInterval"));
                    maxLevelCount = StringUtils.parseIntOrMinusOne(maxCountStr);
                    gameState.selectedIndex = maxLevelCount;
                }
                int maxLevels = gameState.scrollPosition * gameState.selectedIndex;

                // Level that the current angriness points to
                int newLevel = gameState.featuredIndex / gameState.selectedIndex;

                int newLevelIndex = gameState.recentIndex;
                if (newLevel > gameState.recentIndex) newLevelIndex = newLevelIndex + 1;
                if (newLevel < gameState.recentIndex) newLevelIndex = newLevelIndex - 1;

                if (newLevelIndex <= gameState.scrollPosition && newLevelIndex >= 0) {
                    gameState.recentIndex = newLevelIndex;

                    gameState.refreshPending = false;
                    if (gameState.recentIndex >= gameState.scrollPosition) gameState.refreshPending = true;
                }

                if (gameState.featuredIndex >= maxLevels) {
                    gameState.favoriteIndex = StringUtils.floatToInt(100f);

                } else if (gameState.featuredIndex == 0) {
                    gameState.favoriteIndex = StringUtils.floatToInt(0f);

                } else {
                    float value = ((float) gameState.featuredIndex / (float) maxLevels);
                    gameState.favoriteIndex = StringUtils.floatToInt(value * 100f);
                }

                // Set max level
                if (gameState.featuredIndex > gameState.sessionInfo.maxAngriness) {
                    gameState.sessionInfo.maxAngriness = gameState.featuredIndex;
                }
            }
        }
    }
}
