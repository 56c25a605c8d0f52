/*
 * Implements the multi-line text area behind the formula bar, on top of FTextComponent.
 * Constructors set wrapping and, depending on their arguments, initial text and size. setText
 * keeps the string in a field, and the parsing methods tokenize that field against the active
 * sheet's active cell. parserAddress turns reference tokens into FormulaRef ranges holding
 * character offsets into that string, and getCurrentAddress picks the range under a caret offset,
 * which AddressConvert uses to rewrite a reference. An Enter key press submits the formula bar if
 * editing is in progress and is forwarded to the sheet's key handler.
 */
package emo.ss.beans.formulabar;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.a.a.g;

import emo.book.model.Sheet;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.format.CodedText;
import emo.ebeans.ThemeColors;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.embed.SheetView;
import emo.ss.c.keys.KeyHandler;
import emo.style.FormulaRef;
import emo.style.FormulaToken;
import emo.wp.layout.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主要用于多行显示文本。
 * 	<p>
 * 	setLineWrap() 可以调整一个行是否自动换行。<br>
 * </p>
 * 
 */
public class FTextArea extends FTextComponent{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Read and written only through its accessor pair; nothing in this class sets it.
	 */
	private boolean mIsCaretUpdatedByTouching = false;
	/**
	 * Points to this area only when a constructor receives negative start and end; clearReference
	 * drops it.
	 */
	private ViewGroup pane;
	
	/**
	 * Delegates with start and end of -1, so pane becomes this and setSize(-1, -1) runs, and then
	 * adds bit 0x800 to mode.
	 */
	public FTextArea(Context context){
		this(context, null, -1, -1, false);
		mode |= 0x800;	
	}
	
	public FTextArea(Context context, int start, int end, boolean highlight){
		this(context, null, start,  end, highlight);
	}
	
	public FTextArea(Context context, String contents, ViewGroup parent, int left, int top, int width, int height) {
		super(context, 16, 0, 0, 16384);
		// Text is applied only when a parent is given. This variant is read-only and not
		// focusable, unlike the other constructors.
		if(parent != null){
			setText(contents);
		}
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setFocusable(false);
		setSize(width, height);
		fireLayoutEvent();
	}
	
	public FTextArea(Context context, String contents, int start, int end, boolean highlight) {
		super(context, 16, 0, 128, 16384);
		if(contents != null){
			setText(contents);
		}
		// Only when both start and end are negative, as in the one-argument constructor.
		if(start < 0 && end < 0){
			this.pane = this;
			setSize(start, end);
		}
		setLineWrap(true);
		setWrapStyleWord(true);
		fireLayoutEvent();
	}
	
	
	public void added(ViewGroup pane, int x, int y, TextView added, int index, Dialog holdDialog) {
		
	}
	
	/** Marks this area as the formula editor (component type 12, see STWord.isFormulaEditor), or back to a plain area (16). */
	public void setFormulaEditor(boolean formulaEditor) {
		// choice: 12 of the two formula-editor types (12, 19); 16 is the type the constructors pass
		setComponentType(formulaEditor ? 12 : 16);
	}

	/** Whether lines wrap at the width of the area (the word's line-wrap flag). */
	public void setLineWrap(boolean wrap) {
		setFlagValue(STYLE_LINE_WRAP, wrap);
	}

	public boolean isLineWrap() {
		return isFlagValue(STYLE_LINE_WRAP);
	}

	private boolean wrapStyleWord;

	/** Whether wrapped lines break at word boundaries rather than at any character. */
	public void setWrapStyleWord(boolean word) {
		this.wrapStyleWord = word;
	}

	public boolean isWrapStyleWord() {
		return wrapStyleWord;
	}

	/** Selects the whole text, from the first offset to the end of the document. */
	public void selectAll() {
		select(getMinOffset(), getMinOffset() + getText().length());
	}

	public void clearReference(){
		if(pane != null){
			pane = null;
		}
		super.clearReference();
	}
	
