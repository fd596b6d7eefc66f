/*
 * Decides on each resume whether to prompt the user, returning 4 for social, 1 for review, 2 for
 * upgrade or -1 for nothing. Calls less than a second apart are dropped; otherwise the stored
 * resume counter picks the prompt by its remainder modulo 8. Both counters advance on every
 * accepted call, and most paths save memory to disk, ignoring save failures.
 */
package net.briletix.angryhippo.action;

import android.content.Context;
import android.util.Log;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

import java.util.Date;

/**
 * Checks if we should interrupt the user with any review prompts or upgrade prompts.
 * 
 * Also tracks some stats.
 *
 */
public class NagUser extends TimedLogger {
	
	public NagUser(){
		this.enabled = false;
	}
	
	public int nagUser(Context context, float version)
	{
		
		// A null lastNagDate means no earlier nag, so next stays null and the throttle is skipped.
		Date now = DateUtils.now(); 
		Date last = this.gameState.lastNagDate;
		Date next = null;
		if(last!=null){
			next = DateUtils.addSeconds(last, 1);
		}
		
		log("ActionNagUser: execute" + " last[" + StringUtils.toSafeString(last) + "], now["+now+"] next[" + StringUtils.toSafeString(next) + "]");
		
		// Rejected calls return before lastNagDate or any counter changes.
		if(next!=null && !DateUtils.isLaterThan(now, next) ){
			log("ignoring nag request because it has happened too frequently. now [" + now + "] last[" + this.gameState.lastNagDate + "]");
			return-1;
		}
		
		this.gameState.lastNagDate = DateUtils.now();
		
		// Captured before the increments below, so the branch uses the value left by the previous
		// call; e.g. a stored 11 gives (11-3)%8 == 0, the social branch.
		int dialogCounter = AppState.getInstance().sessionInfo.resumeCounter;
		float lastVersion = AppState.getInstance().sessionInfo.versionLastLaunched; 
		
		// A new version restarts only the per-version counter; the overall counter that drives the
		// branches keeps counting.
		if(lastVersion != version){
			AppState.getInstance().sessionInfo.versionResumeCounter = 0;  // reset the subCounter - this is a new version
			AppState.getInstance().sessionInfo.versionLastLaunched = version;
		}

		log("dialog counter is ["+dialogCounter+"], versionCounter[" + AppState.getInstance().sessionInfo.versionResumeCounter +"], lastVersion is ["  + lastVersion + "] appVersion is [" + version +"]");
		
		SaveMemoryToDisk saveMemoryToDisk = new SaveMemoryToDisk();
		
		// Java's % keeps the sign, so counters below 3 give a negative nonzero remainder and never
		// match; the branches fire on 3, 11, 19..., 5, 13, 21... and 7, 15, 23....
		if( (dialogCounter - 3) % 8 == 0 )
		{
			// Once the social prompt was viewed, this slot falls through to the default path and
			// shows nothing.
			if(!this.gameState.sessionInfo.viewedSocialNag){
				this.gameState.sessionInfo.resumeCounter++;
				this.gameState.sessionInfo.versionResumeCounter++;
				log("requesting a SOCIAL dialog.");
				try {
					saveMemoryToDisk.saveMemory(context);
				} catch(Exception e){ }
				return 4;  // show the social dialog
			}
		} 
		else if ( (dialogCounter - 5 ) % 8 == 0 ) 
		{					
			float lastReviewed = AppState.getInstance().sessionInfo.versionLastReviewed;
			
			log("Review Alert KICK lastReviewed[" + lastReviewed + "] currentRevision[" + version +"]");
			
			// Exact float equality: no review prompt for a version already reviewed or declined.
			if(lastReviewed == version){
				this.gameState.sessionInfo.resumeCounter++;
				this.gameState.sessionInfo.versionResumeCounter++;
				
				try {
					saveMemoryToDisk.saveMemory(context);
				} catch(Exception e){ }
				return -1;
			}
			
			
			float lastReviewDeclined = AppState.getInstance().sessionInfo.versionLastReviewDeclined;
			
			log("Review Alert KICK lastReviewDeclined[" + lastReviewDeclined + "]");
			
			if(lastReviewDeclined == version){
				this.gameState.sessionInfo.resumeCounter++;
				this.gameState.sessionInfo.versionResumeCounter++;
				
				try {
					saveMemoryToDisk.saveMemory(context);
				} catch(Exception e){ }
				return -1;
			} 	
			
			this.gameState.sessionInfo.resumeCounter++;
			this.gameState.sessionInfo.versionResumeCounter++;
			log("Asking for the app to be reviewed.");
			return 1;  // show the dialog
		} 
		else if ( (dialogCounter - 7 ) % 8 == 0 ) 
		{
			log("upgrade kick!");
			
			// only offer the upgrade when online and not already upgraded
			if(AppUtils.isNetworkAvailable(context) && !new AppActions().isPlusUser(context))
			{
				this.gameState.sessionInfo.resumeCounter++;
				this.gameState.sessionInfo.versionResumeCounter++;
				try {
					saveMemoryToDisk.saveMemory(context);
				} catch(Exception e){ }
				return 2;  // show the upgrade dialog		
			}
		}
		
		this.gameState.sessionInfo.resumeCounter++;
		this.gameState.sessionInfo.versionResumeCounter++;
		try {
			saveMemoryToDisk.saveMemory(context);
		} catch(Exception e){ }
		return -1; // don't show any dialog
	}
	
	/**
	 * Silent unless enabled; the tag is built lazily from the class name's last dot segment, and
	 * each message is also logged under the tag BAH.
	 */
	@Override
	public void log(String msg) {	
		if(this.enabled){
			if(this.logTag.equals("")){
				this.logTag = this.getClass().getName();
				if(this.logTag == null){
					this.logTag = "Unknown Class";
				}
				if(this.logTag.equals("")){
					this.logTag = "Unknown Class";
				}
				this.logTag = StringUtils.lastSegment(this.logTag, ".");
			}
			Log.i(this.logTag,msg);
			Log.i("BAH",msg);
		}
	}
}
