/*
 * Turns document change events into layout updates on a FlowRootView. Insert, remove and change
 * events widen a pending range held in changeStart and changeLength. When forwarding is allowed,
 * one ChangeEvent covering that range is sent to the view, and stop clears the range. start
 * refreshes the whole document instead, and updateStructure passes its event straight through.
 */
package app.wp.control;

import android.view.View;

import app.table.action.EditController;
import emo.doc.model.DocumentEvent;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.wp.layout.FlowRootView;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.PasteLinkHelper;

public class DocumentListenerImpl implements EditController {

	/**
	 * -1 in both fields marks that no change is pending.
	 */
	private long changeStart = -1;
	private long changeLength = -1;

	private FlowRootView word;

	public DocumentListenerImpl(final FlowRootView view, final TextObject wmo) {
		word = view;
	}

	private void extendChangeRange(long start, long length) {
		// Merges the pending range with [start, start + length): a pending start of 10 and length
		// of 5, merged with start 20 and length 3, gives start 10 and length 13. With nothing
		// pending, Math.min yields -1 for any non-negative start, so the new range is taken as
		// given.
		long minRagionStart = Math.min(changeStart, start);
		long maxRegionLength = Math.max(changeStart + changeLength, length
				+ start);
		if (minRagionStart == -1) {
			changeStart = start;
		} else {
			changeStart = minRagionStart;
		}
		changeLength = maxRegionLength - changeStart;
	}

	private void handleChange(DocumentEvent change) {
		// The range grows before the checks below, so an event that is not forwarded is still
		// covered by the next one that is.
		extendChangeRange(change.getOffset(), change.getEndOffset());
		if (word != null
				&& !PasteLinkHelper.isSuspended()) {
			if (!isSameStartRegion(change))
				return;
			View container = word.getContainer();
			if (container instanceof STWord && ((STWord) container).isPauseEvent())
				return;

			ChangeEvent event = new ChangeEvent((WPDocument)word.getDocument(),
					changeStart,
					changeLength,
					8, 0);
			word.changedUpdate(event);
			stop();
		}
	}

	private boolean isSameStartRegion(DocumentEvent event) {
		if (word != null && word.getDocument() != null) {
			return (ControlUtil.getAreaType(word.getStartOffset(word.getDocument())) == ControlUtil.getAreaType(event.getOffset()));
		}
		return false;
	}

	@Override
	public void start() {
		if (word == null)
			return;
		WPDocument doc = (WPDocument)word.getDocument();
		// Sends a range from 0 over the whole document length but leaves any pending range
		// untouched.
		long len = doc.getLength(0);
		ChangeEvent event = new ChangeEvent(doc, 0, len,
				8, 0);
		word.changedUpdate(event);
		return;
	}

	@Override
	public void setActive(boolean flag) {
		
	}
	
	public void setWord(FlowRootView word){
		this.word = word;
	}
	
	@Override
	public void stop() {
		changeStart = -1;
		changeLength = -1;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void changedUpdate(DocumentEvent change) {
		handleChange(change);
	}

	@Override
	public void release() {
		
	}

	@Override
	public void insertUpdate(DocumentEvent change) {
		handleChange(change);
	}

	@Override
	public void removeUpdate(DocumentEvent change) {
		handleChange(change);
	}

	@Override
	public void updateStructure(DocumentEvent change) {
		if(word != null){
			// Needs only the area match; the paste-link and pause checks and the pending range are
			// all skipped.
			if (isSameStartRegion(change))
				word.changedUpdate(change);
		}		
	}
}
