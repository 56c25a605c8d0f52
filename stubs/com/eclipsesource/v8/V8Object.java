// Stand-in for J2V8's com.eclipsesource.v8.V8Object (no J2V8 jar loads on this machine's
// architecture): a handle on a JavaScript value of the Rhino engine that V8 (beside it) runs.
package com.eclipsesource.v8;

public class V8Object {
    protected Object value;
    private boolean released;

    V8Object(Object value) {
        this.value = value;
    }

    public boolean isReleased() {
        return released;
    }

    /** Releases the handle; the value stays with the engine. */
    public void close() {
        released = true;
    }

    public void release() {
        close();
    }

    @Override
    public String toString() {
        return String.valueOf(org.mozilla.javascript.Context.toString(value));
    }
}
