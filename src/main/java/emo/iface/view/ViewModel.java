package emo.iface.view;

/**
 * The model behind a document view: what the view shows and at which scale.
 * Only fields (a sheet view, the border pool) hold one so far; no caller reads a member of it.
 */
public class ViewModel {
}
