package emo.iface.sheet;

/**
 * The sheet as other parts of the office see it. Its importers (emo.ss1.SheetView) name the
 * type but call no member of it yet, so it declares none.
 */
public interface SheetApi {
}
