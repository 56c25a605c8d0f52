package app.doors;

/**
 * Tests on the object type codes of shapes (EditableObject.getObjectType).
 */
public final class ObjectTypeUtil {

	private ObjectTypeUtil() {
	}

	/** Whether the code names a kind of object: any code above 0. */
	public static boolean isValid(int objectType) {
		// choice: 0 and below stand for "no kind set"
		return objectType > 0;
	}
}
