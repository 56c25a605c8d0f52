package com.syrotro.pdfium.util;

/**
 * One point of an ink annotation path in page space, serialized by Gson beside YozoAnnot. type is
 * the segment kind (0 move, 1 line, 2 quad, 3 cubic, 4 close); a quad keeps its control point in
 * x1/y1 and its end in x2/y2, a cubic uses x1..y3.
 */
public class YozoPoint {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float x3;
    public float y3;
    public int type;

    public YozoPoint() {
    }

    public YozoPoint(float x, float y, int type) {
        this.x1 = x;
        this.y1 = y;
        this.type = type;
    }

    /**
     * Moves every coordinate the segment uses by dx/dy.
     */
    public void offset(float dx, float dy) {
        x1 += dx;
        y1 += dy;
        if (type >= 2) {
            x2 += dx;
            y2 += dy;
        }
        if (type == 3) {
            x3 += dx;
            y3 += dy;
        }
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getX3() {
        return x3;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y3) {
        this.y3 = y3;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
