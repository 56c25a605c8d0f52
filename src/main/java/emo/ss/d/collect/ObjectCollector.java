/*
 * Reads property (210, 5) of a sheet view and, when it is an int array, fetches the view's record
 * objects for the array's first element. Only the ValueWrapper entries are kept, in a Vector that
 * is created on the first match, so the result is null rather than empty when nothing matches.
 */
package emo.ss.d.collect;

import app.doors.DoorsRecord;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;

import java.util.Vector;

public class ObjectCollector {

	public static Vector<Object> collectObjects(SheetView sv) {
		Object object = sv.getProperty(210, 5);
		Vector<Object> objects = null;
		if (object instanceof int[]) {
			DoorsRecord doorsRecord = sv.self();
			Object[] values = doorsRecord.getObjects(((int[]) object)[0]);
			if (values != null && values.length != 0) {
				for (int i = 0; i < values.length; i++) {
					if (values[i] instanceof ValueWrapper) {
						if (objects == null) {
							objects = new Vector<Object>();
						}
						objects.add(values[i]);
					}
				}
			}
		}
		return objects;
	}

}
