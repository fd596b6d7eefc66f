/*
 * Reads alert settings through AppActions: the parameter map, the alert URL and the reset interval
 * in minutes.
 */
package net.briletix.angryhippo.components.systemalert;

import android.content.Context;

import java.util.HashMap;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.StringUtils;

public class AlertSettings {
    public AlertSettings() {
        super();
    }

    public HashMap loadAlertMap(Context context) {
        return new AppActions().buildParams(context);
    }

    public int getResetMinutes(Context context) {
        int minutes = StringUtils.parseInt(new AppActions().getValue(context,
                "systemAlertResetMinutes"), true);
        // Any value under 5 falls back to 60, so 3 gives 60 while 5 or 10 are kept.
        if (minutes < 5) {
            minutes = 60;
        }

        return minutes;
    }

    public String getAlertUrl(Context context) {
        return new AppActions().getValue(context, "systemAlertURL");
    }
}
