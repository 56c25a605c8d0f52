/*
 * Plays a sound file through an Android MediaPlayer. setSourcePath marks a source as present.
 * playFile, playLooped and resumePlay create and start a player for that file only when a source
 * is present and the file exists. stop and release free the player. loadSource indexes the static
 * sources table with 2 to 19 and passes the matching class resource to setSourceUrl after clearing
 * the source state.
 */
package emo.commonkit.media.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.net.URL;

public class SoundPlayer implements Runnable {
  public static String[] sources = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
  public static String basePath = "";

  private boolean hasSource;
  private boolean looping;
  private MediaPlayer player;
  private String sourcePath;
  private boolean pendingPlay;

  public SoundPlayer() {
    this.looping = true;
  }

  private boolean isValidUrl(URL paramURL) {
    return true;
  }

  private synchronized void doWork() {}

  /**
   * stop does nothing when no source is set, while release frees the player either way.
   */
  public void stop() {
    if (this.hasSource && this.player != null) {
      this.player.stop();
      this.player.release();
      this.player = null;
    }
  }

  /**
   * Indexes outside 2 to 19 throw IllegalArgumentException.
   */
  public void loadSource(int paramInt) {
    if (paramInt <= 1 || paramInt >= 20)
      throw new IllegalArgumentException("the index must between 2 and 19(include)");
    this.hasSource = false;
    this.player = null;
    this.sourcePath = null;
    setSourceUrl(getClass().getResource(basePath + sources[paramInt]));
  }

  /**
   * Any exception while creating or starting leaves player null; this includes MediaPlayer.create
   * returning null.
   */
  public void playFile(Context paramContext) {
    if (this.hasSource) {
      try {
        File file = new File(this.sourcePath);
        if (file.exists()) {
          Uri uri = Uri.fromFile(file);
          this.player = MediaPlayer.create(paramContext, uri);
          this.player.start();
        }
      } catch (Exception exception) {
        this.player = null;
      }
    }
  }

  /** Plays the source like playFile, repeating it until stop() or release(). */
  public void playLooped(Context paramContext) {
    this.looping = true;
    playFile(paramContext);
    // Looping is turned on only after start, and only if a player was created.
    if (this.player != null) {
      this.player.setLooping(this.looping);
    }
  }

  public void setSourcePath(String paramString) {
    this.hasSource = true;
    this.sourcePath = paramString;
    this.player = null;
  }

  public void setSourceUrl(URL paramURL) {
    if (isValidUrl(paramURL));
  }

  public void noop() {}

  public void resumePlay(Context paramContext) {
    if (this.hasSource) {
      this.pendingPlay = true;
      playFile(paramContext);
    }
  }

  public void release() {
    if (this.player != null) {
      this.player.release();
      this.player = null;
    }
  }

  @Override
  public void run() {
    doWork();
  }
}
