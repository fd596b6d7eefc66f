package net.briletix.angryhippo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.briletix.angryhippo.components.utils.StringUtils;

public class ActivityBrileTix$Listeners extends BroadcastReceiver {

	final ActivityBrileTix activity;

	protected ActivityBrileTix$Listeners(ActivityBrileTix owner) {
		activity = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// React to this app's own "all images loaded" broadcast
		if (intent != null) {
			String intentPkg = StringUtils.toSafeString(intent
					.getPackage());
			String appPkg = StringUtils.toSafeString(context
					.getPackageName());
			if (intentPkg.equals(appPkg)) {
				String event = intent.getAction();
				if (event.equals("EVENT_UPDATE_SERVICE_ALL_IMAGES_LOADED")) {
					// Initial image loading is complete
					activity.markImageReady();
				}
			}
		}
	}
}
