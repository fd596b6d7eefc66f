/*
 * Draws the background layer from the current level's "backImages" list. Frames cycle at the
 * "backImageFrameRate" interval, and the current frame becomes the layout's only child. Progress
 * lives in gameState.backLayer, which is copied into layerState before drawing and back
 * afterwards.
 */
package net.briletix.angryhippo.action;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.briletix.angryhippo.activities.MainActivity;

public class BackImageLayer extends ImageLayer {
    public BackImageLayer() {
        super();
        enabled = false;
    }

    @Override
    public ImageView loadImage(String backImageList, Context context) {
        ImageView activeMaskView = super.loadImage(backImageList, context);
        cacheImage(backImageList, activeMaskView);
        return activeMaskView;
    }

    public void drawLayer(MainActivity caller, RelativeLayout mainLayout) {
        log("execute");
        if (caller == null || mainLayout == null) return;

        layerState.copyFrom(gameState.backLayer);
        selectImageList("backImages");

        // A missing or empty list for this level clears the layout and resets the shared back
        // state, but only when something is still shown.
        if (images == null || images.size() == 0) {
            if (mainLayout.getChildCount() > 0) {
                gameState.backLayer = new net.briletix.angryhippo.dto.ImageLayer();
                mainLayout.removeAllViews();
            }
            return;
        }
        // With one image there is nothing to animate, so the rate check is skipped.
        if (images.size() > 1 && !isFrameReady("backImageFrameRate")) return;

        String imageName = nextImageName();

        ImageView activeMaskView = loadImage(imageName, caller);

        // Null means the same image is already shown in the same orientation, so the existing view
        // stays in place.
        if (activeMaskView != null) {
            mainLayout.removeAllViews();
            mainLayout.addView(activeMaskView);
        }
        gameState.backLayer.copyFrom(layerState);
    }
}
