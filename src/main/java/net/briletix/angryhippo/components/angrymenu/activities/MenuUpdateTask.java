/*
 * Runnable that refreshes an ActivityAngryMenu: it cancels the loading timeout, toggles the
 * loading indicator based on cached data and loading state, updates the cloud badge, then
 * reschedules the timeout.
 */
package net.briletix.angryhippo.components.angrymenu.activities;

class MenuUpdateTask implements Runnable {
    final ActivityAngryMenu menu;

    MenuUpdateTask (ActivityAngryMenu activityAngryMenu) {
      this.menu = activityAngryMenu;
    }

	@Override
	public void run() {
        this.menu.cancelLoadingTimeout();
          
        // When cached data and loading are both true or both false, the indicator is left
        // unchanged.
        if(!this.menu.hasCachedData() && this.menu.isLoading()) {
          this.menu.hideLoading();
        } else if(this.menu.hasCachedData() && !this.menu.isLoading()) {
          this.menu.showLoading();
        }
        
        this.menu.updateCloudBadge();
        this.menu.scheduleLoadingTimeout();
	}
}
