package emo.action.model;

import java.util.Hashtable;
import java.util.Vector;

/**
 * What a copy of objects between slides needs to move their effects along: the ids of the effect
 * records copied into the target sheet, and the map from the new object ids (and linked ids) back
 * to the original ones.
 */
public class ObjectIdMap {
    private Vector<Integer> recordIds;
    private Hashtable<Integer, Integer> idMap;

    /** Keeps the copied effect record ids and the map from new ids to original ids. */
    public void a(Vector<Integer> recordIds, Hashtable<Integer, Integer> idMap) {
        this.recordIds = recordIds;
        this.idMap = idMap;
    }

    /** The ids of the copied effect records; null when no effect was copied. */
    public Vector<Integer> g() {
        return recordIds;
    }
}
