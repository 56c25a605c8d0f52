package emo.fc.i.presentation;

import com.android.a.a.g;

import app.doors.CellRangeUtils;
import emo.commonkit.media.sound.SoundPlayer;
import emo.doc.model.Paragraph;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractUofWriter;
import emo.fc.i.export.ShapeWriter;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.TitleSlide;
import emo.resource.object.insert.FieldConstantsObj;
import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import emo.style2.NamedIndexList;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Writes one presentation as the UOF 2 presentation parts, the other direction of SlideXmlLoader:
 * content.xml with the masters (母版集) and the slides (幻灯片集) with their notes, backgrounds and
 * transitions; the presentation rules (演示文稿_B66D under the rules root: page setup, last view,
 * grid, zoom, header/footer sets, page layouts, slide show settings); the colour schemes in the
 * theme part (chartDocument, saved as theme.xml by DocumentExporter). Shapes go to graphics.xml
 * through ShapeWriter. Element and attribute names are the ones SlideXmlLoader reads back.
 */
public class PresentationExporter extends AbstractUofWriter {
	/** Fill attribute table key of page backgrounds, as SlideXmlLoader passes it to parseAndLayout. */
	private static final int BACKGROUND_FILL_KEY = 268435479;

	private PresentationModel model;
	private ShapeWriter slideShapes;
	private Element presentationRules;
	private Element headerFooterSet;
	private Element layoutSet;
	private Vector<ColorScheme> schemes;
	private IdentityHashMap<Object, String> masterIds;
	private Vector<LayoutInfo> layouts;
	private int headerFooterCount;

	public PresentationExporter(int type, PresentationModel model, File file, String fileName) {
		super(type, model.getModel().getDocument(), file, fileName); // choice: the presentation's document is its main sheet's, as the PPTX twin AnimationContext passes model.getModel().getDocument()
		this.model = model;
		// The slide text lives in the presentation's text document, as UofWordWriter takes the
		// WP document's sheets and style manager.
		layoutContext = model.getDocument2();
		docAccess = layoutContext.getSysSheet();
		attrSet = layoutContext.getAuxSheet();
		styleManager = layoutContext.getAttributeStyleManager();
		initialize();
	}