	@Override
	protected int checkProperty(int property, boolean on) {
		return 1;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SheetView activeSheet = MainApp.getInstance().getActiveTable();
		// When editing, the formula bar is submitted before the sheet sees Enter. The sheet's
		// enter flag is set only for the duration of dispatchKey. The event then still goes to
		// super for every key.
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			if(MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
				MainApp.getInstance().getMainControl().getFormulaBar().
						getFormulaBarViewInteractive().submitFormulaBar(true);
			}
			activeSheet.setEnterKeyEvent(true);
			KeyHandler.dispatchKey(activeSheet, keyCode);
			activeSheet.setEnterKeyEvent(false);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}
	
	/**
	 * The string last passed to setText. parserAddress and parserName tokenize this field, not the
	 * document, so their offsets refer to this string.
	 */
	private String text;
	@Override
	public void setText(String text) {
		// Stored even when the early return below skips updating the document.
		this.text = text;
		Document2 document = getDocument();
		// Compares the document's text, up to one character before its length, with the new text.
		// Equal text is not set again unless the init-text flag is on, and the flag is cleared
		// after a real update.
		if(getWord().getText(0L, document.getLength(0L) - 1L).equals(text) && !isInitText()) {
			return;
		}
		super.setText(text, new SimpleAttributeSet(getInputAttributes(), document));
		setInitText(false);
	}

	public LayoutView getParagraphView(STWord word, long pos, boolean after) {
		// Falls back to searching the layout's child view when it is a RootView, and returns null
		// otherwise.
		LayoutView v = ViewUtil.getParagraphViewAt(word, pos, after);
		if (v != null) {
			return v;
		} else {
			v = word.getUI().getLayout().getChildView();
			if (v instanceof RootView) {
				v = ViewUtil.findParagraphView((RootView) v, pos, after);
			} else {
				v = null;
			}
		}
		return v;
	}

	public void resetFormulaBarSize() {
		STWord word = getWord();
		LayoutView parsView = getParagraphView(word, 0, false);
		// Takes its height from the paragraph view at offset 0 and keeps the word's current width.
		// It resizes and requests layout only when the height changed or the init-text flag is
		// set.
		int newHeight = (int) parsView.getHeight();
		if (parsView != null && (word.getHeight() != newHeight || isInitText())) {
			int newWidth = word.getWordWidth();
			word.setSize(newWidth, newHeight);
			requestLayout();
		}
	}
	
	// 手指滚动
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Only the vertical scroller position is applied, and x is pinned to 0. postInvalidate
		// keeps calling computeScroll until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public com.android.a.a.g getViewBackground()
	{
		// Editable and enabled areas use the highlight color, and all others use the panel color.
		if (isEnabled() && isEditable()) {
			return ThemeColors.highlightText;
		}
		
		return ThemeColors.panelColor;
	}

	@Override
	public com.android.a.a.g getSelectedTextColor()
	{
		// A color set on the superclass wins, and otherwise the color depends on whether the area
		// is editable.
		if(super.getSelectedTextColor() != null) {
			return super.getSelectedTextColor();
		}
		return isEditable() ? ThemeColors.monthSelectColor : getViewForeground();

	}

	@Override
	public com.android.a.a.g getSelectionColor()
	{
		return isEditable()	? ThemeColors.primaryDark : getViewBackground();

	}

	public boolean isCaretUpdatedByTouching() {
		return mIsCaretUpdatedByTouching;
	}

	public void setCaretUpdatedByTouching(boolean updatedByTouching) {
		this.mIsCaretUpdatedByTouching = updatedByTouching;
	}

	public boolean isInitText() {
		return isInitText;
	}

	public void setInitText(boolean isInitText) {
		this.isInitText = isInitText;
	}

	private boolean isInitText;

