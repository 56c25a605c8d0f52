package emo.commonkit.media;

import android.media.MediaPlayer;

/**
 * A sound or movie of a slide that the show plays through the platform player: it is started
 * when its step comes, may loop, and is stopped when the show leaves the slide.
 */
public class MediaItem extends MediaObject {

    /** True once playback was started and until it is stopped. */
    public transient boolean started;
    private transient MediaPlayer player;

    /** Whether the item plays again when it reaches its end. */
    public boolean isLooped() {
        return isLooping();
    }

    /** Starts playing the item's file from its start time. */
    public void start() {
        stop();
        String path = getResolvedFileName();
        if (path == null) {
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.setLooping(isLooped());
            mp.prepare();
            if (startTime > 0) {
                mp.seekTo(startTime);
            }
            mp.start();
            this.player = mp;
            this.started = true;
        } catch (Exception e) {
            this.player = null;
            this.started = false;
        }
    }

    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    /** Stops playback and releases the player. */
    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (IllegalStateException e) {
                // not started: nothing to stop
            }
            this.player.release();
            this.player = null;
        }
        this.started = false;
    }
}
