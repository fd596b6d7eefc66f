/*
 * Keeps the app's audio objects in one lazily created, process-wide instance whose public fields
 * other code reads and writes directly. getInstance creates it on first use and runs reset, which
 * nulls every field except player, which gets a fresh MusicPlayer. init must run before the
 * context, sound pool, sound map or audio service can be used.
 */
package net.briletix.angryhippo.components.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.FileInputStream;
import java.util.Date;
import java.util.HashMap;

public class SoundManager {
  private static SoundManager instance = null;

  public Context context;
  public SoundPool soundPool;
  public HashMap soundIds;
  public AudioManager audioManager;
  public Class resourceClass;
  public MediaPlayer musicPlayer;
  public FileInputStream musicStream;
  public MusicPlayer player;
  public Date musicEnd;
  public Date musicStart;


  /**
   * Protected, so outside this package and subclasses the instance comes only from getInstance.
   */
  protected SoundManager() {
  }
  
  public static void reset() {
    SoundManager sm = SoundManager.getInstance();
    
    sm.context = null;
    sm.soundPool = null;
    sm.soundIds = null;
    sm.audioManager = null;
    sm.resourceClass = null;
    sm.musicPlayer = null;
    sm.musicStream = null;
    sm.player = new MusicPlayer();
    sm.musicEnd = null;
    sm.musicStart = null;
  }
  
  public static void init(Context context, Class resourceClass) {
    SoundManager sm = SoundManager.getInstance();
    
    sm.context = context;
    // Allows at most 4 sounds playing at once on the music stream; 0 is the default sample-rate
    // quality.
    sm.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    sm.soundIds = new HashMap();
    // Needs the context stored just above, so a null context fails here.
    sm.audioManager = (AudioManager) sm.context.getSystemService(Context.AUDIO_SERVICE);
    sm.resourceClass = resourceClass;
    sm.musicPlayer = null;
    sm.musicStream = null;
    sm.player = new MusicPlayer();
    sm.musicEnd = null;
    sm.musicStart = null;
  }

  public static SoundManager getInstance() {
    if (instance == null) {
      instance = new SoundManager();
      // reset calls getInstance itself, so instance must already be assigned or the two calls
      // would recurse.
      reset();
    }
    return instance;
  }
}
