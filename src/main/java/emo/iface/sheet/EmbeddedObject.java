package emo.iface.sheet;

/**
 * An object embedded in a sheet. Its importers (emo.ss1.SheetView) name the type but call no
 * member of it yet, so it declares none.
 */
public interface EmbeddedObject {
}
