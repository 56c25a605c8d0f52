package emo.shape.action;

import android.media.MediaPlayer;

import emo.commonkit.link.FileLink;

/**
 * What a shape does when it is clicked or hovered in a slide show: the action code (0 none),
 * the kind of jump and its hyperlink, the verb of an embedded object, whether the shape is
 * highlighted, and the sound played with the action.
 */
public class ActionSetting {

    private int action;
    private int linkType;
    private FileLink hyperlink;
    private String verb;
    private boolean highlight;
    /** Path of the sound file, or null for no sound. */
    private String soundPath;
    private transient MediaPlayer player;

    public ActionSetting() {
    }

    public ActionSetting(int action, int linkType, FileLink hyperlink) {
        this.action = action;
        this.linkType = linkType;
        this.hyperlink = hyperlink;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public FileLink getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(FileLink hyperlink) {
        this.hyperlink = hyperlink;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean hasSound() {
        return soundPath != null;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    /** Plays the sound from its start; a sound that cannot be read is skipped. */
    public void playSound() {
        if (soundPath == null) {
            return;
        }
        stopSound();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(soundPath);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            mp.release();
        }
    }

    /** Stops the sound if it is playing and frees the player. */
    public void stopSound() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // not started: nothing to stop
            }
            mp.release();
        }
    }
}
