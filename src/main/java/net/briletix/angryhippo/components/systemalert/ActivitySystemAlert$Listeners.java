package net.briletix.angryhippo.components.systemalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.briletix.angryhippo.components.utils.StringUtils;

public class ActivitySystemAlert$Listeners extends BroadcastReceiver {
    final ActivitySystemAlert activity;

    protected ActivitySystemAlert$Listeners(ActivitySystemAlert activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString
                    (context.getPackageName()))) {
                if (intent.getAction().equals("EVENT_SYSTEM_ALERT")) {
                    this.activity.showDialog(1000);
                }
            }
        }
    }
}
