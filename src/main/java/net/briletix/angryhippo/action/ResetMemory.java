/*
 * Returns the shared level and angriness state to its starting values, with angrinessInterval set
 * to -1 rather than 0.
 */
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
		
		this.gameState.angriness = 0;
		this.gameState.levelIndex = 0;
		this.gameState.angrinessPercent = 0;

		this.gameState.maxLevelReached = false;
		this.gameState.maxLevelIndex = 0;
		this.gameState.angrinessInterval = -1;
	}
}
