/*
 * Snapshot of the active slide's note state, read from the page in the constructor and again on
 * each load(). empty is true when the slide's placeholder has no type-12 object or the slide's
 * getTextStyle() is true; text is refreshed only when not empty, so it keeps its older value
 * otherwise.
 */
package emo.presentation.view;

import emo.editor.control.EditableObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import app.wp.control.TextObject;

public class NoteEvn {

	EditableObject component;
	SlidePlaceholder holder;
	public boolean empty;
	/** Whether the note editor is on screen; kept by OutlineView. */
	public boolean showing;
	String text;
	int mode;
	PresentationModel page;
	Slide textSection;

	protected NoteEvn(PresentationModel  page){
		this.page = page;
		this.load();
	}

	private void refreshText(){
		if(this.textSection == null)
			return;
		this.holder = this.textSection.getPlaceholder();
		this.component = this.holder != null ? this.holder.getObject(12) : null;
		// With no active slide refreshText returns early, leaving holder, component, empty and
		// text unchanged.
		this.empty = this.component == null || this.textSection.getTextStyle();
		if(!this.empty){
			this.text = ((TextObject) this.component.getContent()).getTextString().trim();
		}
	}

	protected void load(){
		this.mode = this.page.getCurrentIndex();
		this.textSection = this.page.getActiveSlide2();
		this.refreshText();
	}



}
