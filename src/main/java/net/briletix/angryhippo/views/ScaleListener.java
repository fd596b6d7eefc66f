/*
 * Detects pinch gestures on an AngryTouchAndShakeView and writes into its scaleFactor and
 * lastScaleTime fields. A quick pinch, ended within a second of starting, stores a zoom setting
 * and broadcasts a scale-changed event.
 */
package net.briletix.angryhippo.views;

import android.content.Intent;
import android.view.ScaleGestureDetector;

import net.briletix.angryhippo.components.utils.DateUtils;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final AngryTouchAndShakeView view;

    ScaleListener(AngryTouchAndShakeView angryTouchAndShakeView) {
        view = angryTouchAndShakeView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplies the per-step factors, so steps of 1.2 and 1.1 give 1.32.
        view.scaleFactor *= detector.getScaleFactor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.lastScaleTime = DateUtils.now();
        view.scaleFactor = 1;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Pinches ending more than one second after they began are ignored.
        if (!DateUtils.isAfter(DateUtils.now(), DateUtils.addSeconds(view.lastScaleTime, 1)))
        {
            // Spreading the fingers (product above 1) zooms out; a product of exactly 1 falls into
            // the zoom-in branch.
            if (view.scaleFactor > 1) {
                view.showStatus("Zoom Out!");
                view.applyZoomSetting(false);
            } else {
                view.showStatus("Zoom In!");
                view.applyZoomSetting(true);
            }

            Intent intent = new Intent("EVENT_DEVICE_SCALE_CHANGED");
            intent.setPackage(view.context.getPackageName());
            view.context.sendBroadcast(intent);
        }
    }
}
