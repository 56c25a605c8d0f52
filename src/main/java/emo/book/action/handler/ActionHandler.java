package emo.book.action.handler;

/**
 * ActionHandler - the sheet's border command object type (BorderHelper): it is made by name and
 * driven through Attributable.action; no caller uses further members through this type.
 */
public interface ActionHandler {
}