	/**
	 * Returns the first range with start < pos <= end, so a caret just after a reference matches
	 * and a caret just before it does not. For a range 4 to 6, pos 5 and 6 match and pos 4 does
	 * not. Returns null when parsing yields null or nothing matches.
	 */
	public FormulaRef getCurrentAddress(long pos) {
		Vector<FormulaRef> rv = parserAddress();
		if (rv == null) {
			return null;
		}
		int size = rv.size();
		for (int i = 0; i < size; i++) {
			FormulaRef fr = rv.get(i);
			long start = fr.getStart();
			long end = fr.getEnd();
			if (pos > start && pos <= end) {
				return fr;
			}
		}
		return  null;
	}
	public Vector<FormulaRef>  parserAddress() {
		SheetView actView = MainApp.getInstance().getActiveTable();
		emo.book.model.SheetView sheet = actView.getActiveSheet();
		Vector<FormulaToken> v = null;
		LinkedList<CodedText> toks = null;
		// Returns null when there is no active sheet or tokenizing gives no tokens. collectRefs
		// receives a clone of the token list.
		if (sheet != null) {
			int row = sheet.getActiveRow();
			int col = sheet.getActiveColumn();
			toks = FormulaEvaluator.tokenize(text, sheet, row, col);
			if (toks != null && toks.size() != 0) {
				Vector<FormulaToken> tks = FormulaEvaluator.collectRefs((LinkedList<CodedText>)toks.clone(), sheet, row, col);
				v = tks;
			}
		}
		if (v == null) {
			return null;
		}
		int rv,  num;
		rv = 0;
		num = 0;
		FormulaRef fr;
		FormulaToken ft;

		int size = v.size();
		Vector<FormulaRef> sv = new Vector();
		for (int i = 0; i < size; i++) {
			fr = new FormulaRef();
			ft = (FormulaToken)v.get(i);
			num = ft.getType();
			// Only tokens of type 3, 4, 17 or 18 become ranges. Other tokens are skipped without
			// moving the search offset.
			if ((num == 3 || num == 4 || num == 17 || num == 18)) {
				String singV = ft.label;
				// Each label is searched from just after the previous match, so repeated labels
				// map to successive occurrences. For text "=A1+A1", the first A1 gets 1 to 3; then
				// "+A1".indexOf("A1") is 1, so the second gets 4 to 6.
				num = text.substring(rv).indexOf(singV);
				fr.setFormula(ft);
				fr.setStart(rv+num);
				rv += num;
				rv += singV.length();
				fr.setEnd(rv);
				sv.add(fr);
			}
		}
		return sv;
	}
	public Vector<FormulaRef>  parserName() {
		Vector<FormulaRef> sv = new Vector();
		SheetView actView = MainApp.getInstance().getActiveTable();
		emo.book.model.SheetView sheet = actView.getActiveSheet();
		LinkedList<CodedText> toks = null;
		if (sheet != null) {
			try {
				int row = sheet.getActiveRow();
				int col = sheet.getActiveColumn();
				toks = FormulaEvaluator.tokenize(text, sheet, row, col);
				// Any Throwable here is swallowed, so the method then returns whatever ranges were
				// added before the failure, possibly none.
				if (toks != null && toks.size() != 0) {
					// Convert the formula token list to a string matrix.
					String[][] st = FormulaEvaluator.toStringMatrix(toks);
					if (st != null) {
						String str = "";
						FormulaRef fr;
						int rv, k, len = st.length;

						for (k = 0; k < len; k++) {
							fr = new FormulaRef();
							str = st[k][1];
							// Keeps the rows whose second column equals "110", using the first
							// column as the label.
							if (str.equals(String.valueOf(110))) {
								str = st[k][0];
								fr.setLabel(str);
								sv.add(fr);
							}
						}
						len = sv.size();
						rv = 0;
						// Offsets are assigned in a second pass with the same forward search as
						// parserAddress.
						for (k = 0; k < len; k++) {
							fr = sv.get(k);
							str = fr.getLabel();
							int num = text.substring(rv).indexOf(str);
							fr.setStart(num+rv);
							rv += num;
							rv += str.length();
							fr.setEnd(rv);
						}
					}
				}
			} catch (Throwable throwable) {
			}
		}
		return sv;
	}

	// 返回输入中每个括号的起止位置
	public ArrayList<Integer> matchSingleQuote(String input) {
		// Despite its name, it matches the characters ( and ) and adds two entries per match, its
		// start and end index. For "f(a)" the result is [1, 2, 3, 4].
		ArrayList<Integer> rv = new ArrayList<Integer>();
		Matcher m = Pattern.compile("\\(|\\)").matcher(input);
		while (m.find()) {
			rv.add(m.start());
			rv.add(m.end());
		}
		return rv;
	}
}
