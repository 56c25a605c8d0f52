package orgtemp.apache.harmony.awt.wtk;

/*
 * Stands in for the windowing-toolkit base of the AWT port (Apache Harmony's awt.wtk.WTK, under the
 * renamed package the office names): a toolkit hands out the factory that makes its graphics.
 */
public abstract class WTK {

    /** The factory that makes this toolkit's graphics. */
    public abstract GraphicsFactory getGraphicsFactory();
}
