package emo.interfaces.grid;

/**
 * The source of a copied grid range. Its importers (emo.ss.model.paste.SheetCopier2) name the
 * type but call no member of it yet, so it declares none.
 */
public interface ClipSource {
}
