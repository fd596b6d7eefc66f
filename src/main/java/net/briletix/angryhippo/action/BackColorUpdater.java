/*
 * Mirrors the main layer's sampled pixel onto a view's background color.
 */
package net.briletix.angryhippo.action;

import android.graphics.Color;
import android.view.View;

public class BackColorUpdater extends TimedLogger {

    public BackColorUpdater() {
        enabled = false;
    }

    public void applyBackColor(View parentView) {
        // backLayer.pixel remembers the last color applied, so unchanged calls do nothing.
        // Color.rgb drops alpha, so the background is always opaque.
        if (gameState.backLayer.pixel != gameState.mainLayer.pixel) {
            gameState.backLayer.pixel = gameState.mainLayer.pixel;

            int r = Color.red(gameState.backLayer.pixel);
            int b = Color.blue(gameState.backLayer.pixel);
            int g = Color.green(gameState.backLayer.pixel);
            log("back color r["+r+"], g["+g+"], b["+b+"]");
            parentView.setBackgroundColor(Color.rgb (r,g,b));
        }
    }
}
