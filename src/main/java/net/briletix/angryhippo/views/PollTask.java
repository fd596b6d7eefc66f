/*
 * Runs periodically for the view: each pass shows a dot, ends a rub or shake once its delay has
 * passed since the last event, then schedules the next pass.
 */
package net.briletix.angryhippo.views;

import net.briletix.angryhippo.components.utils.DateUtils;

class PollTask implements Runnable {
    final AngryTouchAndShakeView view;

    PollTask(AngryTouchAndShakeView angryTouchAndShakeView) {
        view = angryTouchAndShakeView;
    }

    @Override
    public void run() {
        this.view.showStatus(".");
        long now = DateUtils.now().getTime();
        // The comparison is strict, so a poll at exactly lastEventTime + rubDelay does not end the
        // rub yet.
        if (view.gestureState == 4 && now > view.lastEventTime + view.rubDelay) {
            view.onRubEnd();
        }

        if (view.gestureState == 1 && now > view.lastEventTime + view.shakeEndDelay) {
            view.handleShakeEnd();
        }
        this.view.schedulePoll(true);
    }
}
