/*
 * Plays a video in an overlay laid over a shape on a view. attachTo inflates the layout, creates
 * the MediaPlayer, places and rotates the container to the shape's bounds, and starts a progress
 * poll that runs once a second. When the TextureView's surface becomes available, the player is
 * bound to it and prepared asynchronously; onPrepared then starts playback, and taps on the video
 * toggle pause. Preparation, taps and reaching the end are reported to the PlayStateListener with
 * the shape's object id. attachTo must come first and release last, because the player, the
 * surface and the views stay owned by this instance until then.
 */
package emo.pg.view.movieplayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.syrotro.office.base.R;

import emo.drawing.shape.ShapeObject;
import emo.main.MainTool;
import emo.pg.animatic.AnimaticView;
import emo.pg.animatic.PlayStateListener;

public class MoviePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener, View.OnClickListener, MovieTimeBar.Listener {
    private ae rotatedBounds = null;
    private ae bounds = null;

    private Context context;

    /** 播放控件的容器. */
    private LinearLayout container;
    private Uri videoUri;
    private ViewGroup parent;
    private PlayStateListener playbackListener;
    private ShapeObject viewState;
    private AnimaticView animaticState;

    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private ImageView pauseIcon;
    private boolean paused;

    private Handler handler;
    /**
     * Polls progress every 1000 ms by re-posting itself. Once release clears handler, the tick
     * that is already queued still runs and finds no player, but it posts no further tick.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (handler != null) handler.postDelayed(progressUpdater, 1000);
        }
    };

    public MoviePlayer(Context context) {
        this.context = context;
    }

    /**
     * Sizes and places the overlay and adds the container to parent. It therefore needs parent,
     * viewState, animaticState, container, textureView and pauseIcon set first, as attachTo does.
     */
    private void layoutOverlay(double viewX, double viewY, n pageScale) {
        float rotation = viewState.getRotation();
        bounds = app.shape.edit.LayoutHelper.getTransformedBounds(viewState, viewX, viewY, pageScale).getBounds(); // choice: the shape bounds at the view scale and offset, as LayoutHelper gives them
        //修正边框大小
        bounds.a(bounds.a - 2, bounds.b - 2, bounds.c + 4, bounds.d + 4);

        // With no rotation the container uses a plain copy of the adjusted bounds. Otherwise the
        // angle is converted from degrees to radians and the copy is replaced by the bounds that
        // the transform call returns.
        rotatedBounds = new ae(bounds.a, bounds.b, bounds.c, bounds.d);
        if (rotation != 0.0f) {
            rotatedBounds = com.android.a.a.d.a.b(rotation * Math.PI / 180.0, bounds.o(), bounds.p()).a(rotatedBounds).getBounds();
        }

        // bounds supply the width and height passed here; the rotated bounds below then overwrite
        // the position and size, offset by the animatic view's bounds.
        AbsoluteLayout.LayoutParams rootParams = new AbsoluteLayout.LayoutParams(bounds.c, bounds.d, 0, 0);

        Rect rect = new Rect();
        parent.getGlobalVisibleRect(rect);

        rootParams.x = rotatedBounds.a + animaticState.getBounds().a;
        rootParams.y = rotatedBounds.b + animaticState.getBounds().b;
        rootParams.width = rotatedBounds.c;
        rootParams.height = rotatedBounds.d;
        container.setLayoutParams(rootParams);
        parent.addView(container);

        // The TextureView keeps the unrotated size and is centred horizontally in the container: a
        // container width of 500 and a video width of 400 give x = (500 − 400) / 2 = 50 and y = 0.
        AbsoluteLayout.LayoutParams playerParams = new AbsoluteLayout.LayoutParams(bounds.c, bounds.d, (rootParams.width - bounds.c) / 2, 0);
        textureView.setLayoutParams(playerParams);

        // The pause icon is a square with a side of a quarter of the video's smaller side, centred
        // on the video: 400 by 300 at x 50 gives size 75, x = 50 + 200 − 37 = 213 and y = 0 + 150
        // − 37 = 113.
        int size = Math.min(bounds.c, bounds.d) / 4;
        int x = playerParams.x + bounds.c / 2 - size / 2;
        int y = playerParams.y + bounds.d / 2 - size / 2;
        AbsoluteLayout.LayoutParams iconParams = new AbsoluteLayout.LayoutParams(size, size, x, y);

        pauseIcon.setLayoutParams(iconParams);
    }