	/**
	 * The identifier of the colour scheme, written into the theme part on first use. Schemes with
	 * the same first eight colours share one entry, the eight colours SlideXmlLoader reads back.
	 */
	private String schemeId(ColorScheme scheme) {
		if (scheme == null) {
			return null;
		}
		if (schemes == null) {
			schemes = new Vector<>();
		}
		int size = schemes.size();
		for (int i = 0; i < size; i++) {
			if (sameColors(schemes.elementAt(i), scheme)) {
				return ColorUtil.makeId(UofConstants.idAttributeNames[4], i);
			}
		}
		schemes.addElement(scheme);
		String id = ColorUtil.makeId(UofConstants.idAttributeNames[4], size);
		if (chartDocument == null) {
			chartDocument = DocumentHelper.createDocument();
			chartRoot = chartDocument.addElement(new QName("\u914d\u8272\u65b9\u6848\u96c6_6C11", presentationNamespace)); // choice: the scheme set root (配色方案集); SlideXmlLoader.updateStyleFlag reads only its 配色方案_6BE4 children
		}
		Element element = chartRoot.addElement(new QName("\u914d\u8272\u65b9\u6848_6BE4", presentationNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26_6B0A", id);
		// Slots 0 to 7 in the order SlideXmlLoader.updateStyleFlag reads them.
		String[] names = { "\u80cc\u666f\u8272_6B02", "\u6587\u672c\u548c\u7ebf\u6761_6B03", "\u9634\u5f71_6B04",
				"\u6807\u9898\u6587\u672c_6B05", "\u586b\u5145_6B06", "\u5f3a\u8c03_6B07",
				"\u5f3a\u8c03\u548c\u8d85\u7ea7\u94fe\u63a5_6B08", "\u5f3a\u8c03\u548c\u5c3e\u968f\u8d85\u7ea7\u94fe\u63a5_6B09" };
		for (int k = 0; k < names.length; k++) {
			g color = scheme.getColor(k);
			if (color != null) {
				element.addElement(new QName(names[k], presentationNamespace)).addText(ColorUtil.toColorString(color));
			}
		}
		return id;
	}

	private boolean sameColors(ColorScheme a, ColorScheme b) {
		for (int k = 0; k < 8; k++) {
			g ca = a.getColor(k);
			g cb = b.getColor(k);
			if (ca == null ? cb != null : cb == null || ca.d() != cb.d()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The date format name of a format index and language, the inverse of the lookup in
	 * SlideXmlLoader.loadHeaderFooter: language 1 uses the English table, any other the Chinese
	 * one, where the "aaaa" weekday pattern is written as "星期W".
	 */
	private String dateFormatName(int index, int lang) {
		String[] formats = lang == 1 ? FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT : FieldConstantsObj.CHINESE_DATE_TIME_FORMAT;
		if (index < 0 || index >= formats.length || formats[index] == null) {
			return null;
		}
		String format = formats[index];
		if (lang != 1) {
			int pos = format.indexOf("aaaa");
			if (pos >= 0) {
				format = format.substring(0, pos) + "\u661f\u671fW" + format.substring(pos + 4);
			}
		}
		return format;
	}

	/**
	 * Writes one header/footer entry (幻灯片_B641) of the header/footer set and returns its
	 * identifier.
	 */
	private String addHeaderFooter(boolean showDate, boolean showFoot, boolean autoUpdate, boolean showPageNum,
			Boolean showOnTitle, int formatIndex, int formatLang, String dateText, String footText) {
		if (headerFooterSet == null) {
			headerFooterSet = presentationRules.addElement(new QName("\u9875\u7709\u9875\u811a\u96c6_B640", revisionNamespace));
		}
		String id = ColorUtil.makeId("hf", headerFooterCount++);
		Element entry = headerFooterSet.addElement(new QName("\u5e7b\u706f\u7247_B641", revisionNamespace));
		entry.addAttribute("\u6807\u8bc6\u7b26_B646", id);
		writeHeaderFooterFlags(entry, showDate, showFoot, autoUpdate);
		entry.addAttribute("\u662f\u5426\u663e\u793a\u5e7b\u706f\u7247\u7f16\u53f7_B64A", Boolean.toString(showPageNum));
		if (showOnTitle != null) {
			entry.addAttribute("\u6807\u9898\u5e7b\u706f\u7247\u4e2d\u662f\u5426\u663e\u793a_B64B", showOnTitle.toString());
		}
		writeHeaderFooterTexts(entry, showDate, showFoot, autoUpdate, formatIndex, formatLang, dateText, footText);
		return id;
	}

	private void writeHeaderFooterFlags(Element entry, boolean showDate, boolean showFoot, boolean autoUpdate) {
		entry.addAttribute("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647", Boolean.toString(showDate));
		entry.addAttribute("\u662f\u5426\u663e\u793a\u9875\u811a_B648", Boolean.toString(showFoot));
		entry.addAttribute("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649", Boolean.toString(autoUpdate));
	}

	private void writeHeaderFooterTexts(Element entry, boolean showDate, boolean showFoot, boolean autoUpdate,
			int formatIndex, int formatLang, String dateText, String footText) {
		if (showDate) {
			if (autoUpdate) {
				String format = dateFormatName(formatIndex, formatLang);
				if (format != null) {
					entry.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642", revisionNamespace)).addText(format);
				}
			} else if (dateText != null && dateText.length() > 0) {
				entry.addElement(new QName("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643", revisionNamespace)).addText(dateText);
			}
		}
		if (showFoot && footText != null && footText.length() > 0) {
			entry.addElement(new QName("\u9875\u811a_B644", revisionNamespace)).addText(footText);
		}
	}

	/**
	 * The handout and notes header/footer entry (讲义和备注_B64C), read back onto the notes
	 * master by SlideXmlLoader.endCurrentItem.
	 */
	private void writeNotesHeaderFooter(BackgroundSettings notesMaster) {
		if (notesMaster == null) {
			return;
		}
		if (headerFooterSet == null) {
			headerFooterSet = presentationRules.addElement(new QName("\u9875\u7709\u9875\u811a\u96c6_B640", revisionNamespace));
		}
		Element entry = headerFooterSet.addElement(new QName("\u8bb2\u4e49\u548c\u5907\u6ce8_B64C", revisionNamespace));
		boolean showDate = notesMaster.isDateVisible();
		boolean showFoot = notesMaster.isFooterVisible();
		boolean showHeader = notesMaster.isHeaderVisible();
		boolean autoUpdate = notesMaster.isAutoFit();
		writeHeaderFooterFlags(entry, showDate, showFoot, autoUpdate);
		entry.addAttribute("\u662f\u5426\u663e\u793a\u9875\u7709_B64F", Boolean.toString(showHeader));
		entry.addAttribute("\u662f\u5426\u663e\u793a\u9875\u7801_B650", Boolean.toString(notesMaster.isNumberVisible()));
		String header = notesMaster.getHeaderText();
		if (showHeader && header != null && header.length() > 0) {
			entry.addElement(new QName("\u9875\u7709_B64D", revisionNamespace)).addText(header);
		}
		writeHeaderFooterTexts(entry, showDate, showFoot, autoUpdate, notesMaster.getCharSpacing(),
				notesMaster.getTextSize(), notesMaster.getDateText(), notesMaster.getFooterText());
	}

	/**
	 * The first UOF layout name that SlideXmlLoader.recordPosition reads as the layout type, or -1
	 * when none does.
	 */
	private int layoutNameIndex(int layoutType) {
		switch (layoutType) {
		case 0:
			return 0;
		case 7:
			return 1;
		case 1:
			return 2;
		case 8:
			return 3;
		case 17:
			return 5;
		case 16:
			return 6;
		case 18:
			return 18;
		default:
			return -1;
		}
	}

	/**
	 * The identifier of the page layout, written into the page layout set (页面版式集_B651) on first
	 * use with its layout type and one placeholder anchor per slot.
	 */
	private String layoutId(LayoutInfo layout) {
		if (layout == null) {
			return null;
		}
		if (layouts == null) {
			layouts = new Vector<>();
		}
		int index = layouts.indexOf(layout);
		if (index >= 0) {
			return ColorUtil.makeId("layout", index);
		}
		index = layouts.size();
		layouts.addElement(layout);
		String id = ColorUtil.makeId("layout", index);
		if (layoutSet == null) {
			layoutSet = presentationRules.addElement(new QName("\u9875\u9762\u7248\u5f0f\u96c6_B651", revisionNamespace));
		}
		Element element = layoutSet.addElement(new QName("\u9875\u9762\u7248\u5f0f_B652", revisionNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26_6B0D", id);
		int name = layoutNameIndex(layout.getLayoutType());
		if (name >= 0) {
			element.addElement(new QName("\u5e03\u5c40\u7c7b\u578b_6BE2", presentationNamespace)).addText(UofConstants.LAYOUT_TYPES[name]);
		}
		slideShapes.writeLayoutSlots(element, layout);
		return id;
	}

	/**
	 * Writes the page's background (背景_6B2C) from its fill record, as SlideXmlLoader reads it
	 * back through parseAndLayout into the page's fill index (getScrollY/setShapeType).
	 */
	private void writeBackground(Element parent, ShapeGroup2 page, app.doors.AttributeTable table) {
		int index = page.getScrollY();
		if (!CellRangeUtils.isValid(index) || index < 0) {
			return;
		}
		Element background = parent.addElement(new QName("\u80cc\u666f_6B2C", presentationNamespace));
		slideShapes.writeBackground(page, background, table, BACKGROUND_FILL_KEY, index);
		if (background.elements().size() == 0) {
			background.detach();
		}
	}

	private void writeMaster(Element masterSet, ShapeGroup2 page, String type, boolean withHeaderFooter) {
		String id = ColorUtil.makeId(UofConstants.idAttributeNames[1], masterIds.size());
		masterIds.put(page, id);
		Element master = masterSet.addElement(new QName("\u6bcd\u7248_6C0D", presentationNamespace));
		master.addAttribute("\u6807\u8bc6\u7b26_6BE8", id);
		master.addAttribute("\u7c7b\u578b_6BEA", type);
		String name = page.getName();
		if (name != null && name.length() > 0) {
			master.addAttribute("\u540d\u79f0_6BE9", name);
		}
		String scheme = schemeId(page.getColorScheme());
		if (scheme != null) {
			master.addAttribute("\u914d\u8272\u65b9\u6848\u5f15\u7528_6BEB", scheme);
		}
		// The presentation-wide header and footer go with the first slide master, the only one
		// SlideXmlLoader.loadMasterSlides reads them from.
		if (withHeaderFooter) {
			String hf = addHeaderFooter(model.isShowDate(), model.isShowFooter(), model.isAutoDate(),
					model.isShowPageNumbers(), Boolean.valueOf(model.isShowOnTitleSlide()), model.getDateFormat(),
					model.getDateLanguage(), model.getDateText(), model.getFooterText());
			master.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16", hf);
		}
		slideShapes.exportModel(page, master);
		writeBackground(master, page, attributeStore);
	}

	/**
	 * The slide masters with their title masters (a title master directly after its slide master,
	 * as SlideXmlLoader accepts it), then the handout and notes masters.
	 */
	private void writeMasters(Element root) {
		Element masterSet = root.addElement(new QName("\u6bcd\u7248\u96c6_6C0C", presentationNamespace));
		masterIds = new IdentityHashMap<>();
		boolean headerFooterWritten = false;
		int count = model.getSlideIdCount();
		for (int i = 0; i < count; i++) {
			MasterPage page = model.getSlideElement(i);
			if (page == null) {
				continue;
			}
			if (page instanceof TitleSlide) {
				writeMaster(masterSet, page, UofConstants.presentationViewTypes[1], false);
			} else {
				writeMaster(masterSet, page, UofConstants.presentationViewTypes[0], !headerFooterWritten);
				headerFooterWritten = true;
			}
		}
		SelectableShapes handout = model.loadMasterNote();
		if (handout != null) {
			writeMaster(masterSet, handout, UofConstants.presentationViewTypes[2], false);
		}
		BackgroundSettings notesMaster = model.loadMasterSlide();
		if (notesMaster != null) {
			writeMaster(masterSet, notesMaster, UofConstants.presentationViewTypes[3], false);
			writeNotesHeaderFooter(notesMaster);
		}
	}

	private void writeTransition(Element parent, Slide slide) {
		Element transition = parent.addElement(new QName("\u5207\u6362_6B1F", presentationNamespace));
		int effect = slide.getFillMode();
		if (CellRangeUtils.isValid(effect) && effect >= 0 && effect < UofConstants.transitionEffectCodes.length) {
			transition.addElement(new QName("\u6548\u679c_6B20", presentationNamespace)).addText(UofConstants.transitionEffectCodes[effect]);
		}
		int speed = slide.getRotationStep();
		if (speed >= 0 && speed < UofConstants.transitionSpeeds.length) {
			transition.addElement(new QName("\u901f\u5ea6_6B21", presentationNamespace)).addText(UofConstants.transitionSpeeds[speed]);
		}
		// Key -240: 0 none, 1 stop previous sound, 2 to 19 the built-in sounds, past them the index in the document's sound list (DocumentWriter.getSymbolWidth)
		int sound = slide.getShadowOffset();
		String[] soundNames = model.getSoundPaths();
		int custom = sound >= SoundPlayer.sources.length ? sound - SoundPlayer.sources.length : -1;
		if (sound > 0 && sound < UofConstants.soundCodes.length && UofConstants.soundCodes[sound].length() > 0) {
			Element soundElement = transition.addElement(new QName("\u58f0\u97f3_6B17", presentationNamespace));
			soundElement.addAttribute("\u9884\u5b9a\u4e49\u58f0\u97f3_C631", UofConstants.soundCodes[sound]);
			soundElement.addAttribute("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633", Boolean.toString(slide.isLoopSound()));
		} else if (custom >= 0 && soundNames != null && custom < soundNames.length && soundNames[custom] != null) {
			Element soundElement = transition.addElement(new QName("\u58f0\u97f3_6B17", presentationNamespace));
			// SlideXmlLoader.addSoundPath reads the attribute as an object data reference (loadText), as PresentationXmlExporter writes it
			soundElement.addAttribute("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632", slideShapes.registerResource(soundNames[custom]));
			soundElement.addAttribute("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633", Boolean.toString(slide.isLoopSound()));
		}
		Element mode = transition.addElement(new QName("\u65b9\u5f0f_6B23", presentationNamespace));
		mode.addElement(new QName("\u5355\u51fb\u9f20\u6807_6B24", presentationNamespace)).addText(Boolean.toString(slide.isVisibleFlag()));
		if (slide.isShadowed()) {
			// Milliseconds are written as seconds, the unit SlideXmlLoader multiplies back.
			mode.addElement(new QName("\u65f6\u95f4\u95f4\u9694_6B25", presentationNamespace)).addText(Float.toString(slide.getLineMode() / 1000.0F));
		}
	}

	private void writeNotes(Element parent, Slide slide, int index) {
		SlidePlaceholder notes = model.getNoteAt(index);
		if (notes == null || slide.isHidden2()) { // the notes-prompt flag the readers set and PTextTracker/OutlineView keep while editing
			return;
		}
		Element element = parent.addElement(new QName("\u5e7b\u706f\u7247\u5907\u6ce8_6B1D", presentationNamespace));
		if (notes instanceof NotesPage) {
			String masterRef = masterIds.get(((NotesPage) notes).getNotesMaster());
			if (masterRef != null) {
				element.addAttribute("\u5907\u6ce8\u6bcd\u7248\u5f15\u7528_6B2D", masterRef);
			}
		}
		slideShapes.exportModel(notes, element);
		writeBackground(element, notes, notes.getDocument7());
	}

	/**
	 * Whether the slide's outline is collapsed: the collapse flag of the first paragraph of the
	 * slide's section, the paragraph PModelUtil.setSlideExpand sets it on (SlideXmlLoader reads
	 * 是否折叠显示大纲_6B2B back through setSlideExpand).
	 */
	private boolean isOutlineCollapsed(int index) {
		long[] bounds = { 0, 0 };
		TextUtils2.getSectionBounds(layoutContext, index, bounds);
		Paragraph p = layoutContext.getParagraph(bounds[0]);
		return p != null && styleManager.isParaCollapse(p.getAttributes());
	}

	private void writeSlides(Element root) {
		Element slideSet = root.addElement(new QName("\u5e7b\u706f\u7247\u96c6_6C0E", presentationNamespace));
		int count = model.getSlideCount();
		for (int i = 0; i < count; i++) {
			Slide slide = model.getSlide(i);
			if (slide == null) {
				continue;
			}
			Element element = slideSet.addElement(new QName("\u5e7b\u706f\u7247_6C0F", presentationNamespace));
			element.addAttribute("\u6807\u8bc6\u7b26_6B0A", ColorUtil.makeId(UofConstants.idAttributeNames[0], i));
			String masterRef = masterIds.get(slide.getMaster());
			if (masterRef != null) {
				element.addAttribute("\u6bcd\u7248\u5f15\u7528_6B26", masterRef);
			}
			String layoutRef = layoutId(slide.getFillStyle());
			if (layoutRef != null) {
				element.addAttribute("\u9875\u9762\u7248\u5f0f\u5f15\u7528_6B27", layoutRef);
			}
			String hf = addHeaderFooter(slide.isDateVisible(), slide.isFooterVisible(), slide.isAutoFit(),
					slide.isNumberVisible(), null, slide.getCharSpacing(), slide.getTextSize(), slide.getDateText(),
					slide.getFooterText());
			element.addAttribute("\u9875\u7709\u9875\u811a\u5f15\u7528_6C15", hf);
			element.addAttribute("\u662f\u5426\u663e\u793a_6B28", Boolean.toString(!slide.isHidden()));
			element.addAttribute("\u662f\u5426\u663e\u793a\u80cc\u666f\u5bf9\u8c61_6B2A", Boolean.toString(!slide.isSkipMaster()));
			String scheme = schemeId(slide.getColorScheme());
			if (scheme != null) {
				element.addAttribute("\u914d\u8272\u65b9\u6848\u5f15\u7528_6C12", scheme);
			}
			if (isOutlineCollapsed(i)) {
				element.addAttribute("\u662f\u5426\u6298\u53e0\u663e\u793a\u5927\u7eb2_6B2B", "true");
			}
			slideShapes.exportModel(slide, element);
			writeNotes(element, slide, i);
			writeBackground(element, slide, attributeStore);
			writeTransition(element, slide);
		}
	}

	/**
	 * 页面设置集_B670: the slide size in points (the rules length unit), the numbering and the
	 * orientation, as SlideXmlLoader.loadPageSettings reads them.
	 */
	private void writePageSettings() {
		Element settings = presentationRules.addElement(new QName("\u9875\u9762\u8bbe\u7f6e\u96c6_B670", revisionNamespace))
				.addElement(new QName("\u9875\u9762\u8bbe\u7f6e_B638", revisionNamespace));
		Element paper = settings.addElement(new QName("\u7eb8\u5f20_6BDD", presentationNamespace));
		// The model keeps sizes times 1000.
		paper.addAttribute("\u957f_C604", Float.toString(model.getSlideHeight() / 1000.0F));
		paper.addAttribute("\u5bbd_C605", Float.toString(model.getSlideWidth() / 1000.0F));
		Element numbering = settings.addElement(new QName("\u9875\u7801\u683c\u5f0f_6BDF", presentationNamespace));
		numbering.addAttribute("\u8d77\u59cb\u7f16\u53f7_6BE0", Integer.toString(model.getFirstIndex()));
		String format = emo.fc.export.AbstractUofWriter.getPatternName(model.getNumberFormat());
		if (format != null) {
			numbering.addText(format);
		}
		settings.addElement(new QName("\u7eb8\u5f20\u65b9\u5411_6BE1", presentationNamespace))
				.addText(model.isLandscape() ? "landscape" : "portrait");
	}

	/**
	 * 最后视图_B639: the view type (the names SlideXmlLoader.loadViewSettings maps) and the
	 * splitter position in percent.
	 */
	private void writeViewSettings() {
		Element view = presentationRules.addElement(new QName("\u6700\u540e\u89c6\u56fe_B639", revisionNamespace));
		int type;
		switch (model.getViewMode()) {
		case 0:
			type = 0;
			break;
		case 3:
			type = 1;
			break;
		case 5:
			type = 2;
			break;
		case 7:
			type = 3;
			break;
		case 8:
			type = 4;
			break;
		case 9:
			type = 5;
			break;
		default:
			type = -1;
			break;
		}
		if (type >= 0) {
			view.addElement(new QName("\u7c7b\u578b_B63A", revisionNamespace)).addText(UofConstants.viewTypesExt[type]);
		}
		Element split = view.addElement(new QName("\u5206\u9694\u680f\u4f4d\u7f6e_B63C", revisionNamespace));
		split.addAttribute("\u5782\u76f4_B63D", Float.toString(model.getLeftPaneRatio() * 100.0F));
		split.addAttribute("\u6c34\u5e73_B63E", Float.toString(model.getTopPaneRatio() * 100.0F));
	}

	/**
	 * 绘图网格与参考线_B602 and 显示比例_B63F: the grid flags, the grid spacing (kept in
	 * centimetres, written in points) and the zoom when it is not fitted to the window.
	 */
	private void writeGridAndZoom() {
		Element grid = presentationRules.addElement(new QName("\u7ed8\u56fe\u7f51\u683c\u4e0e\u53c2\u8003\u7ebf_B602", revisionNamespace));
		grid.addAttribute("\u5bf9\u8c61\u662f\u5426\u5bf9\u9f50\u7ed8\u56fe\u7f51\u683c_C601", Boolean.toString(model.isConstrainGridEnabled()));
		grid.addAttribute("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_C602", Boolean.toString(model.isShowGrid()));
		// The reader turns points into centimetres by 0.035278.
		grid.addAttribute("\u7ed8\u56fe\u7f51\u683c\u95f4\u8ddd_C603", Float.toString(model.getSlideScale() / 0.035278F));
		if (!model.isSlideFitWindow()) {
			presentationRules.addElement(new QName("\u663e\u793a\u6bd4\u4f8b_B63F", revisionNamespace))
					.addText(Integer.toString(model.getSlideZoom()));
		}
	}

	/**
	 * 放映设置_B653: the custom shows (the model's show lists), the slide range of show type 1,
	 * the play order and the show flags, as SlideXmlLoader.loadSlideSequence reads them.
	 */
	private void writeSlideShow() {
		Element show = presentationRules.addElement(new QName("\u653e\u6620\u8bbe\u7f6e_B653", revisionNamespace));
		int showType = model.getSlideShowType();
		String order = null;
		// The custom shows as the model reads them (getTextStyleCache().getItem(getListIndex())).
		NamedIndexList[] shows = model.getTextStyleCache().getItems();
		int count = shows == null ? 0 : shows.length;
		for (int i = 0; i < count; i++) {
			NamedIndexList list = shows[i];
			if (list == null) {
				continue;
			}
			String id = ColorUtil.makeId(UofConstants.idAttributeNames[3], i);
			Element sequence = show.addElement(new QName("\u5e7b\u706f\u7247\u5e8f\u5217_B654", revisionNamespace));
			sequence.addAttribute("\u6807\u8bc6\u7b26_B655", id);
			String name = list.getName();
			if (name != null && name.length() > 0) {
				sequence.addAttribute("\u540d\u79f0_B656", name);
			}
			sequence.addAttribute("\u662f\u5426\u81ea\u5b9a\u4e49_B657", "true");
			int[] indices = list.getIndices();
			if (indices != null) {
				StringBuffer text = new StringBuffer();
				for (int k = 0; k < indices.length; k++) {
					if (k > 0) {
						text.append(' ');
					}
					text.append(indices[k]);
				}
				sequence.addText(text.toString());
			}
			if (showType == 2 && i == model.getListIndex()) {
				order = id;
			}
		}
		// Show type 1 plays a slide range: its first and last slide identifiers, 0-based from the
		// first slide number.
		if (showType == 1) {
			int first = model.getFirstSlideIndex() - model.getFirstIndex();
			int last = model.getLastSlideIndex() - model.getFirstIndex();
			int slides = model.getSlideCount();
			if (first >= 0 && last >= first && last < slides) {
				order = "range";
				Element sequence = show.addElement(new QName("\u5e7b\u706f\u7247\u5e8f\u5217_B654", revisionNamespace));
				sequence.addAttribute("\u6807\u8bc6\u7b26_B655", order);
				sequence.addAttribute("\u662f\u5426\u81ea\u5b9a\u4e49_B657", "false");
				sequence.addText(ColorUtil.makeId(UofConstants.idAttributeNames[0], first) + " "
						+ ColorUtil.makeId(UofConstants.idAttributeNames[0], last));
			}
		}
		if (order != null) {
			show.addElement(new QName("\u653e\u6620\u987a\u5e8f_B658", revisionNamespace)).addText(order);
		}
		show.addElement(new QName("\u662f\u5426\u5faa\u73af\u653e\u6620_B65A", revisionNamespace)).addText(Boolean.toString(model.isAutoFitWidth()));
		show.addElement(new QName("\u662f\u5426\u624b\u52a8\u65b9\u5f0f_B65C", revisionNamespace)).addText(Boolean.toString(model.isHidden3()));
		show.addElement(new QName("\u662f\u5426\u653e\u6620\u52a8\u753b_B65E", revisionNamespace)).addText(Boolean.toString(model.isLocked()));
		g pen = model.getFontStyle();
		if (pen != null) {
			show.addElement(new QName("\u7ed8\u56fe\u7b14\u989c\u8272_B661", revisionNamespace)).addText(ColorUtil.toColorString(pen));
		}
		show.addElement(new QName("\u662f\u5426\u4f7f\u7528\u58f0\u97f3\u65c1\u767d_B662", revisionNamespace)).addText(Boolean.toString(model.isAutoFitHeight()));
	}

	@Override
	public boolean usesExtension() {
		// The rules entry must exist before the masters and slides add header/footer entries and
		// page layouts to it.
		try {
			presentationRules = rootElement.addElement(new QName("\u6f14\u793a\u6587\u7a3f_B66D", revisionNamespace));
			writePageSettings();
			writeViewSettings();
			writeGridAndZoom();

			slideShapes = new ShapeWriter(this);
			frameHelper = slideShapes;

			Document doc = DocumentHelper.createDocument();
			Element content = doc.addElement(new QName("\u6f14\u793a\u6587\u7a3f\u6587\u6863_6C10", presentationNamespace)); // choice: the UOF 2 presentation document root (演示文稿文档), beside 文字处理文档_4225 and 电子表格文档_E826 of the twins; the reader looks only at its children
			content.add(uofNamespace);
			content.add(xsiNamespace);
			content.addAttribute(new QName("schemaLocation", xsiNamespace),
					"http://schemas.uof.org/cn/2009/presentation D:\\UOF\\uof2_schema\\\u6f14.xsd");
			writeMasters(content);
			writeSlides(content);
			writeSlideShow();

			writeNumbering();
			writeFonts();

			frameHelper.flushPending();
			Document drawingDoc = frameHelper.getDocument();
			if (drawingDoc != null) {
				saveXml(docName + File.separator + "graphics.xml", drawingDoc);
			}
			Document oleDoc = frameHelper.getResourceDocument();
			if (oleDoc != null) {
				saveXml(docName + File.separator + "objectdata.xml", oleDoc);
			}
			// The font declaration element is removed when no fonts were referenced.
			if (fontElement.elements().size() == 0) {
				fontElement.detach();
			}
			saveXml(docName + File.separator + "content.xml", doc);
			return true;
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		return false;
	}

	@Override
	public void release() {
		super.release();
		model = null;
		slideShapes = null; // the base release disposes it as frameHelper
		layoutContext = null;
		if (presentationRules != null) {
			presentationRules.clearContent();
			presentationRules = null;
		}
		headerFooterSet = null;
		layoutSet = null;
		chartDocument = null;
		if (chartRoot != null) {
			chartRoot.clearContent();
			chartRoot = null;
		}
		if (schemes != null) {
			schemes.clear();
			schemes = null;
		}
		if (masterIds != null) {
			masterIds.clear();
			masterIds = null;
		}
		if (layouts != null) {
			layouts.clear();
			layouts = null;
		}
	}
}
