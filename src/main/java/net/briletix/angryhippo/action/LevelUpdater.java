/*
 * Converts the angriness score into a level index, a percentage and a session maximum, using the
 * catalog's "levels" list and "angrinessInterval".
 */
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
                gameState.maxLevelIndex = maxLevelIndex;

                int savedSelectedIndex = gameState.angrinessInterval;
                int maxLevelCount = 0;

                // A value of -1 means the interval has not been read yet. It is loaded from the
                // catalog once and then kept in gameState.
                if (gameState.angrinessInterval == -1) {
                    String maxCountStr = StringUtils.toSafeString(menuState.catalog.get("angrinessInterval"));
                    maxLevelCount = StringUtils.parseIntOrMinusOne(maxCountStr);
                    gameState.angrinessInterval = maxLevelCount;
                }
                // The angriness at which the top level is reached. With 4 levels (maximum index 3)
                // and an interval of 10, this is 30.
                int maxLevels = gameState.maxLevelIndex * gameState.angrinessInterval;

                // Level that the current angriness points to
                int newLevel = gameState.angriness / gameState.angrinessInterval;

                // The level moves at most one step per call toward the target. At angriness 25 the
                // target is 2, so level 0 becomes 1 on this call and 2 on the next.
                int newLevelIndex = gameState.levelIndex;
                if (newLevel > gameState.levelIndex) newLevelIndex = newLevelIndex + 1;
                if (newLevel < gameState.levelIndex) newLevelIndex = newLevelIndex - 1;

                // A step outside 0 to maxLevelIndex is ignored. The top-level flag is updated only
                // when the step is accepted.
                if (newLevelIndex <= gameState.maxLevelIndex && newLevelIndex >= 0) {
                    gameState.levelIndex = newLevelIndex;

                    gameState.maxLevelReached = false;
                    if (gameState.levelIndex >= gameState.maxLevelIndex) gameState.maxLevelReached = true;
                }

                // At or above the cap the percentage is 100. Otherwise it is proportional: 25 of
                // 30 gives about 83.
                if (gameState.angriness >= maxLevels) {
                    gameState.angrinessPercent = StringUtils.floatToInt(100f);

                } else if (gameState.angriness == 0) {
                    gameState.angrinessPercent = StringUtils.floatToInt(0f);

                } else {
                    float value = ((float) gameState.angriness / (float) maxLevels);
                    gameState.angrinessPercent = StringUtils.floatToInt(value * 100f);
                }

                // Set max level
                if (gameState.angriness > gameState.sessionInfo.maxAngriness) {
                    gameState.sessionInfo.maxAngriness = gameState.angriness;
                }
            }
        }
    }
}
