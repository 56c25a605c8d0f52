package app.doors;

/**
 * A model that a doors document stores: every DoorsRecord is one.
 */
public interface DoorsModel {
}
