/*
 * Keeps a private directory of alert records, one file per distinct title and message pair, and
 * decides which fetched alerts to show. refresh prunes expired files, then starts a background
 * SystemAlertTask, with at most one running at a time. shouldShow filters an alert by dates, app
 * version and whether it is already stored. showPending saves the fetched alert and broadcasts an
 * event. All methods share the AlertState singleton, whose task field marks a fetch in progress.
 */
package net.briletix.angryhippo.components.systemalert;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.Date;

import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class AlertManager {
    private AlertState state;

    public AlertManager() {
        super();
        this.state = AlertState.getInstance();
    }

    /**
     * Returns the name of the first file holding the same title and message, so a save overwrites
     * it. Otherwise it returns a new name made from the current date-time string with dashes,
     * spaces and colons stripped.
     */
    private String findStoredName(Context context, AlertData alertData) {
        String storedName = DateUtils.getCurrentDateTimeString().replace("-", "").replace(" ", "")
                .replace(":", "");
        String[] names = context.getDir("system_alert", 0).list();
        int index = 0;
        while (true) {
            if (index >= names.length) {
                break;
            }

            String name = StringUtils.toSafeString(names[index]);
            AlertData stored = new AlertData();
            stored.load(context, "system_alert" + "/" + name);
            if ((stored.title.equals(alertData.title)) && (stored.message.equals(alertData.message))) {
                storedName = name;
                break;
            }

            index++;
            continue;
        }

        return storedName;
    }

    /**
     * Deletes each stored alert whose expungeCacheOnOrAfter day is today or earlier. Records
     * without that date are kept. Any exception ends the scan and is only logged, and removeEmpty
     * still runs afterwards.
     */
    public void deleteExpired(Context context) {
        try {
            File dir = context.getDir("system_alert", 0);
            String[] names = dir.list();
            int index = 0;
            while (true) {
                if (index >= names.length) {
                    break;
                }

                String name = StringUtils.toSafeString(names[index]);
                AlertData stored = new AlertData();
                stored.load(context, "system_alert" + "/" + name);
                if (!stored.expungeCacheOnOrAfter.equals("")) {
                    Date today = DateUtils.startOfDay(DateUtils.now());
                    Date expungeDate = DateUtils.parseDate(stored.expungeCacheOnOrAfter);
                    // The empty branch covers a future date: an expunge date of tomorrow keeps the
                    // file, while today or yesterday leads to the delete.
                    if ((!DateUtils.isSameTime(today, expungeDate)) && (!DateUtils.isAfter(today, expungeDate))) {
                    } else {
                        String dirPath = dir.getAbsolutePath();
                        new File(dirPath, name).delete();
                    }
                }
                index++;
            }
        } catch (Exception e) {
            Log.i("SYS_ALERT", e.toString());
        }

        this.removeEmpty(context);
    }

    /**
     * Starts a fetch only when none is running and either force is set or now is later than
     * state.date.
     */
    public void refresh(Context context, boolean force) {
        if (this.state.task == null) {
            if ((force) || (DateUtils.isLaterThan(DateUtils.now(), this.state.date))) {
                this.deleteExpired(context);
                // The task is stored before execute, so a second refresh call sees it and does not
                // start another.
                this.state.task = new SystemAlertTask();
                this.state.task.execute(new Context[]{context});
            }
        }
    }

    /**
     * True when any stored file has exactly this title and message. An empty directory gives
     * false.
     */
    public boolean containsAlert(Context context, String title, String message) {
        boolean containsAlert = false;
        String[] names = context.getDir("system_alert", 0).list();
        for (int i = 0; i < names.length; i++) {
            String name = StringUtils.toSafeString(names[i]);
            AlertData stored = new AlertData();
            stored.load(context, "system_alert" + "/" + name);
            if ((stored.title.equals(title)) && (stored.message.equals(message))) {
                containsAlert = true;
                break;
            }
        }

        return containsAlert;
    }

    /**
     * Returns true only for an alert with a non-empty title and message that passes every filter
     * that is set and is not already stored. A failing filter returns false at once, and an empty
     * field switches its filter off.
     */
    public boolean shouldShow(Context context, AlertData alertData) {
        boolean shouldShow = false;
        if (alertData != null) {
            if (!StringUtils.toSafeString(alertData.title).equals("")) {
                if (!StringUtils.toSafeString(alertData.message).equals("")) {

                    // Expiry is exclusive by day: an alert expiring today is already hidden, while
                    // one expiring tomorrow passes.
                    if (!StringUtils.toSafeString(alertData.expirationDate).equals("")) {
                        Date expirationDate = DateUtils.parseDate(alertData.expirationDate);
                        Date currentDate = DateUtils.now();
                        Date expirationDateObj = DateUtils.startOfDay(expirationDate);
                        Date currentDateTime = DateUtils.startOfDay(currentDate);
                        if (DateUtils.isSameTime(currentDateTime, expirationDateObj)) {
                            return shouldShow;
                        } else if (DateUtils.isAfter(currentDateTime, expirationDateObj)) {
                            return shouldShow;
                        } else if (DateUtils.isBefore(currentDateTime, expirationDateObj)) {
                        }
                    }

                    // The start day is inclusive: a start date of today passes, and a start date
                    // of tomorrow returns false.
                    if (!StringUtils.toSafeString(alertData.startDate).equals("")) {
                        Date startDate = DateUtils.parseDate(alertData.startDate);
                        Date currentDate2 = DateUtils.now();
                        Date startDateObj = DateUtils.startOfDay(startDate);
                        Date currentDateTime2 = DateUtils.startOfDay(currentDate2);
                        if (!DateUtils.isSameTime(currentDateTime2, startDateObj)) {
                            if (!DateUtils.isAfter(currentDateTime2, startDateObj)) {
                                if (DateUtils.isBefore(currentDateTime2, startDateObj)) {
                                    return shouldShow;
                                }
                            }
                        }
                    }

                    // The app version must equal this value exactly, so an app at 2.1 hides an
                    // alert with version 2.0.
                    if (!StringUtils.toSafeString(alertData.version).equals("")) {
                        if (AppUtils.getAppVersion(context) != StringUtils
                                .parseFloatOrMinusOne
                                (alertData.version)) {
                            return shouldShow;
                        }
                    }

                    // This is an exclusive upper bound: with 3.0 set, an app at 2.9 passes and an
                    // app at 3.0 is hidden.
                    if (!StringUtils.toSafeString(alertData.earlierThanVersion).equals("")) {
                        if (AppUtils.getAppVersion(context) >= StringUtils.parseFloatOrMinusOne
                                (alertData.earlierThanVersion)) {
                            return shouldShow;
                        }
                    }

                    // A stored file with the same title and message keeps the result false.
                    if (this.containsAlert(context, alertData.title, alertData.message)) {
                    } else {
                        shouldShow = true;
                    }
                }
            }
        }

        return shouldShow;
    }

    /**
     * Loads every stored alert file and tests whether both its title and its message are empty.
     */
    public void removeEmpty(Context context) {
        String[] list = context.getDir("system_alert", 0).list();
        for (int i = 0; i < list.length; i++) {
            String s = StringUtils.toSafeString(list[i]);
            AlertData alertData = new AlertData();
            alertData.load(context, "system_alert" + "/" + s);
            if (alertData.title.equals("") && alertData.message.equals("")) {
            }
        }
    }

    /**
     * Acts only when no fetch is running and cloudAlert differs from currentAlert. cloudAlert is
     * updated from currentAlert, so a repeat call finds them alike and returns. The alert is saved
     * under its existing or new file name, and EVENT_SYSTEM_ALERT is broadcast to this package
     * only.
     */
    public void showPending(Context context) {
        if ((this.state.task == null) && !this.state.cloudAlert.isSameAs(this.state.currentAlert)) {
            this.state.cloudAlert.copyFrom(this.state.currentAlert);
            this.state.currentAlert.save(context, "system_alert" + "/" +
                    this.findStoredName(context, this.state.currentAlert));
            Intent intent = new Intent("EVENT_SYSTEM_ALERT");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Non-forced refresh, which runs only once the time in state.date has passed.
     */
    public void refreshIfDue(Context context) {
        this.refresh(context, false);
    }
}
