/*
 * Plays a random gesture sound chosen from the menu catalog, on top of the inherited MusicPlayer.
 * Tap, rub, shake and shake-end sounds come from one list per level, indexed by
 * AppState.levelIndex, while idle sounds are a single list. A downloaded file for the selected
 * item is preferred, with a bundled resource as fallback. After each play request, the public
 * methods record the requested type in AppState.lastSoundType.
 */
package net.briletix.angryhippo.ads;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.briletix.angryhippo.components.angrymenu.state.MenuState;
import net.briletix.angryhippo.components.sound.MusicPlayer;
import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.state.AppState;

public class SoundPlayer extends MusicPlayer {
    private MenuState  menu        = MenuState.getInstance();
    private AppState   state       = AppState.getInstance();
    /**
     * A separate MusicPlayer instance from the inherited one; isPlaying asks this instance.
     */
    private MusicPlayer player      = new MusicPlayer();
    private boolean    debug       = false;

    /**
     * A null or empty type returns at once. An unrecognised type leaves soundArray null, so only
     * the log line runs.
     */
    private void playSound(Context context, String soundType) {
        AppActions appActions = new AppActions();
        
        if (StringUtils.toSafeString(soundType).equals(""))
            return;

        if ((menu != null) && (state != null) && (menu.catalog != null)) {
            ArrayList soundArray = null;
            
            if (soundType.equals("tapSounds")) {
                ArrayList<ArrayList> soundArrays = null;
                
                soundArrays = menu.catalog.getTapSounds();
                
                // The outer list holds one sound list per level, so state.levelIndex selects the
                // current level's sounds.
                if (soundArrays != null)
                    soundArray = soundArrays.get(state.levelIndex);
            }
            else if (soundType.equals("rubSounds")) {
                ArrayList<ArrayList> soundArrays = null;
                    
                soundArrays = menu.catalog.getRubSounds();
                
                if (soundArrays != null)
                    soundArray = soundArrays.get(state.levelIndex);
            }
            else if (soundType.equals("shakeSounds")) {
                ArrayList<ArrayList> soundArrays = null;
                    
                soundArrays = menu.catalog.getShakeSounds();
                
                if (soundArrays != null)
                    soundArray = soundArrays.get(state.levelIndex);
            }
            else if (soundType.equals("shakeEndSounds")) {
                ArrayList<ArrayList> soundArrays = null;
                    
                soundArrays = menu.catalog.getShakeEndSounds();
                
                if (soundArrays != null)
                    soundArray = soundArrays.get(state.levelIndex);
            }
            else if (soundType.equals("idleSounds")) {
                soundArray = (ArrayList)menu.catalog.get("idleSounds");
            }
            
            log("Playing random sound for [" + soundType + "]");
            
            if ((soundArray != null) && (soundArray.size() > 0)) {
                String    soundName    = "";
                String    filePath     = "";
                
                log("  Array is --" + soundArray.toString() + "--");
                log("  Array size is [" + soundArray.size() + "].");
                // The die roll is an index into the list. For example, with 3 sounds randomInt(3)
                // picks one of them.
                int dieRoll = AppUtils.randomInt(soundArray.size());
                log("  Die roll is [" + dieRoll + "].");
                soundName = StringUtils.toSafeString(soundArray.get(dieRoll));
                // Looks for <filesDir>/storage/downloads/<selected title>/Sounds/<soundName>. An
                // empty result means no downloaded copy, so the bundled resource of the derived
                // name is played instead.
                filePath = appActions.findFilePath(context, AppActions.downloadsDir + File.separator + menu.selected.title  + File.separator + "Sounds", soundName);
                
                if (filePath.equals(""))  {
                    log("  SoundName is [" + soundName + "]");
                    playMusicResource(context, AppUtils.toResourceName(soundName));
                }
                else 
                    playMusicFile(context, filePath);
            }
        }
    }
    
    private void log(String message) {
        // Logging happens only when debug is true, which this class never sets.
        if (debug)
            Log.i(this.getClass().getName(), message);
    }
    
    public void playTapSound(Context context) {
        playSound(context, "tapSounds");

        // Recorded even when playSound found nothing to play.
        state.lastSoundType = "tapSounds";
    }

    @Override
    public void init(Context context, Class resourceClass) {
        super.init(context, resourceClass);
    }

    public void playRubSound(Context context) {
        playSound(context, "rubSounds");

        state.lastSoundType = "rubSounds";
    }

    public void playShakeSound(Context context) {
        playSound(context, "shakeSounds");

        state.lastSoundType = "shakeSounds";
    }
    
    /**
     * Returns false unless the inherited soundManager and its musicPlayer exist. When they do, the
     * result comes from the separate player field.
     */
    public boolean isPlaying() {
        if ((soundManager != null) && (soundManager.musicPlayer != null))
            return player.isMusicPlaying();
        else
            return false;
    }

    public void playShakeEndSound(Context context) {
        playSound(context, "shakeEndSounds");

        state.lastSoundType = "shakeEndSounds";
    }

    public void playIdleSound(Context context) {
        playSound(context, "idleSounds");
        state.lastSoundType = "idleSounds";
    }
}
