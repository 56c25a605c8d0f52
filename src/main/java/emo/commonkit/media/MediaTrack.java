package emo.commonkit.media;

/**
 * A sound track of a slide that plays from a start to an end position of its file.
 */
public class MediaTrack extends MediaItem {

    /** End position in milliseconds; 0 plays to the end of the file. */
    private int endTime;

    public int getEndTime() {
        return this.endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
