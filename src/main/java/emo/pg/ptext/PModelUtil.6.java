package emo.pg.ptext;

import emo.style.ItemList;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.commonkit.ChartAttributes;
import app.doors.Sheet;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.api.shape.FloatView;
import emo.editor.control.ViewController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.resource.object.slide.GeneralConstantsObj;
import emo.resource.slide.PlaceholderStrings;
import emo.simpletext.control.EditorManager;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;
import emo.wp.layout.ParaView;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

/**
 * PModel基本方法工具类
 */

public final class PModelUtil {

	/**
	 * 构造预览页面正文内容FrameView
	 * <P>
	 * 先构建一个ComposeElement，作为FrameView的数据。
	 * <p>
	 * 采用辅助文档技术。
	 * @param tempPlaceholderView 为非null, 表示母版中的真实占位符文本框
	 * @param masterPage 母版页
	 * @return FrameView 对象
	 */

	public final static FloatView getPreviewBody(FloatView tempPlaceholderView,MasterPage masterPage) {
		Document2 antetype = EditorManager.getEditorManager().getTextEditor(masterPage.getDocument6(), 14).getDocument();
		AttributeStyleManager styleManager = (AttributeStyleManager) antetype.getAttributeStyleManager();

		PresentationModel vc = (PresentationModel) ColorHelper.getSheetFromDocument(antetype);
		PStyle pStyle = vc.getPStyle();
		// 首先构造ComposeElement
        ComposeElement r = allocateRange(antetype, 8);
        // 先构建row、abs值等参数
        int row = r.getStartParaRow(antetype);
        long startOffset = 0;
        long endOffset = 0;
    	// 初始化第一行
        SimpleAttributeSet attr = new SimpleAttributeSet();
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+1, masterPage));
        // Each paragraph's attribute element spans one position from the paragraph start. Column 0
        // of the row holds this range and column 1 holds the text.
        endOffset = startOffset + 1;	//长度加1
		Paragraph para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        StringBuilder textBuf = new StringBuilder();
        textBuf.append(GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[1]);
        textBuf.append('\n');
        char[] texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        //换行
        startOffset += textBuf.length();			//注意：startOffset指的是真实文档位置，所以需要加上换行符的长度
        row++;
        textBuf.setLength(0);

    	// 初始化第二行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+2, masterPage));
        endOffset = startOffset + 1;	//长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[2]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        //换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

    	// 初始化第三行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+3, masterPage));
        endOffset = startOffset + 1;	//长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[3]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

    	// 初始化第四行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+4, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[4]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第五行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+5, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[5]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第六行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+6, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[6]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第七行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+7, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[7]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第八行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+8, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createElementRange(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[8]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // The filled aux sheet is bound to the range only after all eight rows are written. The
        // row count matches the 8 given to allocateRange. TEMPLATE_PREVIEW_TEXT indexes 1 to 8
        // pair with styles SLIDE1 to SLIDE8, while index 0 and SLIDE0 are used by the title.
        r.setDataByPointer(antetype, antetype.getAuxSheet());
        PModelUtil.setSFColorSchemeIndex(r, masterPage.getSchemeIndex(), antetype);

		// 构建FrameObject和FrameView
		TextObject obj = new TextObject(r, null, vc.getDocument6().getParentBook().getMainSheet(), vc.getDocument6(), 14);

		FloatView body = vc.getSpanX().getSolidObject(obj);
		body.setEditable(true);
        obj.setSolidObject(body);

        body.setLayoutIndex(masterPage.getLayoutIndex());
		float x;
		float y;
		float width;
		float height;
        if (tempPlaceholderView != null) {
        	x = tempPlaceholderView.getX();
        	y = tempPlaceholderView.getY();
        	width = tempPlaceholderView.getWidth();
        	height = tempPlaceholderView.getHeight();
		} else {
			int w = vc.getViewSize().width;
			int h = vc.getViewSize().height;
			// Fallback bounds are fractions of the view size. For a 960x540 view this gives x=48,
			// y≈126.1, width≈864.4 and height≈356.6, so the body starts below the title, which
			// ends at about 0.207 of the height.
			x = w * 0.05F;
			y = h * 0.2335958F;
			width = w * 0.9003937F;
			height = h * 0.6603675F;
		}
		body.setBounds(x, y, width, height, vc.getSpanX());

        return body;
	}

	/**
	 * 构造预览页面标题内容FrameView 对应的标题数据
	 *
	 * @param tempPlaceholderView 为非null, 表示母版中的真实占位符文本框, 为null表示可以手动绘制, 母版中也没有对应的占位符, 此时直接绘制FrameView作为标题
	 */

	public final static FloatView getPreviewTitle(FloatView tempPlaceholderView,MasterPage masterPage) {
		Document2 antetype = EditorManager.getEditorManager().getTextEditor(masterPage.getDocument6(), 14).getDocument();

		PresentationModel vc = (PresentationModel) ColorHelper.getSheetFromDocument(antetype);
		// 首先构造ComposeElement
        ComposeElement r = allocateRange(antetype, 1);
        // 先构建row、abs值等参数
        int row = r.getStartParaRow(antetype);

        setSFColorSchemeIndex(r, masterPage.getSchemeIndex(), antetype);
    	// 初始化第一行
        SimpleAttributeSet attr = new SimpleAttributeSet();
        AttributeStyleManager styleManager = (AttributeStyleManager) antetype.getAttributeStyleManager();
        PStyle pStyle = vc.getPStyle();
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+0, masterPage));
        // 设置文本内容
        Paragraph para = WpTextUtils.createElementRange(antetype, attr, 0, 1);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        para = WpTextUtils.createTextElement(antetype, null, GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[0].toCharArray());
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        r.setDataByPointer(antetype, antetype.getAuxSheet());

		// 构建FrameObject和FrameView
		TextObject obj = new TextObject(r, null, vc.getDocument6().getParentBook().getMainSheet(), vc.getDocument6(), 14);

		FloatView title = vc.getSpanX().getSolidObject(obj);
		title.setEditable(true);
        obj.setSolidObject(title);

        title.setLayoutIndex(masterPage.getOutlineIndex());
		float x;
		float y;
		float width;
		float height;
		if (tempPlaceholderView != null) {
			x = tempPlaceholderView.getX();
			y = tempPlaceholderView.getY();
			width = tempPlaceholderView.getWidth();
			height = tempPlaceholderView.getHeight();
		} else {

			int w = vc.getViewSize().width;
			int h = vc.getViewSize().height;
			x = w * 0.05F;
			// For the same 960x540 view this gives y≈21.5 and height≈90.1, ending at about 0.207
			// of the height, just above the body's top at 0.234.
			y = h * 0.039895013F;
			width = w * 0.9003937F;
			height = h * 0.16692914F;
		}
		title.setBounds(x, y, width, height, vc.getSpanX());

		return title;
	}

	public static CompoundEdit getRemoveUndo(PresentationModel sf, ShapeGroup2[] items) {

		// Stays null when no item yields a non-empty edit, so callers get null rather than an
		// empty compound.
		CompoundEdit operations = null;

		for (int i = 0; i < items.length; i++) {

			// The first null entry stops the scan. The edits collected so far, or null, are
			// returned as they are, before end() is called.
			if (items[i] == null)
				return operations;
			FloatView[] ro = items[i].getChildArray();

			int sheetIndex = items[i].getScrollX();

			Edit ls = PasteLinkUtil.removeLinkObjects(sf.getDocument6(), sheetIndex, ro);

			if (ls != null && !ls.isEmpty()) {
				if (operations == null)
					operations = new CompoundEdit();
				operations.addEdit(ls);
			}

			// Items of shape type 4 are cast to Slide. For them the hidden placeholder's links,
			// the links inside the slide's text range and the fill-style edits are collected too.
			if (items[i].getShapeType() == 4) {
				SlidePlaceholder s = ((Slide) items[i]).isHidden3();
				if (s != null) {
					ls = PasteLinkUtil.removeLinkObjects(sf.getDocument6(), s.getIndex(), s.getChildArray());
					if (ls != null && !ls.isEmpty()) {
						if (operations == null)
							operations = new CompoundEdit();
						operations.addEdit(ls);
					}
				}
				ComposeElement range = items[i].getOrCreateComposeElement();
				Document2 document = TextUtils2.getEditorFromModel(sf).getDocument();
				LinkRangeHandler handler = (LinkRangeHandler) document.getHandler(1);
				ls = handler.removeLinksInRange(range.getStartOffset(document), range.getEndOffset(document));

				if (ls != null && !ls.isEmpty()) {
					if (operations == null)
						operations = new CompoundEdit();
					operations.addEdit(ls);
				}
				ItemList fstyles = sf.getFillStyle();
				if (fstyles != null) {
					ls = SlideHelper.buildUndoForEdits(fstyles, items[i]);
					if (ls != null && !ls.isEmpty()) {
						if (operations == null)
							operations = new CompoundEdit();
						operations.addEdit(ls);
					}
				}
			}
		}

		if (operations != null)
			operations.end();
		return operations;
	}

    /**
	 * 获得所选幻灯片的索引值
	 */
	public static int getSlideIndexForDrawIcon(Document2 document, long f, LayoutView view) {

		ViewController vc = ColorHelper.getSheetFromDocument(document);
		long pos = vc.getCursorPosition();

		// Offset 0 always maps to slide 0 and leaves both the cached index and the cursor
		// untouched.
		if(f == 0) {
			return 0;
		}

		// Before the cursor, the index cached on the view is reused when it is non-negative.
		// Otherwise it is recomputed, cached on the view, and the cursor moves to the view's
		// element end. The view must be a ParaView.
		if(f < pos){

			int index = ((ParaView)view).getSlideIndex();
			if(index >= 0){
				return index;
			}
		}
		int index = TextUtils2.getSectionIndexAt(document, f, false);

		((ParaView)view).setSlideIndex(index);

		vc.setCursor(view.getElemEnd(document));

		return index;
	}

	/**
	 * 获得当前选择幻灯片的索引
	 * @return 幻灯片索引
	 */
	public static int[] getSlidesIndex(Document2 document, long f, long e) {

		if(f <= e){
			long t = f;
			f = e;
			e = t;
		}

		// After the swap f is never below e, so this fires unless the selection is empty. It turns
		// the exclusive end into the last included offset: e=10, f=20 gives f=19, while e=f=10
		// stays 10.
		if(f > e){
			f -= 1;
		}

		int index1 = TextUtils2.getSectionIndexFor(document, e);
		int index2 = TextUtils2.getSectionIndexFor(document, f);

		if(index1 != index2){
			return new int[]{index1, index2};
		}else{
			AttributeSet2 attr = document.getParagraph(e).getAttributes();

			if(((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(attr) == 0
				&& document.getParagraph(e).getEndOffset(document) <= f +1){
				return new int[]{index1, index1};
			}

			return null;
		}
	}

	/**
	 * Returns the start offset of slide pa1 and the exclusive end offset of slide pa2. Slides are
	 * counted as first-level paragraphs.
	 */
	public static long[] getSlidesOffset(Document2 document, int pa1, int pa2) {
		long[] of = new long[2];

		int index = ((PresentationModel)ColorHelper.getSheetFromDocument(document)).getSelectionStart();

		int sectionCount = document.getSectionCount(0);
		int temp = -1;

		AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();

		ComposeElement r = null;

		for(int i=0; i<sectionCount; i++){

			r = (ComposeElement) AuxSheetUtil.getAuxParagraph(document.getSysSheet(), index, i);

			int row = r.getStartRow();

			Paragraph para = AuxSheetUtil.getAuxParagraph(document.getSysSheet(), row, 0);

			boolean level = styleManager.getParaLevel(para) == 0;

			if(level){
				// temp counts first-level paragraphs, that is, slide starts. of[0] is the start of
				// the zero-based pa1-th one and stays 0 if that slide is never reached.
				if(++temp == pa1){
					of[0] = para.getStartOffset(document);
				}
			}

			// Once temp passes pa2, the current paragraph begins the slide after pa2, so its start
			// becomes the exclusive end.
			if(temp > pa2){
				of[1] = para.getStartOffset(document);
				break;
			}
		}

		// When no slide follows pa2, the end of the last section's range is used.
		if(temp <= pa2){
			of[1] = r.getEndOffset(document);
		}

		return of;
	}

	/**是否进行了编辑
	 */
	public static boolean hasEditHeadFooter(FloatView r){
		TextObject frameObject = (TextObject) r.getEditor();
		Document2 document = frameObject.getEWord().getDocument();
		ComposeElement e = frameObject.getRange();
		String s = null;
		int type = r.getShapeType();

		long startOffset = e.getStartOffset(document);
		long len = e.getEndOffset(document) - startOffset;

		switch (type) {
		case 6:
			s = PlaceholderStrings.date1;
			break;
		case 7:
			s = "<#>";
			break;
		case 8:
			s = PlaceholderStrings.footer1;
			break;
		default:
			s = PlaceholderStrings.header1;
		}

		// An untouched field holds the placeholder text plus one trailing paragraph mark, so "<#>"
		// gives length 4. Any other length means the text was edited.
		if(len != s.length() + 1){
			return true;
		}else{
			Paragraph leaf = document.getLeaf(startOffset);
			int realType = ((AttributeStyleManager)document.getAttributeStyleManager()).getPGFieldType(leaf);

			// When the length matches but the first leaf is not a field of type 1 to 4, the text
			// also counts as edited.
			if(realType < 1 || realType > 4){
				return true;
			}
		}

		return false;
	}

	/**
	 * 初始化文本框的编辑范围
	 */
	public static void initRange(Sheet host, FloatView r, MasterPage layout) {

		if (r == null || layout == null)
			return;

		EditableObject editor = r.getEditor();

		if(!(editor instanceof TextObject))
			return;

		TextObject frameObject = (TextObject)editor;

		ComposeElement range = frameObject.getRangeForFC();

		// An editor of type 14 that already has a range is treated as initialized, and nothing is
		// changed.
		if(frameObject.getEditorType() == 14 && range != null)
			return;

		ComposeElement defaultRange = frameObject.getPgDefaultRange();
		boolean update = true;
		// 预览相关初始化
		if (defaultRange != null) {

			boolean needLayout = false;
			FlowRootView v = frameObject.getViewForPG();
			frameObject.setEditingRange(defaultRange, v);
			// The default range is consumed here, so this preview branch runs at most once per
			// frame object.
			frameObject.setPgDefaultRange(null);

			frameObject.setEditorType(14);

			Document2 document = frameObject.getEWord().getDocument();

			if (v != null) {
				v.updateDocument(document);
				v.setElement(defaultRange);
				v.refreshView();
			}

			AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
			if (range != null && range.getAttributes(document) != null) {
				defaultRange.setAttrsID(range.getAttrsID(), document);

				Paragraph newPara = AuxSheetUtil.getAuxParagraph(document.getAuxSheet(), defaultRange.getStartParaRow(document), 0);
				Paragraph oldPara = AuxSheetUtil.getAuxParagraph(document.getSysSheet(),
								range.getStartParaRow(document), 0);
				// A visible old paragraph above level 0 passes its attributes to the new first
				// paragraph. Otherwise the first-level style is applied: TITLE1 for shape type 16
				// and SLIDE1 for the rest.
				if (oldPara != null && newPara != null &&
						!styleManager.isParaPGHidden(oldPara) && styleManager.getParaLevel(oldPara) > 0) {
					newPara.setAttrsID(oldPara.getAttrsID(), document);
					needLayout = true;
				}
				else if (newPara != null) {
					SimpleAttributeSet attr = new SimpleAttributeSet();
					PStyle pStyle = ((PresentationModel)ColorHelper.getSheetFromDocument(document)).getPStyle();
					String name = null;
					if(r.getShapeType() != 16)
						name = "SLIDE";
					else
						name = "TITLE";

					styleManager.setBasedStyle(attr, pStyle.getStyleIndex(name+1, layout));
					document.setParagraphAttributes(newPara.getStartOffset(document), 1, attr);
					needLayout = true;
				}
			}
			int index = ChartAttributes.getLayout(r.getOrientation(), r.getFlags(), r.getRotation());
			if (index != styleManager.getTextDirection(defaultRange)) {
				SimpleAttributeSet attr = new SimpleAttributeSet();
				styleManager.setTextDirection(attr, index);
				((WPDocument)document).setRangeAttributes(defaultRange.getStartOffset(document), 1, attr);
			} else {
				// When the text direction is unchanged, a refresh is needed only if paragraph
				// attributes were replaced above.
				update = needLayout;
			}

			// The single bar is a non-short-circuit or, so setPaperSize always runs, even when
			// update is already true. With || the paper size would not be set whenever the text
			// direction changed.
			if(PUtilities.setPaperSize(document, r) | update){
				if(v!=null) v.refreshView();
			}

			LayoutUpdater.layoutEditObject(r, ColorHelper.getSheetFromDocument(document).getViewHolder().getView(), 2);
			deReferenceView(v, 10, document.getSysSheet());

			return;
		}

		Document2 document = EditorManager.getEditorManager().getTextEditor(host, 14).getDocument();
		AttributeSet2 pNew = null;
		AttributeSet2 pOld = null;
		if(range != null){
			// Column 1 of the old range's first row supplies character attributes and column 0
			// supplies paragraph attributes.
			Paragraph para = AuxSheetUtil.getAuxParagraph(document.getSysSheet(), range.getStartParaRow(document), 1);
			if (para != null)
				pNew = para.getAttributes();

			// 使用第一行默认属性拼写SIMPLEATTRIBUTESET
			para = AuxSheetUtil.getAuxParagraph(document.getSysSheet(), range.getStartParaRow(document), 0);
			if (para != null)
				pOld = para.getAttributes();
		}

		SimpleAttributeSet attr = new SimpleAttributeSet();
		if(pOld != null){
			// attr receives a copy of the old array rather than the old paragraph's own array.
			attr.setAttributes((short[]) pOld.getAttributes(document).clone());
		}

		PStyle pStyle = ((PresentationModel)ColorHelper.getSheetFromDocument(document)).getPStyle();
		String name = null;
		// The base style is applied on top of the attributes copied from the old first row.
		if(r.getShapeType() != 16)
			name = "SLIDE";
		else
			name = "TITLE";
		((AttributeStyleManager) document.getAttributeStyleManager()).setBasedStyle(attr, pStyle.getStyleIndex(name+1, layout));

		ComposeElement e = (ComposeElement) WpTextUtils.initDocumentElements(14, document);//初始化PG编辑器内容

		((WPDocument)document).resetParagraphAttributes(e.getStartOffset(document), 1, attr);

		if(pNew != null){
			attr = new SimpleAttributeSet(pNew.getAttributes(document));

			// These two keys are dropped from the copied character attributes before they are
			// applied to the new text.
			attr.removeAttr(-277);
			attr.removeAttr(-278);

			((WPDocument)document).setCharacterAttributes(e.getStartOffset(document), 1, attr);
		}

		// 此处还原新范围的绑定属性
		if(range != null)
			e.setAttrsID(range.getAttrsID(), document);

		frameObject.setEditorType(14);

		// Without an FC range there is no view to refresh, so only the editing range is set.
		if(frameObject.getRangeForFC() == null){
			frameObject.setEditingRange(e, null);
		}else{
			FlowRootView v = frameObject.getViewForPG();
			frameObject.setEditingRange(e, v);
			document = frameObject.getEWord().getDocument();
			if (v != null) {
				v.setElement(e);
				v.updateDocument(document);
				v.refreshView();
			}

			// setPaperSize runs before the direction check, so it always happens. Its result
			// decides the refresh only when the direction is unchanged.
			boolean layoutView = PUtilities.setPaperSize(document, r);

			int index = ChartAttributes.getLayout(r.getOrientation(), r.getFlags(), r.getRotation());
			if (index != ((AttributeStyleManager)document.getAttributeStyleManager()).getTextDirection(e)) {
				SimpleAttributeSet aNew = new SimpleAttributeSet();
				((AttributeStyleManager)document.getAttributeStyleManager()).setTextDirection(aNew, index);
				((WPDocument)document).setRangeAttributes(e.getStartOffset(document), 1, aNew);
			} else {
				update = layoutView;
			}
			if (update && v != null) {
				v.refreshView();
			}
			LayoutUpdater.layoutEditObject(r, ColorHelper.getSheetFromDocument(document).getViewHolder().getView(), 2);
			deReferenceView(v, 10, document.getSysSheet());
		}

	}
}
