/*
 * Base for slide-show helpers; each subclass defines what release() drops.
 */
package emo.pg.animatic;

public abstract class ReleasableHandler {
    public ReleasableHandler() {
    }
    
    public abstract void release();
}
