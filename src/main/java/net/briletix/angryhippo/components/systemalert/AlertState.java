/*
 * Lazily created singleton that holds the shared alert state: the running task, the time refresh
 * compares against, and the current and cloud alerts.
 */
package net.briletix.angryhippo.components.systemalert;

import java.util.Date;

import net.briletix.angryhippo.components.utils.DateUtils;

public class AlertState {
    private static AlertState instance= null;

    public SystemAlertTask task;
    public Date date;
    public AlertData currentAlert;
    public AlertData cloudAlert;

    protected AlertState() {
        super();
    }

    public static void resetState() {
        AlertState state = AlertState.getInstance();
        state.task = null;
        state.date = DateUtils.now();
        state.currentAlert = new AlertData();
        state.cloudAlert = new AlertData();
    }

    public static AlertState getInstance() {
        if(instance == null) {
            instance = new AlertState();
            // resetState calls getInstance again, but instance is already set, so it does not
            // recurse. The fields start with no task, the current time and empty alerts.
            AlertState.resetState();
        }

        return instance;
    }
}
