package emo.commonkit.media;

/**
 * A media object of the picture kinds (5 and 6) that is shown by its picture only and does not
 * play; its media kind is read with its file.
 */
public class PictureMedia extends MediaObject {

    public PictureMedia() {
        super();
    }
}
