/*
 * Keeps one process-wide flag that activityResumed sets and activityPaused clears;
 * isActivityVisible reads it and is false until the first resume.
 */
package net.briletix.angryhippo;

import android.app.Application;

public class ApplicationAngryApp extends Application {

	private static boolean activityVisible = false;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
