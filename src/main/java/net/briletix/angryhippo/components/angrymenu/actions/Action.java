/*
 * Base for menu actions, carrying debug and runsInBackground flags; execute does nothing unless a
 * subclass overrides it.
 */
package net.briletix.angryhippo.components.angrymenu.actions;

import android.content.Context;

import net.briletix.angryhippo.action.TimedLogger;

public class Action extends TimedLogger {

	public boolean debug = false;
	public boolean runsInBackground = false;

	public void execute(Context context) throws Exception {
	}
}
