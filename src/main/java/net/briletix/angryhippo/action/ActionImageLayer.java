/*
 * Draws the action layer, which animates only while the caller's sound player is playing. It picks
 * the image list named by the last sound type, moves to the next frame once the frame interval
 * allows, and makes that image the layout's only child. When the sound stops, it empties the
 * layout and resets the shared action state. Progress is copied from gameState.actionLayer into
 * layerState before drawing and written back afterwards.
 */
package net.briletix.angryhippo.action;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.briletix.angryhippo.activities.MainActivity;

public class ActionImageLayer extends ImageLayer {
    public ActionImageLayer() {
        super();
        enabled = false;
    }

    @Override
    public ImageView loadImage(String effectImageList, Context context) {
        ImageView activeMaskView = super.loadImage(effectImageList, context);
        // Records the result in the shared image cache under the unconverted list name and bumps
        // its use count, as described in ImageLayer.cacheImage.
        cacheImage(effectImageList, activeMaskView);
        return activeMaskView;
    }

    public void drawLayer(MainActivity caller, RelativeLayout mainLayout) {
        if (caller == null || mainLayout == null) return;

        if (!caller.soundPlayer.isPlaying()) {
            if (mainLayout.getChildCount() > 0) {
                log("Removing action layer as sound is not playing.");
                // Replacing the shared state drops the stored index, timestamp and image name, so
                // the next sound begins from a new state.
                gameState.actionLayer = new net.briletix.angryhippo.dto.ImageLayer();
                mainLayout.removeAllViews();
            }
            return;
        }

        layerState.copyFrom(gameState.actionLayer);
        // The sound type doubles as the list name, so "tapSounds" selects the tap images for the
        // current level.
        selectImageList(gameState.lastSoundType);

        if (images == null || images.size() == 0) {
            return;
        }
        // A single-frame list skips the rate check; loadImage then returns null because nothing
        // changed, and the layout is left alone.
        if (images.size() > 1 && !isFrameReady("actionImageFrameRate")) {
            return;
        }

        String imageName = nextImageName();
        ImageView activeMaskView = loadImage(imageName, caller);

        if (activeMaskView != null) {
            mainLayout.removeAllViews();
            mainLayout.addView(activeMaskView);
        }
        // Saved even when nothing was drawn, so an advanced index or frame timestamp carries over
        // to the next call.
        gameState.actionLayer.copyFrom(layerState);
    }
}
