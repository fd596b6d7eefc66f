/*
 * A stored id in private preferences ends the work at once; otherwise check lists the matching
 * services and binds them one at a time, and each connection callback records a verified answer,
 * unbinds, and moves to the next. When the list runs out, an id is chosen, saved to preferences
 * and published through the static uuid and ready fields.
 */
package net.briletix.angryhippo.components.openuuid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * The asking side of OpenUDID: finds the device id that the apps on this device share.
 * Every service answering org.OpenUDID.GETUDID is asked in turn through the binder
 * protocol of OpenUdidBinder; the most frequent answer wins, else a new id is made.
 */
public class OpenUuidChecker implements ServiceConnection {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	/**
	 * Static, so getUuid and isReady see whichever check finished; getUuid gives the empty string
	 * until ready is set.
	 */
	private static String uuid = "";
	private static boolean ready = false;

	/**
	 * Counts how many services returned each id, so two answering "a" and one answering "b" gives
	 * {a=2, b=1}.
	 */
	final HashMap idCounts = new HashMap();
	private final Context context;
	private List<ResolveInfo> services;
	/**
	 * Index of the next candidate; it only increases, so no service in the list is bound twice.
	 */
	private int nextService = 0;

	private OpenUuidChecker(Context context) {
		this.context = context;
	}

	public static void check(Context context) {
		String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_KEY, null);
		if (stored != null) {
			uuid = stored;
			ready = true;
			return;
		}
		OpenUuidChecker checker = new OpenUuidChecker(context);
		checker.services = context.getPackageManager().queryIntentServices(new Intent("org.OpenUDID.GETUDID"), 0);
		checker.askNextService();
	}

	public static String getUuid() {
		return ready ? uuid : "";
	}

	public static boolean isReady() {
		return ready;
	}

	private void askNextService() {
		// Stops at the first service that binds and resumes from onServiceConnected; when no
		// service is left to bind, the loop falls through to storing.
		while (nextService < services.size()) {
			ServiceInfo info = services.get(nextService++).serviceInfo;
			Intent intent = new Intent().setComponent(new ComponentName(info.packageName, info.name));
			if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				return;
			}
		}
		storeMostFrequentId();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The random token must come back first in the reply, and a mismatch discards that
			// service's answer.
			int token = new Random().nextInt();
			data.writeInt(token);
			service.transact(1, data, reply, 0);
			String answer = reply.readInt() == token ? reply.readString() : null;
			if (answer != null) {
				Integer count = (Integer) idCounts.get(answer);
				idCounts.put(answer, count == null ? 1 : count + 1);
			}
		} catch (Exception e) {
			// this service did not answer: ask the next one
		} finally {
			data.recycle();
			reply.recycle();
		}
		// Unbinding before asking the next service keeps at most one connection open at a time.
		context.unbindService(this);
		askNextService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private void storeMostFrequentId() {
		String id;
		if (idCounts.isEmpty()) {
			// With no counted answers, a new random 64-bit value written in hex becomes the id.
			id = Long.toHexString(new SecureRandom().nextLong());
		} else {
			// The winner is the first key under SharedIdComparator's ordering.
			TreeMap sorted = new TreeMap(new SharedIdComparator(this));
			sorted.putAll(idCounts);
			id = (String) sorted.firstKey();
		}
		// commit writes synchronously, so the id is saved before ready is set.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY, id).commit();
		uuid = id;
		ready = true;
	}
}
