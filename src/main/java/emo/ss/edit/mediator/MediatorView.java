package emo.ss.edit.mediator;

/**
 * The view through which a sheet view's shape mediator shows the shapes it edits.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class MediatorView {
}
