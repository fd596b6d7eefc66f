/*
 * Draws the foreground layer from the current level's "frontImages" list, in the same way as the
 * back layer: state is copied from gameState.frontLayer, the frame is advanced when the
 * "frontImageFrameRate" interval allows, and the frame is made the layout's only child.
 */
package net.briletix.angryhippo.action;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.briletix.angryhippo.activities.MainActivity;

public class FrontImageLayer extends ImageLayer {
    public FrontImageLayer() {
        super();
        enabled = false;
    }

    @Override
    public ImageView loadImage(String frontImageList, Context context) {
        ImageView activeMaskView = super.loadImage(frontImageList, context);
        cacheImage(frontImageList, activeMaskView);
        return activeMaskView;
    }

    public void drawLayer(MainActivity caller, RelativeLayout mainLayout) {
        if (caller == null || mainLayout == null) return;

        layerState.copyFrom(gameState.frontLayer);
        selectImageList("frontImages");

        // No images for this level removes whatever foreground is showing and resets the shared
        // front state. An already empty layout is left as is.
        if (images == null || images.size() == 0) {
            if (mainLayout.getChildCount() > 0) {
                gameState.frontLayer = new net.briletix.angryhippo.dto.ImageLayer();
                mainLayout.removeAllViews();
            }
            return;
        }
        log("I found ["+images.size()+"] items to draw");
        // The timer only matters for animations, so a single image is offered every call.
        if (images.size() > 1 && !isFrameReady("frontImageFrameRate")) return;

        String imageName = nextImageName();
        log("drawing [" + imageName + "]");
        ImageView activeMaskView = loadImage(imageName, caller);

        // loadImage gives null for an unchanged image, which avoids removing and re-adding the
        // same view on each tick.
        if (activeMaskView != null) {
            mainLayout.removeAllViews();
            mainLayout.addView(activeMaskView);
        }
        // Index and timestamp are saved even if no view changed.
        gameState.frontLayer.copyFrom(layerState);
    }
}
