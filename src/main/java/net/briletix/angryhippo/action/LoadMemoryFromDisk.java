/*
 * Reads the saved session record from a fixed file in the app's private "storage" directory,
 * parses it into an AngryMenuInfo, and publishes it on the shared gameState for later saving. The
 * constructor clears the inherited enabled flag.
 */
package net.briletix.angryhippo.action;

import android.content.Context;

import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.dto.AngryMenuInfo;

import java.io.File;
import java.util.HashMap;

/**
 * LoadMemoryFromDisk provides the effect of loading memory into the application
 *
 */
public class LoadMemoryFromDisk extends TimedLogger {

	public LoadMemoryFromDisk(){
		this.enabled = false;
	}
	
	/**
	 * loads the session memory from disk
	 * @param ctx
	 */
	public AngryMenuInfo loadMemory(Context ctx) throws Exception {

		if(ctx==null){
			throw new Exception("ActionLoadMemoryFromDisk: You must set the context before you can execute this action.");
		}
		
		// This path must match the one built in SaveMemoryToDisk, or a saved record would never be
		// read back.
		String dir = ctx.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
		String statsLoc = dir + File.separator + AppActions.statsDir;
		AngryMenuInfo amio = new AngryMenuInfo();
		
		String content = FileUtils.readFile(statsLoc);
		
		log("MEMORY ON DISK IS:");
		log(content);
		
		amio.load(content);
		
		// If the parsed content fails isValid, the fields are reset to zero values and an empty
		// selection map, so callers don't get partial values.
		if(!amio.isValid()){
			amio.maxAngriness = 0;
			amio.thingSelection = new HashMap<String, String>();
			amio.versionLastLaunched = 0f;
			amio.resumeCounter = 0;
			amio.versionResumeCounter = 0;
			amio.versionLastReviewed = 0f;
			amio.versionLastReviewDeclined = 0f;
		}
		
		// Storing the record here is what SaveMemoryToDisk later checks and serializes.
		this.gameState.sessionInfo = amio;
		log("AnctionLoadMemoryFromDisk: memory has been loaded.");
		log(this.gameState.sessionInfo.toString());
		return amio;
	}
	
	
}
