package emo.ss.dialog.menu;

/**
 * Builds the context menus that a sheet view shows.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class MenuHelper {
}
