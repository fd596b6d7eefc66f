package net.briletix.angryhippo.activities;

import android.view.View;

class RevealContentRunnable implements Runnable {

	final ActivityAdScreen screen;
	RevealContentRunnable(ActivityAdScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		  // Swap the countdown for the close button and the ad image
		screen.adText.setVisibility(View.GONE);
		screen.closeButton.setVisibility(View.VISIBLE);
    	screen.adImage.setVisibility(View.VISIBLE);
	}

}
