/*
 * Marks the app as new by writing the text new to new.txt in private storage and setting
 * newIndicator to match.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.state.AppState;

public class SaveNewIndicator extends TimedLogger {

	public void saveNewIndicator(Context ctx) throws Exception {
		if(ctx==null){
			throw new Exception("ActionSaveNewIndicatorToDisk: You must set the context before you can execute this action.");
		}
		String dir = ctx.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		String statsLoc = dir +  "/new.txt";
		try{
			FileUtils.writeFile(statsLoc, "new");
		}catch(Exception e){
			log("I could not write the file.");
			log(statsLoc);
		}
		// Set even when the write failed, so memory and disk can differ.
		AppState.getInstance().newIndicator = "new";
	}	
}
