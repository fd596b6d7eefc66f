/*
 * Turns gestures from a GestureDetector into calls on AngryTouchAndShakeView: a long press clears
 * its log, a single tap calls onTap, and scrolling calls onShake or onRub depending on finger
 * count.
 */
package net.briletix.angryhippo.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final AngryTouchAndShakeView view;

    GestureListener(AngryTouchAndShakeView angryTouchAndShakeView) {
        view = angryTouchAndShakeView;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true here lets the detector go on to report scrolls and taps.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        view.clearLog();
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        // Uses the latest move event, so adding a second finger mid-scroll switches from rub to
        // shake.
        if (event2.getPointerCount() == 2) {
            view.onShake(true);
        } else {
            view.onRub();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        view.onTap();
        return false;
    }
}
