package net.briletix.angryhippo.components.angrymenu.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.briletix.angryhippo.components.utils.StringUtils;

public class ActivityAngryMenu$Listeners extends BroadcastReceiver {
	final ActivityAngryMenu activity;
	
	protected ActivityAngryMenu$Listeners(ActivityAngryMenu activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString(context.getPackageName()))) {
			if (intent.getAction().equals("EVENT_CHANGE_TAB_TO_UPGRADED")) {
				activity.tabHost.setCurrentTabByTag("upgrade");
			}
			
            if (intent.getAction().equals("EVENT_OTHER_APPS_HAVE_CHANGED")) {
            	activity.onOtherAppsChanged();
            }
            if (intent.getAction().equals("EVENT_START_OTHER_APPS_SERVICE")) {
            	activity.onOtherAppsStarted();
            }
            if (intent.getAction().equals("EVENT_STOP_OTHER_APPS_SERVICE")) {
            	activity.onOtherAppsStopped();
            }
            if (intent.getAction().equals("EVENT_START_OTHER_APPS_IGNORED")) {
            	activity.onOtherAppsIgnored();
            }
            if (intent.getAction().equals("EVENT_LOCK_MENU")) {
            	activity.disableTabs();
            }
            if (intent.getAction().equals("EVENT_UNLOCK_MENU")) {
            	activity.enableTabs();
            }
		}
	}
}
