/*
 * Timer task that takes one off the ad screen's countdown, then calls its startAdTimer.
 */
package net.briletix.angryhippo.activities;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

	final ActivityAdScreen screen;
	CountdownTask(ActivityAdScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.countdownSeconds -=1;
			
		screen.startAdTimer();
	
	}

}
