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

        if (gameState.featuredIndex == 0 && gameState.menuVisible == false) {
            String idleMax = StringUtils.toSafeString(menuState.catalog.get("idleDelay"));
            int idleMaxInt = StringUtils.parseIntOrMinusOne(idleMax);
            if (idleMaxInt > 0) {
                if (gameState.lastUpdateMillis == 0) gameState.lastUpdateMillis = DateUtils.now().getTime();

                long difference = DateUtils.now().getTime() - gameState.lastUpdateMillis;
                long seconds = difference / 1000;
                if (seconds > idleMaxInt) {
                    gameState.menuVisible = true;
                    Intent i = new Intent("EVENT_DEVICE_IDLE");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                }
            }

        } else {
            if (gameState.lastUpdateMillis > 0) {
                gameState.lastUpdateMillis = 0;

                gameState.menuVisible = false;
            }
        }

    }
}
