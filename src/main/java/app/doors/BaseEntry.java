package app.doors;

/**
 * An entry that can be copied whole: clone gives an independent copy.
 */
public interface BaseEntry extends Cloneable {

	Object clone();
}
