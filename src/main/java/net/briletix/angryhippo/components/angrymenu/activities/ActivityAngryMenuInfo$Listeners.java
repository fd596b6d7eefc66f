package net.briletix.angryhippo.components.angrymenu.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.briletix.angryhippo.components.utils.StringUtils;

public class ActivityAngryMenuInfo$Listeners extends BroadcastReceiver {
	final ActivityAngryMenuInfo activity;
	
	protected ActivityAngryMenuInfo$Listeners(ActivityAngryMenuInfo activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && StringUtils.toSafeString(intent.getPackage()).equals(StringUtils.toSafeString(context.getPackageName()))) {
			if (intent.getAction().equals("EVENT_REFRESH_ABOUT_TAB")) {
				activity.refreshList();
			}
		}
	}
}
