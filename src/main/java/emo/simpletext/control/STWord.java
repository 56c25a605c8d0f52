package emo.simpletext.control;

import android.content.Context;
import android.view.View;

import emo.doc.model.Document2;

public class STWord extends View {

	public STWord(Context context, int viewType) {
		super(context);
	}

	public STWord(Context context, Document2 doc, int viewType) {
		super(context);
	}

	public interface ScrollListener {
	}
}
