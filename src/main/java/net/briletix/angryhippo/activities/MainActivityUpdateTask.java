/*
 * One tick of the main screen's periodic refresh. It cancels the pending refresh, lowers
 * appState.angriness by one, checks idleness, plays scene animations and updates the menu badge.
 * It then shows any pending dialog and system alerts, and hides the banner once its hide date has
 * passed. For users without plus it rotates or refreshes ads, and it ends by calling
 * scheduleRefresh again. The calmWhileSoundPlaying flag is read from configuration on the first
 * run only and kept for later ticks.
 */
package net.briletix.angryhippo.activities;

import android.view.ViewGroup;

import java.util.Date;

import net.briletix.angryhippo.R;
import net.briletix.angryhippo.action.IdleMonitor;
import net.briletix.angryhippo.ads.AdController;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.systemalert.AlertManager;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

class MainActivityUpdateTask implements Runnable {
    final MainActivity activity;
    boolean initialized;
    /**
     * When true, angriness keeps dropping even while a sound is playing.
     */
    boolean calmWhileSoundPlaying;
    private AlertManager systemAlert;

    MainActivityUpdateTask(MainActivity activity) {
        this.activity = activity;
        initialized = false;
        calmWhileSoundPlaying = false;
        systemAlert = new AlertManager();
    }

    @Override
    public void run() {
        if (!initialized) {
            initialized = true;
            AppActions actions = new AppActions();
            String configValue = StringUtils.toSafeString(actions.getValue(activity.getBaseContext(), "calmWhileSoundPlaying"));
            calmWhileSoundPlaying = StringUtils.parseBoolean(configValue);
        }

        // Paired with scheduleRefresh at the end of run; an exception thrown between the two would
        // leave no refresh scheduled.
        activity.cancelRefresh();

        // The condition is true unless a sound is playing and calmWhileSoundPlaying is false.
        if ((activity.soundPlayer.isPlaying() == false)
            || ((activity.soundPlayer.isPlaying() == true) && (calmWhileSoundPlaying == true))) {
            // Angriness has a floor of 0: a value of 1 becomes 0, and 0 stays 0.
            if (activity.appState.angriness > 0)
                activity.appState.angriness -= 1;
        }

        new IdleMonitor().checkIdle(activity.activity);

        activity.homeHelper.playSceneAnimations(activity.activity,
                activity.topBannerPanel,
                activity.bottomBannerPanel,
                activity.leftBannerPanel,
                activity.rightBannerPanel,
                activity.centerBannerPanel);

        activity.updateMenuBadge();

        // -1 means no dialog is pending; the id is reset after showing so each pending dialog is
        // shown once.
        if (activity.pendingDialogId != -1) {
            activity.showPendingDialog();
            activity.pendingDialogId = -1;
        }

        systemAlert.showPending(activity.getBaseContext());
        systemAlert.refreshIfDue(activity.getBaseContext());
        activity.homeHelper.startTask(activity.getBaseContext());

        // A null bannerHideDate never hides the banner; once the date has passed, hideBanner is
        // called on every tick.
        if (activity.appState.bannerHideDate != null) {
            Date now = DateUtils.now();

            if (DateUtils.isLaterThan(now, activity.appState.bannerHideDate)) {
                activity.hideBanner();
            }
        }

        // Ads are only shown to users without the plus upgrade
        if (!activity.homeHelper.isPlusUser(activity.activity)) {
            // A due refresh goes through adManager.rotate. Otherwise the current controller asks
            // for a new ad itself when its interval has elapsed, and any failure there is
            // swallowed so the tick still reaches scheduleRefresh.
            if (activity.adManager.isRefreshDue()) {
                activity.adManager.rotate(activity.activity, (ViewGroup) activity.findViewById(R.id.socialDialog));
            } else {
                AdController controller = activity.adManager.currentAd();

                if (controller.hasRefreshInterval() && controller.isItTimeToRefresh()) {
                    try {
                        controller.requestAd(activity.activity, (ViewGroup) activity.findViewById(R.id.socialDialog));
                    } catch (Exception ex) {
                    }
                }
            }
        }

        activity.scheduleRefresh();
    }
}
