package emo.commonkit.media;

/**
 * A movie clip shape of a slide (shape type 12): it is prepared and rewound before the show
 * plays it, and reports when it has played to its end or was stopped.
 */
public class MediaClip extends MediaObject {

    private transient boolean stopped = true;
    /** Position reached in the clip, in milliseconds. */
    private transient int position;

    public boolean isStopped() {
        return this.stopped;
    }

    /** Marks the clip ready to play (its file resolved). */
    public void prepare() {
        getResolvedFileName();
        setPrepared(true);
    }

    /** Rewinds the clip to its start time, ready to play again. */
    public void reset() {
        this.position = startTime;
        this.stopped = false;
    }

    public int getPosition() {
        return this.position;
    }

    /** Moves the clip on to the position; at the end of the clip it stops. */
    public void setPosition(int position) {
        this.position = position;
        if (duration > 0 && position >= startTime + duration) {
            this.stopped = true;
        }
    }

    public void stop() {
        this.stopped = true;
    }
}
