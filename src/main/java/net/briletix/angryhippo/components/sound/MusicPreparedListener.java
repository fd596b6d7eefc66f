/*
 * Once a file-based MediaPlayer has prepared, records the start time and the end time (start plus
 * duration) on the owning MusicPlayer's SoundManager, then starts playback.
 */
package net.briletix.angryhippo.components.sound;

import android.media.MediaPlayer;

import net.briletix.angryhippo.components.utils.DateUtils;

class MusicPreparedListener implements MediaPlayer.OnPreparedListener {

  final MusicPlayer owner;
  MusicPreparedListener(MusicPlayer mp) { 
    owner = mp;
  }
  
  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    owner.soundManager.musicStart = DateUtils.now();
    owner.soundManager.musicEnd = DateUtils.addMillis(owner.soundManager.musicStart, mediaPlayer.getDuration());
    mediaPlayer.start();
  }
}
