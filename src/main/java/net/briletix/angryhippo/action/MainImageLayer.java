/*
 * Draws the main character layer from the level's "mainImages" list, cycling frames at
 * "mainImageFrameRate". For each new frame it also samples the top-left pixel, which
 * BackColorUpdater later uses as the background color.
 */
package net.briletix.angryhippo.action;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.briletix.angryhippo.activities.MainActivity;

public class MainImageLayer extends ImageLayer {
    public MainImageLayer() {
        super();
        enabled = false;
    }

    public void drawLayer(MainActivity caller, RelativeLayout mainLayout) {
        log("running!");
        if (caller == null || mainLayout == null) return;

        layerState.copyFrom(gameState.mainLayer);

        selectImageList("mainImages");
        if (images == null) return;
        if (images.size() == 0) return;
        if (images.size() > 1 && !isFrameReady("mainImageFrameRate")) return;

        String imageName = nextImageName();
        ImageView activeMaskView = loadImage(imageName, caller);

        if (activeMaskView != null) {
            // The cast expects the loaded view to hold a BitmapDrawable.
            BitmapDrawable drawable = (BitmapDrawable) activeMaskView.getDrawable();
            Bitmap bmp = drawable.getBitmap();
            layerState.pixel = bmp.getPixel(0, 0);

            mainLayout.removeAllViews();
            mainLayout.addView(activeMaskView);
            // Unlike the other layers, the state is written back only when a new frame is shown.
            // An index or timestamp advanced on a null result is therefore not kept.
            gameState.mainLayer.copyFrom(layerState);
        } else if (activeMaskView == null && mainLayout.getChildCount() == 0) {
            gameState.mainLayer = new net.briletix.angryhippo.dto.ImageLayer();
        }
 
    }
}
