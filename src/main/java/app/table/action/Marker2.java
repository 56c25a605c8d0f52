package app.table.action;

/**
 * Command handler of a method table: doAction, doSpecial and perform, as on
 * emo.ebeans.methods.MethodDispatcher.
 */
public interface Marker2 {

	/** Runs the action for the given target; null when nothing was done. */
	Object doAction(Object param, int type, int flag);

	/**
	 * The special operation of this handler; null when it handles none, as the base
	 * MethodDispatcher.doSpecial(int,int,Object).
	 */
	// choice: handlers without a special operation answer null (not handled), as MethodDispatcher does.
	default Object doSpecial(int type, int flag, Object param) {
		return null;
	}

	/** Performs the command; false when this handler does not handle it. */
	// choice: handlers without perform answer false (not handled), as the OFD handlers do.
	default boolean perform(int cmdID, int arg1, int arg2, int arg3) {
		return false;
	}
}
