package emo.pg.animatic;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.autosave.DocumentSaver;
import emo.pg.model.PresentationModel;

import java.util.Vector;

/**
 * Opens another presentation file for a slide show that jumps into it (a hyperlink to another
 * file, or an embedded presentation), and hands out the presentations that the file holds. As
 * the listener of the show it started, it closes the file when that show is cancelled.
 */
public class PresentationLoader implements AnimaticController.PlayListener {
	private DoorsDocument document;

	public PresentationLoader(String path) {
		document = path == null ? null : DocumentSaver.openDocument(path);
	}

	/** The presentations of the file, in the order of its records; null when it did not open. */
	public PresentationModel[] getPresentations() {
		if (document == null) {
			return null;
		}
		Vector<PresentationModel> list = new Vector<PresentationModel>();
		Vector<DoorsRecord> records = document.getRecords();
		for (int i = 0; i < records.size(); i++) {
			Object model = records.get(i).getObject(100, 0);
			if (model instanceof PresentationModel) {
				list.add((PresentationModel) model);
			}
		}
		return list.toArray(new PresentationModel[list.size()]);
	}

	/** Closes the file; the presentations handed out are not used after this. */
	public void close() {
		if (document != null) {
			document.dispose();
			document = null;
		}
	}

	@Override
	public void onCancel() {
		close();
	}

	/** Starting, pausing and stepping the show leave the file open. */
	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStep(int i) {
	}
}
