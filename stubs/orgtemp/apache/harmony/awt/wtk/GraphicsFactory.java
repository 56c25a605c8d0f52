package orgtemp.apache.harmony.awt.wtk;

/*
 * Stands in for the graphics-factory type of the AWT port (Apache Harmony's awt.wtk.GraphicsFactory,
 * under the renamed package the office names): what a toolkit's getGraphicsFactory returns. The
 * office's callers use no member of it.
 */
public interface GraphicsFactory {
}
