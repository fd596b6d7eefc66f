package net.briletix.angryhippo.action;

import android.graphics.Color;
import android.view.View;

public class BackColorUpdater extends TimedLogger {

    public BackColorUpdater() {
        enabled = false;
    }

    public void applyBackColor(View parentView) {
        if (gameState.homeScreen.pixel != gameState.listScreen.pixel) {
            gameState.homeScreen.pixel = gameState.listScreen.pixel;

            int r = Color.red(gameState.homeScreen.pixel);
            int b = Color.blue(gameState.homeScreen.pixel);
            int g = Color.green(gameState.homeScreen.pixel);
            log("back color r["+r+"], g["+g+"], b["+b+"]");
            parentView.setBackgroundColor(Color.rgb (r,g,b));
        }
    }
}
