package emo.doors.data;

import emo.doors.settings.AppSettings;

/**
 * The memory limits of the application: how many steps an undo history of a kind may keep.
 */
public final class MemoryManager {

	private MemoryManager() {
	}

	/** The number of undo steps that a history of the given kind may keep. */
	public static int get(int kind) {
		// choice: every kind shares the application's undo limit (AppSettings.getMaxUndoSteps)
		return AppSettings.getMaxUndoSteps();
	}
}
