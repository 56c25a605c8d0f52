package emo.doors.undo;

/**
 * An edit as the editors hand it out for their undo list (a sheet state edit, a chart format edit,
 * a shape effect edit ...); it undoes and redoes as any Edit.
 */
public interface UndoEdit extends Edit {
}
