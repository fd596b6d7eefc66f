/*
 * Plays background music and short sounds through the SoundManager singleton, whose fields hold
 * all playback state: the music player and its file stream, the track's start and end times, the
 * SoundPool and its name-to-id map. loadSound and playMusicResource resolve ids with the context
 * and resource class given through init. File music starts from a MusicPreparedListener after
 * preparation, while resource music starts directly. Either kind replaces the current player only
 * when that player is not playing.
 */
package net.briletix.angryhippo.components.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.util.Date;

import net.briletix.angryhippo.components.utils.AppUtils;
import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.StringUtils;

public class MusicPlayer {
  
  public SoundManager soundManager = SoundManager.getInstance();
  
  public void init(Context context, Class<?> resourceClass) {
    SoundManager.reset();
    SoundManager.init(context, resourceClass);
  }
  
  public void playMusicFile(Context context, String musicFileName) {
    // Null or empty names are ignored, as is any call while music is playing.
    if (!StringUtils.toSafeString(musicFileName).equals("")) {
      if (soundManager.musicPlayer == null) {
        try {
          if (soundManager.musicStream != null) {
            try {
              soundManager.musicStream.close();  
            }
            catch (Exception e) {
              // Ignore ...
            }
            soundManager.musicStream = null; 
          }
          
          soundManager.musicStream = new FileInputStream(musicFileName);
          soundManager.musicPlayer = new MediaPlayer();
          // The player reads through the stream's file descriptor, so the stream stays open in the
          // manager until the player is replaced or fails.
          soundManager.musicPlayer.setDataSource(soundManager.musicStream.getFD());
          // For example, a music stream at level 9 of 15 gives 0.6 on both channels.
          float musicVolume = (float) soundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) soundManager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          soundManager.musicPlayer.setVolume(musicVolume, musicVolume);
          // Set before prepare(); once preparation completes, the listener starts playback and
          // records the start and end times.
          soundManager.musicPlayer.setOnPreparedListener(new MusicPreparedListener(this));         
          soundManager.musicPlayer.prepare();
        }
        catch (Exception soundException) {
          // On any failure the player is released and all music state is cleared, so the next call
          // starts from scratch.
          if (soundManager.musicPlayer != null) {
            soundManager.musicPlayer.release();
          }
          soundManager.musicPlayer = null;
          soundManager.musicEnd = null;
          soundManager.musicStart = null;
          if (soundManager.musicStream != null) {
            try {
              soundManager.musicStream.close();  
            }
            catch (Exception e) {
              // Ignore ...
            }
            soundManager.musicStream = null; 
          }
          Log.i("BAH", "The music [" + musicFileName + "] threw this exception.");
          soundException.printStackTrace();
        }
      }
      else if (!soundManager.musicPlayer.isPlaying()) {
        // Release the idle player and start over with the requested file
        soundManager.musicPlayer.release();
        soundManager.musicPlayer = null;
        soundManager.musicEnd = null;
        soundManager.musicStart = null;
        if (soundManager.musicStream != null) {
          try {
            soundManager.musicStream.close();  
          }
          catch (Exception e) {
            // Ignore ...
          }
          soundManager.musicStream = null; 
        }
        // With the player now null, this call takes the first branch, so it recurses only once;
        // playMusicResource does the same.
        playMusicFile(context, musicFileName);
      }
    }
  }
  
  /**
   * Registers the sound under its safe name with the id from soundPool.load; an exception from the
   * lookup or the load is printed and leaves the map unchanged.
   */
  public void loadSound(String soundName) {
    soundName = StringUtils.toSafeString(soundName);

    try {            
      int soundResourceId = AppUtils.getResourceId(soundName, soundManager.context, soundManager.resourceClass);
      soundManager.soundIds.put(soundName, soundManager.soundPool.load(soundManager.context, soundResourceId, 1));
    }
    catch (Exception soundException) {
      soundException.printStackTrace();
    }
  }
  
  /**
   * True while the player reports playing; otherwise true until the current time passes musicEnd,
   * e.g. while the end is still 3 seconds ahead. A null musicEnd also gives true, since
   * isLaterThan returns false for nulls.
   */
  public boolean isMusicPlaying() {
    boolean res = false;
    
    if (soundManager != null && soundManager.musicPlayer != null) {
      if (soundManager.musicPlayer.isPlaying()) {
        res = true;
      }
      else if (!soundManager.musicPlayer.isPlaying()) {
        Date now = DateUtils.now();
        Date musicEnd = soundManager.musicEnd;
        if (DateUtils.isLaterThan(now, musicEnd)) {
          res = false;
        }
        else res = true;
      }
      else {
        res = true;
      }
    }

    return res;
  }
  
  /**
   * Only a playing player is stopped and released; an idle one stays assigned, and the stream and
   * times are left as they are.
   */
  public void stopMusic() {
    try {
      if (soundManager != null && soundManager.musicPlayer != null) {
        if (soundManager.musicPlayer.isPlaying()) {
          soundManager.musicPlayer.stop();
          soundManager.musicPlayer.release();
          soundManager.musicPlayer = null;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void playMusicResource(Context context, String musicResourceName) {
    // The id comes by reflection on the manager's resource class; -1 means no such resource and
    // nothing happens.
    int musicResourceId = AppUtils.getResourceId(musicResourceName, soundManager.context, soundManager.resourceClass);
    if (musicResourceId > -1) {
      if (soundManager.musicPlayer == null) {
        try {
          float musicVolume = (float) soundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) soundManager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          // MediaPlayer.create returns a prepared player, so start can follow at once; musicEnd is
          // start plus the duration in milliseconds, e.g. 90000 gives 90 seconds later.
          soundManager.musicPlayer = MediaPlayer.create(soundManager.context, musicResourceId);
          soundManager.musicPlayer.setVolume(musicVolume, musicVolume);

          soundManager.musicStart = DateUtils.now();
          soundManager.musicEnd = DateUtils.addMillis(soundManager.musicStart, soundManager.musicPlayer.getDuration());
          soundManager.musicPlayer.start();
        }
        catch (Exception soundException) {
          if (soundManager.musicPlayer != null) {
            soundManager.musicPlayer.release();
          }
          soundManager.musicPlayer = null;
          soundManager.musicEnd = null;
          soundManager.musicStart = null;
          Log.i("BAH", "The music [" + musicResourceName + "] threw this exception.");
          soundException.printStackTrace();
        }
      }
      else if (!soundManager.musicPlayer.isPlaying()) {
        // Release the idle player and start over with the requested resource
        soundManager.musicPlayer.release();
        soundManager.musicPlayer = null;
        soundManager.musicEnd = null;
        soundManager.musicStart = null;
        playMusicResource(context, musicResourceName);
      }
    }
  }
  
  /**
   * Plays only names already registered by loadSound, with priority 1, no loop and rate 1 (normal
   * speed); any missing manager part skips it silently.
   */
  public void playSound(String soundName) {
    if (soundManager != null) {
      if (soundManager.audioManager != null) {
        if (soundManager.soundPool != null) {
          if (soundManager.soundIds != null) {
            if (soundManager.soundIds.get(soundName) != null) {

              soundName = StringUtils.toSafeString(soundName);

              try {            
                // Current music stream volume relative to its maximum
                float soundVolume = (float) soundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) soundManager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    
                // Play the sound
                soundManager.soundPool.play((Integer)soundManager.soundIds.get(soundName), soundVolume, soundVolume, 1, 0, 1);
              }
              catch (Exception soundException) {
                soundException.printStackTrace();
              }
            }
          }
        }
      }
    }
  }
  
  
}
