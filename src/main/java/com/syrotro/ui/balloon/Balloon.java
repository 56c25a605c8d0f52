/*
 * Holds one balloon's text, a location that is a fraction of its page height, a focus flag and a
 * start/end pair. BalloonView fills in height and width on every draw and reads them back for hit
 * testing. BalloonAdapter passes start and end to the word control when a balloon is confirmed.
 */
package com.syrotro.ui.balloon;

public class Balloon {
    /**
     * Set only by BalloonView.onDraw, so it stays 0 until the first draw and taps before that
     * match no balloon.
     */
    private int height;
    private int width;
    private String content;
    /**
     * Multiplied by the page height to place the pointer line; for example, 0.5 on a 1000 px page
     * points at y = 500.
     */
    private float location;
    private boolean isFocus;
    private long start;
    private long end;

    /**
     * Leaves start and end at 0.
     */
    public Balloon(String content, float location) {
        this.content = content;
        this.location = location;
    }
    public Balloon(String content, float location,long start,long end) {
        this.content = content;
        this.location = location;
        this.start=start;
        this.end=end;
    }

    public String getContent() {
        return content;
    }

    public long getEnd() {
        return end;
    }

    public int getHeight() {
        return height;
    }

    public float getLocation() {
        return location;
    }

    public long getStart() {
        return start;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocation(float location) {
        this.location = location;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
