/*
 * Deletes the new.txt marker in the app's private storage directory and clears the in-memory
 * newIndicator, undoing what SaveNewIndicator sets.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import net.briletix.angryhippo.state.AppState;

import java.io.File;

public class PurgeNewIndicator extends TimedLogger {

	public void purgeNewIndicator(Context ctx) throws Exception {
		
		if(ctx==null){
			throw new Exception("ActionPurgeNewIndicatorFromDisk: You must set the context before you can execute this action.");
		}
		
		String dir = ctx.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		String statsLoc = dir +  "/new.txt";
		try{
			File f = new File(statsLoc);
			if(f.exists()){
				f.delete();
			}			
		}catch(Exception e){
			log("I could not delete the file.");
			log(statsLoc);
		}
		// Cleared even if deleting the file failed.
		AppState.getInstance().newIndicator = "";
	}	
}
