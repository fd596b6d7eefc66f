/*
 * Runnable that writes the ad screen's countdown, read when it runs and converted by
 * StringUtils.intToString, into adText.
 */
package net.briletix.angryhippo.activities;

import net.briletix.angryhippo.components.utils.StringUtils;

class CountdownTextUpdater implements Runnable {

	final ActivityAdScreen screen;
	CountdownTextUpdater(ActivityAdScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.adText.setText( StringUtils.intToString(screen.countdownSeconds));
	}
}
