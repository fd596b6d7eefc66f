/*
 * Runs as a single Robolectric test. It starts the stub web server, drives the app to its main
 * screen through AppHost, and prints the visible view tree with ids, texts and image resource
 * names. The finally block stops the server even if startup fails.
 */
package net.briletix.angryhippo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start command: runs the app in Robolectric with the web server stand-in,
 * from the launcher to the main screen, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		Process server = AppHost.startServer();
		try {
			Activity main = new AppHost().startToMain();
			System.out.println("Screen: " + main.getClass().getName());
			print(main, main.getWindow().getDecorView(), "  ");
		} finally {
			server.destroy();
		}
	}

	private static void print(Activity activity, View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Only ids in the app's package range (top byte 0x7f) are looked up by name; framework and
		// generated ids print without one.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line += " #" + activity.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int resId = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			// A drawable not created from a resource reports 0 and prints as [image].
			line += resId > 0 ? " [" + activity.getResources().getResourceEntryName(resId) + "]" : " [image]";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(activity, ((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
