package emo.autosave;

/**
 * Marks the object types that a stored reference only points at: ObjectSerializer reads and binds
 * the target of a DoorsReference unless the new target instance is a ProxyMarker.
 */
interface ProxyMarker {
}
