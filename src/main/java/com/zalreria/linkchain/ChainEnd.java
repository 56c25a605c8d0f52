package com.zalreria.linkchain;

/**
 * One end point of a chain: its coordinates, its direction (1 up, -1 down, 0 closed) and the next point.
 */
final class ChainEnd {
    private final double x;
    private final double y;
    private final int direction;
    private ChainEnd next;

    ChainEnd(double x, double y, int direction) {
        this.x = x;
        this.y = y;
        this.direction = direction;
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    int getDirection() {
        return direction;
    }

    ChainEnd getNext() {
        return next;
    }

    void setNext(ChainEnd next) {
        this.next = next;
    }
}
