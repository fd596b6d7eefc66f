package net.briletix.angryhippo.action;

/**
 * ResetMemory - resets your scroll and selection memory
 *
 */
public class ResetMemory extends TimedLogger {
	
	public ResetMemory()
	{
		this.enabled = false;
	}

	public void resetMemory(){
		
		this.gameState.featuredIndex = 0;
		this.gameState.recentIndex = 0;
		this.gameState.favoriteIndex = 0;

		this.gameState.refreshPending = false;
		this.gameState.scrollPosition = 0;
		this.gameState.selectedIndex = -1;
	}
}
