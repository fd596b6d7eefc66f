/*
 * Broadcasts a package-scoped EVENT_DEVICE_IDLE intent after angriness has stayed at zero for
 * longer than the catalog's "idleDelay" seconds.
 */
package net.briletix.angryhippo.action;

import android.content.Intent;

import net.briletix.angryhippo.activities.MainActivity;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class IdleMonitor extends TimedLogger {
    public IdleMonitor() {
        enabled = false;
    }

    public void checkIdle(MainActivity context) {

        // The timer starts on the first call that sees zero angriness, not at the moment angriness
        // dropped.
        if (gameState.angriness == 0 && gameState.idleNotified == false) {
            String idleMax = StringUtils.toSafeString(menuState.catalog.get("idleDelay"));
            int idleMaxInt = StringUtils.parseIntOrMinusOne(idleMax);
            // A missing or unparsable delay parses to -1, which turns the check off.
            if (idleMaxInt > 0) {
                if (gameState.idleStartMillis == 0) gameState.idleStartMillis = DateUtils.now().getTime();

                long difference = DateUtils.now().getTime() - gameState.idleStartMillis;
                long seconds = difference / 1000;
                // The test is strict on truncated seconds: with a delay of 30, the intent fires
                // once 31 full seconds have passed.
                if (seconds > idleMaxInt) {
                    gameState.idleNotified = true;
                    Intent i = new Intent("EVENT_DEVICE_IDLE");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                }
            }

        } else {
            // Reached both when angriness is nonzero and on the call after a notification.
            // Clearing the timer and flag re-arms the check, so a long idle stretch repeats the
            // broadcast about every idleDelay seconds.
            if (gameState.idleStartMillis > 0) {
                gameState.idleStartMillis = 0;

                gameState.idleNotified = false;
            }
        }

    }
}
