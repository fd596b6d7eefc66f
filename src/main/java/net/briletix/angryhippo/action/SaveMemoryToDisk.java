/*
 * Writes the gameState's session record to the file that LoadMemoryFromDisk reads. The context,
 * the record's presence and its validity are checked in that order.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.FileUtils;

import java.io.File;

/**
 * SaveMemoryToDisk - provides the ability to save session state to disk
 *
 */
public class SaveMemoryToDisk extends TimedLogger {

	public SaveMemoryToDisk(){
		this.enabled = false;
	}
	
	public void saveMemory(Context ctx) throws Exception {
		
		if(ctx==null){
			throw new Exception("ActionSaveMemoryToDisk: You must set the context before you can execute this action.");
		}
		
		if(this.gameState.sessionInfo == null){
			throw new Exception("ActionSaveMemoryToDisk: The memory object must be set on the model before you can execute this action.");
		}
		
		// Each failed check throws before the file is touched, so an invalid record never
		// overwrites the stored one.
		if(!this.gameState.sessionInfo.isValid()){
			throw new Exception("ActionSaveMemoryToDisk: The memory on the model is not valid.  Memory not saved to disk.");
		}
		
		// Same directory and file name as in LoadMemoryFromDisk.
		String dir = ctx.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		String statsLoc = dir + File.separator + AppActions.statsDir;
		
		// This text must stay in the format that AngryMenuInfo.load parses on the next load.
		String content = this.gameState.sessionInfo.toSerializedString();
		
		FileUtils.writeFile(statsLoc, content);
		
		log("AnctionLoadMemoryFromDisk: memory has been saved.");
	}
	
	
}