    /**
     * Requests audio focus before starting, then checks progress at once instead of waiting for
     * the next tick.
     */
    private void resumePlayback() {
        requestAudioFocus2();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        updateProgress();
    }

    private void pausePlayback() {
        abandonAudioFocus2();
        mediaPlayer.pause();
    }

    private void requestAudioFocus2() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus2() {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
    }

    /**
     * Returns the position in ms while playing, else -1. When the position has reached a positive
     * duration below the fixed limit, it stops the player and reports onPlayStateChanged, the same
     * event that onCompletion sends.
     */
    private int updateProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int totalPosition = mediaPlayer.getDuration();
            if (totalPosition > 0 && currentPosition >= totalPosition && totalPosition < 1000000000) {
                mediaPlayer.stop();
                if (playbackListener != null) {
                    playbackListener.onPlayStateChanged(viewState.getObjectId());
                }
            }
            return currentPosition;
        }
        return -1;
    }


    /**
     * Stops the player, unbinds its surface and releases it; nulling the field lets the null
     * checks in resumePlayback and updateProgress skip it afterwards.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * paused starts false, so the first call pauses and shows the icon, and the next one resumes
     * and hides it.
     */
    public void togglePlayback() {
        if (!paused) {
            paused = true;
            pauseIcon.setVisibility(View.VISIBLE);
            pausePlayback();
        } else {
            paused = false;
            pauseIcon.setVisibility(View.GONE);
            resumePlayback();
        }
    }

    @Override
    public void onStartScrubbing(int time) {
        mediaPlayer.seekTo(time);
    }

    /**
     * Creates the MediaPlayer before it sets the surface listener, so that
     * onSurfaceTextureAvailable finds a player to bind. x, y and pageScale go to layoutOverlay,
     * and the whole container is then rotated by the shape's angle.
     */
    public void attachTo(ViewGroup parent, AnimaticView animaticState, Uri videoUri, ShapeObject viewState, double x, double y, n pageScale) {
        this.videoUri = videoUri;
        this.parent = parent;
        this.animaticState = animaticState;
        this.viewState = viewState;

        container = (LinearLayout) LayoutInflater.from(MainTool.getContext()).inflate(R.layout.movieplayer, null);
        handler = new Handler();
        textureView = container.findViewById(R.id.movie_video_textureview);

        mediaPlayer = new MediaPlayer();
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(this);

        pauseIcon = container.findViewById(R.id.movie_video_pause_iv);

        layoutOverlay(x, y, pageScale);

        mediaPlayer.setOnCompletionListener(this);

        float rotation = viewState.getRotation();
        if (rotation != 0.0f) {
            container.setRotation(rotation);
        }
        handler.post(progressUpdater);
    }

    public void setPlaybackListener(PlayStateListener listener) {
        this.playbackListener = listener;
    }

    @Override
    public void onScrubberMissed() {
    }


    @Override
    public void onScrubbing(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * Tears down in order. The surface listener is removed first so that no callback rebinds a
     * player, and the container leaves parent only if it is still a child. The player is then
     * released before the surface it draws into, and clearing handler ends the progress loop.
     */
    public void release() {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        if (parent != null && container != null && parent.indexOfChild(container) != -1) {
            parent.removeView(container);
        }
        if (parent != null) {
            parent.invalidate();
            parent = null;
        }

        viewState = null;
        playbackListener = null;

        releasePlayer();

        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            textureView.destroyDrawingCache();
            textureView = null;
        }
        handler = null;
        videoUri = null;
        pauseIcon = null;
    }

    @Override
    public void onStopScrubbing(int position) {
        mediaPlayer.seekTo(position);
        updateProgress();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the video count; after toggling, the listener gets onStepChanged with the
        // shape's id.
        if (v == textureView) {
            togglePlayback();
            if (playbackListener != null) {
                playbackListener.onStepChanged(viewState.getObjectId());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onPlayStateChanged(viewState.getObjectId());
        }
    }

    /**
     * Reached through prepareAsync in onSurfaceTextureAvailable: playback starts on its own, and
     * onSlideChanged is reported afterwards.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        resumePlayback();
        if (playbackListener != null) {
            playbackListener.onSlideChanged(viewState.getObjectId());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the texture in a Surface, resets any earlier player state, then sets the source
        // and prepares it asynchronously. An exception is only printed, which leaves the player
        // unprepared, so onPrepared does not fire.
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Frees the player and the surface when the texture goes away; returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (surface != null) {
            releasePlayer();
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
