/*
 * Builds clipboard clips for copy and cut in a presentation editor. handleCopyCommand reads the
 * current focus view and sends the request to a slide, page, object or text builder. Each builder
 * creates a ClipItem and copies the source record's cells into the clip's own DoorsDocument record
 * through CellRangeUtils. It records a seven-int id row per copied element, both in a table handed
 * to setTableData and on the matching LayoutConfig item, then relinks shapes and attaches text
 * holders and preview image paths. Cut (option 1) locks or disables the clip and then deletes or
 * flushes the source. One lazily created instance lives in a static field that resetInstance
 * clears.
 */
package emo.pg.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

import com.android.a.a.x;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.view.ShapeView;
import emo.style2.ColorScheme;
import emo.simpletext.layout.LayoutConfig;
import emo.commonkit.ShapeUtils2;
import emo.fc.io.TempFileUtil;
import emo.commonkit.image.ImageToFile;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DefaultDoorsDocument;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.fc.para.FileUtil2;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.shape.SlideObject;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.AbstractSlideView;
import emo.presentation.view.PresentationController;
import emo.presentation.view.PresentationView;
import emo.drawing.shape.ShapeHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.table.TableHelper;
import emo.ss.model.paste.CellClipboard;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.EWord;
import app.wp.control.PasteController;
import app.wp.control.TextObject;
import app.wp.control.ViewStateImpl;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.DocumentEditHelper;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;

import java.util.ArrayList;
import java.util.Arrays;

public final class PresentationClipboard {

	/**
	 * Holds the shared instance. It is null until the first getInstance call and again after
	 * resetInstance.
	 */
	private static PresentationClipboard instance;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private PresentationClipboard() {
	}

	/**
	 * Option 1 reads slot 1; any other option reads slot 2. The result is null when the slot is
	 * empty, when its content is not a TextObject, or when the editor type is not 10. Otherwise it
	 * is the text object's range copied into document. copyShapeTree calls this twice, first with
	 * 1 and then with 2.
	 */
	private ContentHolder copyFocusedText(int option, Slide slide
			, PresentationModel mModel, DoorsDocument document) {
		EditableObject target = null;
		if (option == 1)
			target = slide.removeSlot(1);
		else
			target = slide.removeSlot(2);

		ContentHolder child = null;

		if (target != null) {
			SolidObjectEditor editor = target.getContent();
			if (!(editor instanceof TextObject))
				return null;

			TextObject textObject = (TextObject) editor;
			if (textObject.getEditorType() == 10) {
				child = copyTextObject(textObject, document);
			}

		}
		return child;
	}

	/**
	 * Clones the slide's compose element from src's main record into dst's main record and points
	 * the clone at dst's main record. It appends the clone to table 23 and stores the returned
	 * index on item under key 23. The returned holder is copied from the note pane document using
	 * the source element, not the clone. model.clearElements() must return a view with a note
	 * pane, because it is dereferenced before any copying.
	 */
	private ContentHolder copyComposedElement(DoorsRecord src, DoorsRecord dst,
             LayoutConfig.Item item, Slide slide
			, PresentationModel model, DoorsDocument document) {
		ComposeElement element = slide.getOrCreateComposeElement();
		Document2 master = model.clearElements().getNotePane().getDocument();
		ComposeElement copyElement = element.clone(src
				.getMainRecord(), element.getRangeRow(), dst.getMainRecord(),
				element.getRangeRow(), 268435456,
				true); // choice: text ranges (column 23) are cloned between the records' main records, as the first commit's Cell.clone does
		copyElement.setSheet(dst.getMainRecord());
		int index = dst.getMainRecord().addObject(23,
				copyElement); // choice: the cloned range is appended to column 23 and its address kept, as TextObject's range copy does (nSheet.addObject(23, range))
		// Keeps the table-23 position of the clone on the layout item, so the item refers to the
		// clip's copy rather than the source element.
		item.setValueAt(23, index);

		return master.copy(document, element);

	}

	/**
	 * When the slide has no object, the copy comes from the model's Document2. The slide's group
	 * index picks a section, and one unit is copied from the section's start offset. For example,
	 * a slide at group index 3 whose section spans [120, 180) copies 1 unit at 120. When the slide
	 * has an object, only TextObject content is copied; any other content gives null.
	 */
	private ContentHolder copySingleObject(Slide slide,
			PresentationModel mModel, DoorsDocument document) {
		EditableObject mObject = slide.getObject();
		ContentHolder child = null;
		if (mObject == null) {
			Document2 doc = mModel.getDocument2();
			int index = mModel.indexOfGroup(slide);
			long[] range = new long[2];
			TextUtils2.getSectionBounds(doc, index, range);
			child = doc.copy(range[0], 1, document);

		} else {
			SolidObjectEditor editor = mObject.getContent();
			child = editor instanceof TextObject ? copyTextObject((TextObject) editor, document) : null;
		}
		return child;
	}

	/**
	 * Copies the text object's selected range out of its STWord's document into the given
	 * DoorsDocument. Every text-copy path in this class goes through here, except the notes branch
	 * of createObjectClip.
	 */
	private ContentHolder copyTextObject(TextObject textObject,
			DoorsDocument mDoorsDocument) {
		STWord eWord = textObject.getEWord();
		return eWord.getDocument().copy(mDoorsDocument, textObject.getRange());
	}

	/**
	 * Returns the label only for a Slide. Any other group type gives null, and so does a null
	 * argument, because instanceof is false for null.
	 */
	private String getObjectText(ShapeGroup2 mSource) {
		String result = null;
		if (mSource instanceof Slide) {
			result = ((Slide) mSource).getLabel();
		}
		return result;
	}

	/**
	 * The next getInstance call then builds a fresh object.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Builds a page clip from the selected element ids and keeps each level-0 page next to its
	 * paired page. Nothing happens when there is no selection.
	 */
	private void copyShapeGroup(int option, PresentationModel pModel) {
		int[] range = pModel.getSelectedElementIds();
		MasterPage group, otherGroup;
		ArrayList<MasterPage> groups = new ArrayList();
		if (range == null)
			return;

		if (option == 1 && range.length == pModel.getSlideIdCount())
			return; // prevent user from cutting all groups

		// Ascending order matters because the skip test below compares each paired page's ordinal
		// with the next selected id's ordinal.
		Arrays.sort(range);

		for (int i = 0; i < range.length; i++) {
			group = pModel.getSlideElement(range[i]);
			// A level-0 page with a pair adds itself, then its pair. When the next selected
			// element has the pair's ordinal, that element is skipped so the pair is not added
			// twice. Example: sorted ids [2, 3], page 2 paired with ordinal 7, and id 3 has
			// ordinal 7; the list becomes [page 2, pair] and id 3 is passed over.
			if (group.getLevel() == 0) {
				otherGroup = group.getPairedPage();
				if (otherGroup != null) {
					int ordinal = otherGroup.getOrdinal();
					if (i < range.length - 1) {
						int nextOrdinal = pModel.getSlideElement(range[i + 1])
								.getOrdinal();
						groups.add(group);
						groups.add(otherGroup);
						if (ordinal == nextOrdinal)
							i++;
						continue;
					} else {
						groups.add(group);
						groups.add(otherGroup);
						continue;
					}
				}

			} else {
				// At any other level, the paired page (if any) goes into the list before the page
				// itself.
				otherGroup = group.getPairedPage();
				if (otherGroup != null) {
					groups.add(otherGroup);
				}
			}
			// Reached for level-0 pages without a pair and for every non-zero-level page.
			groups.add(group);
		}
		MasterPage[] pages = new MasterPage[groups.size()];

		for (int i = 0; i < pages.length; i++) {
			pages[i] = groups.get(i);
		}
		// The option doubles as fillSlideClip's preview mode: 1 renders the preview at once, 0
		// renders it on an ImageSaveThread.
		ClipItem clip = createSlideClip(option, pModel, pages);
		CellClipboard.setObjectAlignmentDefault(clip, null, 2);
		if (option == 1) {// CUT
			// The cut's flush runs only after the clip has already copied the pages.
			pModel.clearElements().getManager().flush();
		}

		clip.setExported(true);
		ClipBoard.addClip(clip);

		// After the clip is added to ClipBoard, the Android system clipboard's text is set to
		// null.
		ClipboardManager clipboardManager = (ClipboardManager) pModel.clearElements().getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(null);

	}

	/**
	 * range holds two slide indexes in either order. count is their distance plus one, so [5, 3]
	 * gives count 3 and slides 3, 4 and 5. The clip is built by createShapeClipOpt with parse true
	 * and is disabled on cut. When offsets exist, it also carries the slides' plain text under
	 * "Unicode String".
	 */
	private void copyWordRange(int option, int[] range, PresentationModel pModel, STWord editor) {
		ClipItem clip;
		long[] offsets;
		int count = Math.abs(range[1] - range[0]) + 1;
		Slide[] targets = new Slide[count];
		int startIndex = Math.min(range[0], range[1]);
		int endIndex = Math.max(range[0], range[1]);
		Document2 doc = editor.getDocument();
		for (int i = 0; i < count; i++) {
			targets[i] = pModel.getSlideByIndex(startIndex + i);
		}
		clip = createShapeClipOpt(targets, pModel, option, true);
		clip.setEnabled(option != 1);
		offsets = PModelUtil.getSlidesOffset(doc, startIndex, endIndex);
		// PModelUtil may return null; the clip then has no plain-text attribute.
		if (offsets != null)
			clip.putAttribute("Unicode String", WPDocumentTextUtil.getTextOfRanges(doc, new long[] {offsets[0], offsets[1]}).toString());
		clip.setLocked(option == 1);
		CellClipboard.setObjectAlignmentDefault(clip, null, 8);
		clip.setExported(true);
		ClipBoard.addClip(clip);
		ClipboardManager clipboardManager = (ClipboardManager)pModel
				.clearElements().getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(null);
		// The cut removes the editor's selection only when it is non-empty. The removal sits
		// inside a compound edit, and one undoable-edit update is fired after the caret moves.
		if (option == 1) {// CUT
			long start = editor.getSelectionStart();
			long end = editor.getSelectionEnd();
			if(start != end){
				editor.initActiveCompoundEdit();
				editor.remove(start, end - start, true, true, false);
				editor.startViewEvent();
				EditorControl mControl = editor.getCaret();
				if(mControl != null){
					// Puts the caret at the start offset of the first copied slide, which is where
					// the removed text began.
					mControl.setPosition(offsets[0]);
					editor.fireStatusEvent();
				}
				editor.fireUndoableEditUpdate("");
			}
		}
	}


	/**
	 * Adds one child item per child object, including children that produce nothing, so item
	 * positions match child positions. Every child first goes through saveBmpImage. Text children
	 * get their copied content. When hasGif is set, a kind-11 child with subtype 11 or 4 gets its
	 * view's copy image saved as a temp image, and the returned id is stored as the child's text.
	 */
	private void copyRunObjects(DoorsDocument doc, EditableObject runObject,
             LayoutConfig.Item item, LayoutConfig layout, boolean hasGif, ClipItem clip) {
		ContentHolder content;
		EditableObject objects[] = runObject.getChildren();

		int xCount = 0;
		item.setChildCount(objects.length);
		do {
			if (xCount >= objects.length)
				break;
			LayoutConfig.Item child = new LayoutConfig.Item();
			SolidObjectEditor data = objects[xCount].getContent();
			saveBmpImage(objects[xCount], clip);
			if (data instanceof TextObject) {
				TextObject tObject = (TextObject) data;
				content = copyTextObject(tObject, doc);
				child.setContent(content);
			} else {
				if (hasGif && objects[xCount].getKind() == 11) {
					if (objects[xCount].getSubType() == 11
							|| objects[xCount].getSubType() == 4) {
						com.android.a.a.x VwImg = ((ShapeView) data).getCopyImage();
						String pictId = ImageToFile.saveTempImage(VwImg);
						child.setText(pictId);
					}
				}
			}

			item.addChild(child);// 增加子项目
			xCount++;
		} while (true);
	}

	/**
	 * Fills item with one child per object on the page; a null page array leaves item untouched.
	 * Text objects get copied content. Group objects recurse one level through copyRunObjects with
	 * hasGif false. Any other object gets an empty child item.
	 */
	private void copyChildObjects(DoorsDocument doc, MasterPage page,
			LayoutConfig layout, LayoutConfig.Item item, PresentationModel model, ClipItem clip) {
		EditableObject objects[] = page.getPage();
		ContentHolder content;
		if (objects == null) {
			return;
		}

		item.setChildCount(objects.length);
		for (int i = 0; i < objects.length; i++) {
			LayoutConfig.Item child = new LayoutConfig.Item();
			SolidObjectEditor object = objects[i].getContent();
			if (object instanceof TextObject) {
				TextObject tObject = (TextObject) object;
				content = copyTextObject(tObject, doc);
				child.setContent(content);
			} else {
				if (objects[i].isGroup()) {
					copyRunObjects(doc, objects[i], child, layout, false, clip);
				}
			}

			item.addChild(child);// 增加子项目
		}

	}

	/**
	 * For each child box of the placeholder, reads the object at the box's index in src table 49.
	 * Text content is copied into dst's owner document unless the object's subtype is 12, and
	 * group objects go through copyRunObjects. A missing or non-editable value still adds an empty
	 * item. A null box array gives a child count of 0.
	 */
	private void copyTableCells(DoorsRecord src, DoorsRecord dst,
			SlidePlaceholder placeholder, LayoutConfig layout,
			LayoutConfig.Item item, PresentationModel model, ClipItem clip) {
		LayoutBox[] cBoxes = placeholder.getChildBoxes();
		EditableObject mObject;
		int rowCount = cBoxes != null ? cBoxes.length : 0;

		item.setChildCount(rowCount);

		for (int i = 0; i < rowCount; i++) {
			ContentHolder child = null;
			LayoutBox box = cBoxes[i];
			LayoutConfig.Item cellItem = new LayoutConfig.Item();
			Object value = src
					.getObject(49, box
							.getObjectIndex()); // choice: the slot holds the child's table-49 index (ShapeGroup2.appendChild)

			if (value instanceof EditableObject) {
				mObject = (EditableObject) value;
				cellItem.setSubType(mObject.getSubType());
				if (mObject.isGroup()) {
					copyRunObjects(dst.getOwner(), mObject, cellItem,
							layout, false, clip);
				} else {
					SolidObjectEditor tObj = mObject.getContent();
					if (tObj instanceof TextObject) {
						TextObject iText = (TextObject) tObj;
						if (mObject.getSubType() != 12) {
							child = copyTextObject(iText, dst.getOwner());
							cellItem.setContent(child);
						}
					}
				}
			}

			item.addChild(cellItem);// 增加子项目
		}
	}

	/**
	 * Writes seven per-object index values into the object's AttributeTable through trimValue.
	 * createObjectClip calls this on each object after it has been moved into the clip record.
	 */
	private void applyShapeAttributes(EditableObject object) {
		AttributeTable attributes = object.getAttributes();
		attributes.trimValue(268435479, object
				.getLevelValue(), true); // choice: the fill row, as ShapeObject sets 268435479 from getLevelValue
		attributes.trimValue(268435483, object
				.getDepthValue(), true); // choice: the line row (268435483)
		attributes.trimValue(268435479, object
				.getAuxType(), true); // choice: the line-fill row, second 268435479 row

		attributes.trimValue(268435481, object
				.getBottomIndex(), true); // choice: the shadow row (268435481)

		attributes.trimValue(268435480,
				object.getTopIndex(), true); // the 3-D row (268435480), as ShapeObject sets it from getTopIndex


		attributes.trimValue(268435471,
				object.getSharedAttrIndex(), true);

		attributes.trimValue(268435474,
				object.getCheckedState(), true); // the text box row (268435474), as ShapeObject sets it from getCheckedState

	}

	/**
	 * Only objects of kind 14, 3 or 9 are rendered, and only when a clip is given. The object is
	 * rendered alone to a .bmp named from the clip's temp path plus "_" and the object index. For
	 * example, temp path P and index 4 give "P_4.bmp", while a negative index gives "P.bmp". The
	 * path goes under "BMP Image".
	 */
	private void saveBmpImage(EditableObject object, ClipItem clip) {
		com.android.a.a.x renderedImage;
		int subType = object.getKind();
		if ((subType == 14
				|| subType == 3
				|| subType == 9)
				&& clip != null) {
			EditableObject[] objects = new EditableObject[] { object };
			renderedImage = ShapeUtils2.renderShapesToImage(objects, true);
			if (renderedImage != null) {
				int objIndex = object.getIndex();
				String bmpFileName = clip.getTempPath();
				if (objIndex >= 0)
					bmpFileName += "_" + Integer.toString(objIndex);
				bmpFileName += ".bmp";
				ImageToFile.imageToFile(renderedImage, bmpFileName);
				clip.putAttribute("BMP Image", bmpFileName);
			}
		}

	}

	/**
	 * Copies the slide's placeholder, if it has one, from table 105 of its own record into dst's
	 * next free table-105 slot. It then fills a new item from the placeholder's child boxes and
	 * relinks the source and copied shapes. The new item's id row is {0, placeholder type, source
	 * sheet index, 105, slot, -1, -1}, and it is attached to childItem as a group item.
	 */
	private void copyGroupItem(Slide slide, LayoutConfig layout,
			LayoutConfig.Item childItem, DoorsRecord dst, ClipItem clip) {
		SlidePlaceholder placeholder = slide.getPlaceholder();
		if (placeholder != null) {
			DoorsRecord srcRec = placeholder.getDocument6();
			LayoutConfig.Item itemtoAdd = new LayoutConfig.Item();
			int mIds[] = new int[7];
			mIds[0] = 0;
			mIds[1] = placeholder.getDoorsObjectType();
			mIds[2] = srcRec.getSheetIndex();
			int id = placeholder.getOpenIndex();
			int elementMember = 105;
			// usedLength is read before writeCell so the stored slot is the one writeCell fills.
			// If three slots are used, the copy goes to slot 3 and setOpenIndex(3) follows.
			int index = dst
					.usedLength(105);
			SlidePlaceholder newPlacplaceholder = (SlidePlaceholder) CellRangeUtils
					.writeCell(srcRec, elementMember, id,
							dst,
							105, index,
							268435456);
			newPlacplaceholder.setOpenIndex(index);
			copyTableCells(srcRec.getMainRecord(), dst.getMainRecord(), // choice: the records whose tables hold the shared objects, as the first commit's StyledCell/Cell copies pass src/dest.getMainRecord()
					placeholder, layout, itemtoAdd, slide.getModel2(), clip);
			EditableObject[] source = placeholder.getPage();
			EditableObject[] copy = newPlacplaceholder.getPage();
			ShapeHelper.linkShapes(source, copy);
			srcRec.getOwner().getLinkQuery().relinkShapes(clip, srcRec,
					source, copy); // choice: the copy-side link step of the twin WPShapeMediator copy (copyLayout, getLinkQuery().relinkShapes(clip, source record, ...), linkObjectChains): it copies the source objects' key-79 links into the clip record
			mIds[3] = elementMember;
			mIds[4] = index;
			mIds[5] = -1;
			mIds[6] = -1;

			itemtoAdd.setIds(mIds);
			childItem.addGroupItem(itemtoAdd);
		}

	}

	/**
	 * Copies each master page from table 101 of the model's record into targetRecord's next free
	 * slot and reads the copy back. The copy gets its open index and document set. Child text goes
	 * into a new layout item, shapes are linked and relinked, and the page's animations are copied
	 * onto the copy. Each page produces the id row {0, type, model sheet index, 101, slot, -1,
	 * -1}, stored both in the table and on the item.
	 */
	private void fillSlideClip(ClipItem clip, DoorsRecord targetRecord,
			LayoutConfig layout, MasterPage[] groups, PresentationModel model, int mode) {
		int[][][] table;
		int counter = groups.length;

		DoorsRecord srcRec = model.getModel();
		int mDocID = srcRec.getSheetIndex();
		// Installs a PresentationView when the model has none; copyShapeGroup later dereferences
		// model.clearElements() for the flush and the system clipboard.
		if(model.clearElements() == null){
			model.setPageView(new PresentationView(model));
		}
		// One plane with one seven-int row per page, in the same order as groups.
		table = new int[1][groups.length][7];
		layout.setCount(counter);
		MasterPage targetMasterPage = null;
		for (int i = 0; i < counter; i++) {
			MasterPage group = groups[i];
			LayoutConfig.Item aItem = new LayoutConfig.Item();
			int[] mIds = new int[7];
			aItem.setOrdinal(group.getOrdinal());
			int objectID = 101;
			int freeSlot = targetRecord.usedLength(objectID);
			int srcID = group.getOpenIndex();
			CellRangeUtils.writeCell(srcRec, objectID,
					srcID, targetRecord, objectID, freeSlot,
					268435456);
			MasterPage targetGroup = (MasterPage) targetRecord.getRaw(
					objectID, freeSlot);
			targetGroup.setOpenIndex(freeSlot);
			targetGroup.setDocument(targetRecord);

			copyChildObjects(clip.getDocument(), group, layout, aItem, model, clip);
			// The preview uses the first source page, not its copy in the clip record.
			if(i == 0){
				targetMasterPage = group;
			}

			EditableObject[] source = group.getPage();
			EditableObject[] copy = targetGroup.getPage();
			ShapeHelper.linkShapes(source, copy);
			srcRec.getOwner().getLinkQuery().relinkShapes(clip,
					srcRec, source, copy); // choice: the copy-side link step of the twin WPShapeMediator copy (copyLayout, getLinkQuery().relinkShapes(clip, source record, ...), linkObjectChains): it copies the source objects' key-79 links into the clip record

			table[0][i][0] = 0;
			mIds[0] = 0;

			table[0][i][1] = group.getDoorsObjectType();
			mIds[1] = group.getDoorsObjectType();

			table[0][i][2] = mDocID;
			mIds[2] = mDocID;

			table[0][i][3] = objectID;
			mIds[3] = objectID;

			table[0][i][4] = freeSlot;
			mIds[4] = freeSlot;

			table[0][i][5] = -1;
			mIds[5] = -1;

			table[0][i][6] = -1;
			mIds[6] = -1;

			aItem.setIds(mIds);

			layout.addItem(aItem);

			model.getSpanX().copyAnimations(group, targetGroup); // choice: "pair" read as copying the source page's effects onto its copy
		}

		clip.setTableData(table);

		// preview image of the first page
		if(mode == 1){
			ShapeView sView = ColorHelper.getSlideObject();
			sView.setTempSlide(targetMasterPage);
			com.android.a.a.x decoratedImage = sView.getCopyImage();
			String imageStr = ImageToFile.saveTempImage(decoratedImage);
			clip.putAttribute("Image", imageStr);
			String bmpFileName = TempFileUtil.getTempDir()
					+ System.currentTimeMillis() + ".bmp";
			ImageToFile.imageToFile(decoratedImage, bmpFileName);
			clip.putAttribute("BMP Image", bmpFileName);
		} else if(mode == 0){
			new ImageSaveThread(targetMasterPage, clip).start();
		}
	}

	/**
	 * Renders the preview of one page off the calling thread, using the shared slide object.
	 * Because the thread is started just before the builder returns, the "Image" and "BMP Image"
	 * attributes can arrive after the caller has already added the clip to ClipBoard.
	 */
	private class ImageSaveThread extends Thread{
		
		private ShapeGroup2 shape;
		
		private ClipItem clip;
		
		public ImageSaveThread(ShapeGroup2 shape, ClipItem clip){
			this.shape = shape;
			this.clip = clip;
		}
		
		@Override
		public void run() {
			// Nothing is rendered when the clip is already empty by the time the thread runs.
			if(!clip.isEmpty()){
				SlideObject tempView = SlideHelper.getSharedSlideObject();
				tempView.setTempSlide(shape);
				com.android.a.a.x mImage = tempView.getCopyImage();
				String imagePath = ImageToFile.saveTempImage(mImage);
				clip.putAttribute("Image", imagePath);
				String bmpFileName = FileUtil2.getTempDir() + System.currentTimeMillis() + ".bmp";
				ImageToFile.imageToFile(mImage, bmpFileName);
				clip.putAttribute("BMP Image", bmpFileName);
			}
			// Drops both references, so the finished thread keeps neither the clip nor the page.
			clip = null;
			shape = null;
		}
		
	}

	/**
	 * Lazily creates the single instance on first use.
	 */
	public static PresentationClipboard getInstance() {
		if (instance == null)
			instance = new PresentationClipboard();
		return instance;
	}

	/**
	 * Copies the selected slides, in ascending index order, through createShapeClip with parse
	 * false. A one-slide clip is enabled only when the option is not a cut. The clip is locked on
	 * cut and added to ClipBoard, and only after that does a cut call flush(1) on the view's
	 * manager.
	 */
	private void copyObjectsToClip(int option, PresentationModel pModel) {
		ClipItem clip;
		int[] range = pModel.getSelectionIndexesArray();

		if (range != null && range.length >= 1) {
			int groupNum = range.length;
			if(groupNum == 0)
				return;
			Arrays.sort(range);
			Slide[] targets = new Slide[groupNum];

			for (int i = 0; i < groupNum; i++) {
				targets[i] = pModel.getSlideByIndex(range[i]);

			}

			clip = createShapeClip(targets, pModel, option);

			if (groupNum == 1)
				clip.setEnabled(!(option == 1));

			CellClipboard.setObjectAlignmentDefault(clip, null, 2);
			clip.setLocked(option == 1);
			clip.setExported(true);
			ClipBoard.addClip(clip);

			if (option == 1) {
				pModel.clearElements().getManager().flush(1);
			}
		}
	}

	/**
	 * Pastes the current clip into a fresh DefaultDoorsDocument through a temporary EWord. When
	 * nothing ends up selected, it selects from 0 to the caret, which covers the pasted content;
	 * for example, a caret at 42 gives select(0, 42). It then captures that editor and copies the
	 * captured HTML text onto the original clip. Any exception is swallowed, leaving the clip
	 * without HTML.
	 */
	private void pasteHtmlFromClip() {
		try {
			// paste the clip into a temporary document to capture it as HTML
			ClipItem clip = ClipBoard.getClip();
			DoorsDocument doc = new DefaultDoorsDocument();
			WPDocument wpDocument = new WPDocument(doc.getSheetAt(1));
			EWord word = new EWord(wpDocument, 0);
			word.setRestorSaveDotFlag(false);
			
			word.setViewState(new ViewStateImpl(word, 0)); // choice: as TextObject installs an EWord's view state; type 0 installs the edit mode whose action manager pastes below
			PasteController.instance.setActive(true);
            word.getActionManager().editPaste(word, clip, word.getSelectionArray2());
			if(word.getMediator().getSelectedObjects() == null){
				word.select(0,word.getCaret().getStartPos());
			}
			PasteController.instance.setActive(true);
			ClipItem cell = PasteController.instance.capture(word);
			if (cell.hasAttribute("text/html; class=java.io.Reader; charset=Unicode")) {
				clip.putAttribute("text/html; class=java.io.Reader; charset=Unicode",
						cell.getText("text/html; class=java.io.Reader; charset=Unicode"));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates a disabled kind-4 clip whose title and source id come from the current group. The
	 * clip is locked on cut, takes the source owner's flags as options, and takes the source sheet
	 * index as revision. Its record with that same sheet index is prepared from the source owner.
	 * fillSlideClip then fills it with the option as preview mode. The clip is returned without
	 * being added to ClipBoard.
	 */
	public ClipItem createSlideClip(int option, PresentationModel targetModel, MasterPage[] pages) {
		ClipItem clip = ClipBoard.createClipItem();
		DoorsRecord srcRec = targetModel.getModel();
		LayoutConfig layout;
		clip.setEnabled(false);

		layout = new LayoutConfig();
		
		layout.setKind(4);
		ShapeGroup2 group = targetModel.getCurrentGroup();
		
		if (group != null) {
			layout.setTitle(getObjectText(group));
			layout.setSourceId(group.getOrdinal());
		}
		clip.setLayoutConfig(layout);
		clip.setMode(2);
		clip.setContentType(2);
		boolean isCut = (option == 1);
		clip.setLocked(isCut);
		DoorsDocument document = clip.getDocument();
		int nDocId = srcRec.getSheetIndex();
		clip.setOptions(srcRec.getOwner().getFlags());
		clip.setRevision(nDocId);
		DoorsRecord record = document.getRecord(nDocId);
		DocumentEditHelper.prepareCopy(srcRec.getOwner(), record.getOwner());
		fillSlideClip(clip, record, layout, pages, targetModel, option);
		return clip;
	}

	/**
	 * Builds a kind-2 clip from selected objects. Each object's cell is moved from table 49 of the
	 * model record into the clip record, read back, given its element index and attributes, and
	 * listed in targetObjects. Its id row is {1, type, sheet index, 49, new index, -1, -1}. Text
	 * holders are gathered from text objects and from group children. The method returns null when
	 * objects or the model record is null.
	 */
	public ClipItem createObjectClip(EditorController controller, EditableObject[] objects,
			int option, PresentationModel model) {
		EditableObject[] targetObjects;

		if (objects == null)
			return null;
		int focusView = model.clearElements().getCurrentFocusView();
		ClipItem clip = ClipBoard.createClipItem();
		
		int mCount = objects.length;
		targetObjects = new EditableObject[mCount];
		LayoutConfig layout = new LayoutConfig(mCount);
		
		layout.setKind(2);
		ShapeGroup2 group = model.getCurrentGroup();
		layout.setTitle(getObjectText(group));
		layout.setSourceId(group.getOrdinal());
		
		String picePath = null;
		boolean hasGif = false;
		ArrayList<ContentHolder> items = new ArrayList<ContentHolder>();
		clip.setLayoutConfig(layout);
		clip.setMode(2);
		clip.setContentType(2);
		DoorsDocument appDocument = clip.getDocument();

		DoorsRecord oldRec = model.getModel();

		if (oldRec == null)
			return null;
		int oldId = oldRec.getSheetIndex();
		clip.setRevision(model.getModel().getSheetIndex());
		clip.setOptions(oldRec.getOwner().getFlags());

		DoorsRecord aDoorsRecord = appDocument.getRecord(oldId);
		DocumentEditHelper.prepareCopy(model.getModel().getOwner(), appDocument);

		int[][][] vTable = new int[1][objects.length][7];
		int oldScheme = -1, newId;
		ContentHolder content;
		int i;
		for (i = 0; i < mCount; i++) {
			EditableObject object = (EditableObject) objects[i];
			LayoutConfig.Item item = new LayoutConfig.Item();

			int subType = object.getSubType();
			int index = object.getRefIndex();
			SolidObjectEditor editor = object.getContent();
			saveBmpImage(object, clip);
			// A picture shown in a matching pane is copied as its view image: subtype 11 under
			// focus view 9, or subtype 4 under focus view 8. The temp image id goes into the
			// item's text and a .bmp path into picePath, and hasGif switches the clip to kind 5
			// further down.
			if(object.getKind() == 11){
				if ((subType == 11 && focusView == 9)
						|| (subType == 4 && focusView == 8)) {
					ShapeView aView = (ShapeView)editor;
					com.android.a.a.x decoratedImage = aView.getCopyImage();
					String imagePath = ImageToFile.saveTempImage(decoratedImage);
					picePath = TempFileUtil.getTempDir()
							+ System.currentTimeMillis() + ".bmp";
					ImageToFile.imageToFile(decoratedImage, picePath);
					item.setText(imagePath);
					hasGif = true;
				}
			}

			if (editor instanceof TextObject) {
				TextObject mObject = (TextObject) editor;
				// move the stored data from one document to another.
				newId = CellRangeUtils.moveCellRef(oldRec,
						49, index,
						aDoorsRecord,
						49, -1,
						268435456);

				// For the notes subtype 12, the active placeholder's slide supplies a text style
				// that is put on the item. The same range is copied in both branches either way.
				if (subType == 12) {
					Slide outlineSlide = model
							.getActivePlaceholder().getSlide(); // choice: the Slide the notes placeholder (kind 12) belongs to, SlidePlaceholder.getSlide being its member that gives a Slide
					boolean bool = outlineSlide.getTextStyle();
					if (bool) {
						item.setTextStyle(outlineSlide.getTextStyle());
						content = mObject.getEWord().getDocument().copy(
								appDocument, mObject.getRange());
					} else
						content = copyTextObject(mObject, appDocument);
				} else
					content = copyTextObject(mObject, appDocument);
				if (content != null)
					items.add(content);
			} else {
				// Non-text objects are moved the same way. A group object adds its children's
				// copied holders to items, but the object's own content stays null.
				newId = CellRangeUtils.moveCellRef(oldRec,
						49, index,
						aDoorsRecord,
						49, -1,
						268435456);
				if (object.isGroup()) {
					copyRunObjects(appDocument, object, item, layout, true,
							clip);
					LayoutConfig.Item[] citems = item.getChildren();
					for (int j = 0; j < citems.length; j++) {
						ContentHolder nHolder = citems[j].getContentHolder();
						if (nHolder != null)
							items.add(nHolder);
					}
				}
				content = null;
			}
			int[] mIds = new int[7];

			EditableObject aObject = (EditableObject) aDoorsRecord.getRaw(
					49, newId);
			aObject.setElementIndex(newId);

			applyShapeAttributes(aObject);

			vTable[0][i][0] = 1;
			mIds[0] = 1;

			vTable[0][i][1] = object.getDoorsObjectType();
			mIds[1] = object.getDoorsObjectType();

			vTable[0][i][2] = oldId;
			mIds[2] = oldId;

			vTable[0][i][3] = 49;
			mIds[3] = 49;

			vTable[0][i][4] = newId;
			mIds[4] = newId;

			vTable[0][i][5] = -1;
			mIds[5] = -1;

			vTable[0][i][6] = -1;
			mIds[6] = -1;

			item.setSubType(object.getSubType());
			targetObjects[i] = aObject;
			item.setContent(content);
			item.setIds(mIds);

			layout.addItem(item);
		}

		// Focus views 0, 1, 2 and 5 let the controller remap ids between the source and copied
		// objects. In these views the controller must be a PresentationController.
		if(focusView == 2
				|| focusView == 1
				|| focusView == 0
				|| focusView == 5){
			((PresentationController) controller).remapObjectIds(layout, group, objects, targetObjects, aDoorsRecord);
		}
		
		// When the current group has a ColorScheme, a clone goes into the clip record's table 36.
		// Its index and the sheet index are set as the layout pair, and the index is later set as
		// the span of each SheetNode holder. Without a scheme, oldScheme stays -1 and no span is
		// set.
		ColorScheme scheme = group.getHeight2();
		if (scheme != null) {
			oldScheme = aDoorsRecord.addValue(36, (ColorScheme) CellRangeUtils
					.cloneValue(scheme, oldRec,
							36, aDoorsRecord,
							36, 268435456));

			layout.setPair(oldScheme, aDoorsRecord.getSheetIndex());

		}

		CellClipboard.setObjectAlignmentDefault(clip, targetObjects, 4);

		ShapeHelper.linkShapes(objects, targetObjects);
		oldRec.getOwner().getLinkQuery().relinkShapes(clip,
				oldRec, objects, targetObjects); // choice: the copy-side link step of the twin WPShapeMediator copy (copyLayout, getLinkQuery().relinkShapes(clip, source record, ...), linkObjectChains): it copies the source objects' key-79 links into the clip record

		TableHelper.linkObjectChains(objects, targetObjects);
		clip.setTableData(vTable);
		clip.setLocked(option == 1);

		// handling image
		if (mCount == 1) {
			int kind = objects[0].getKind();
			if (kind == 14
					|| kind == 3
					|| kind == 13
					|| kind == 0
					|| kind == 1) {
				com.android.a.a.x renderedImage = ShapeUtils2.renderShapesToImage(objects, true);
				String imagePath = ImageToFile.saveTempImage(renderedImage);
				clip.putAttribute("Image", imagePath);
				String bmpFileName = TempFileUtil.getTempDir()
						+ System.currentTimeMillis() + ".bmp";
				ImageToFile.imageToFile(renderedImage, bmpFileName);
				clip.putAttribute("BMP Image", bmpFileName);
			}
			if(kind == 11){
				if ((objects[0].getSubType() == 11 && focusView == 9)
						|| (objects[0].getSubType() == 4 && focusView == 8)) {
					LayoutConfig.Item aItem = layout.getItemAt(0);
					String fName = aItem.getText();
					if (fName != null) {
						clip.putAttribute("Image", fName);
						if (picePath != null)
							clip.putAttribute("BMP Image", picePath);
					}
				}else{
					com.android.a.a.x renderedImage = ShapeUtils2.renderShapesToImage(objects, true);
					String imagePath = ImageToFile.saveTempImage(renderedImage);
					clip.putAttribute("Image", imagePath);
					String bmpFileName = TempFileUtil.getTempDir()
							+ System.currentTimeMillis() + ".bmp";
					ImageToFile.imageToFile(renderedImage, bmpFileName);
					clip.putAttribute("BMP Image", bmpFileName);
				}
			}
		}

		if (hasGif) {
			layout.setKind(5);
			CellClipboard.setObjectAlignmentDefault(clip, null,
					3);
		}

		if (items.size() > 0) {
			ContentHolder[] holders = (ContentHolder[]) items
					.toArray(new ContentHolder[0]);
			clip.setItems(holders);
			if (oldScheme != -1)
			{
				for (i = 0; i < holders.length; i++) {

					if (holders[i] instanceof SheetNode) {
						((SheetNode) holders[i]).setSpan(oldScheme, oldId);
					}
				}

			}
		}
		// A clip holding one object that reports an empty run is disabled.
		if (objects.length == 1) {
			if(objects[0].isEmptyRun()){
				clip.setEnabled(false);
			}
		}

        clip.setExported(true);
        clip.setExported(true);

        ClipBoard.addClip(clip);

		// The cut deletes the selected objects only after the clip has been added, and reports the
		// deletion as an undoable edit.
		if (option == 1) {
			Edit clipEdit = controller.deleteSelectObjects(true);
			model.getSpanX().fireUndoableEditUpdate(clipEdit, "");
		}
		return clip;
	}

	/**
	 * Wraps a PasteController clip (clip2) of the editor's range in a kind-1 layout clip. A cut
	 * gives clip2 from cut, parse gives it from captureRange, and otherwise it comes from capture.
	 * A null clip2 returns null. When clip2 has content type 5, it is returned itself and added to
	 * ClipBoard unless parse is set. Otherwise the outer clip copies clip2's enabled flag, view
	 * info and compression, holds clip2 in its item, and carries the trimmed plain text.
	 */
	public ClipItem createWordClip(STWord wordEditor, long start, long end,
			int option, PresentationModel mPModel, PresentationController control
			, int focusView, boolean parse) {

		ClipItem clip = ClipBoard.createClipItem();
		clip.setMode(2);
		clip.setContentType(2);
		LayoutConfig layout = new LayoutConfig(1);
		ClipItem clip2 = null;
		layout.setKind(1);
		ShapeGroup2 group = mPModel.getCurrentGroup();
		layout.setTitle(getObjectText(group));
		layout.setSourceId(group.getOrdinal());
		clip.setLayoutConfig(layout);
		LayoutConfig.Item item = new LayoutConfig.Item();
		Document2 doc = wordEditor.getDocument();
		DoorsRecord otherRec = doc.getAuxSheet();
		int nDocId = otherRec.getSheetIndex();
		DoorsRecord record;
		clip.setOptions(mPModel.getModel().getOwner()
				.getFlags());

		clip.setRevision(mPModel.getModel().getSheetIndex());
		wordEditor.getActionManager().actionBegin(wordEditor, 0);
		wordEditor.stopViewEvent();

		long[] ranges = new long[] { start, end };
		// The plain text is read before the cut, which would otherwise remove it from the
		// document.
		String userString = WPDocumentTextUtil.getTextOfRanges(doc, ranges).toString();

		if (option == 1) {
			wordEditor.initActiveCompoundEdit();
			clip2 = PasteController.instance.cut(wordEditor);
			if (clip2 == null)
				return null;
			wordEditor.fireUndoableEditUpdate("");
		}else if(parse){
			clip2 = PasteController.instance.captureRange(wordEditor, new long[]{start, end});
			if(clip2 == null)
				return null;
		}else{
			clip2 = PasteController.instance.capture(wordEditor);
			if (clip2 == null)
				return null;
		}
		
		DoorsDocument document = clip2.getDocument();
		// record sits in clip2's document at the editor document's aux sheet index, so the scheme
		// cloned below lands in clip2's document.
		record = document.getRecord(nDocId);
		wordEditor.getActionManager().actionEnd(wordEditor, 15);
		TableHelper.refreshSelectionState(wordEditor);
		DocumentEditHelper.prepareCopy(mPModel.getModel().getOwner(), document);
		if (clip2.getContentType() == 5) {
			clip2.setExported(true);
			if(!parse)
				ClipBoard.addClip(clip2);
			ClipboardManager clipboardManager = (ClipboardManager)wordEditor.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(null);
			return clip2;
		}
		
		clip.setEnabled(clip2.getEnabled());
		clip.setViewInfo(clip2.getViewInfo()); // choice: the setViewInfo/getViewInfo pair; clip keeps the mode 2 set at its creation above

		item.setClipItem(clip2);
		
		clip.setCompressed(clip2.getCompressed());
		
		clip.putAttribute("Unicode String", clip.stripTrailingNewline
				(userString));
		layout.addItem(item);
		
		// Outside focus view 1, the scheme normally comes from the current group. In model mode 3
		// it comes from the active placeholder instead, or from the master slide settings when
		// there is no placeholder, or else from createScheme(0).
		if (focusView != 1) {
			ColorScheme scheme = group.getHeight2();
			if (mPModel.getMode() == 3) {
				SlidePlaceholder oSlidePlaceholder = mPModel.getActivePlaceholder();
				if (oSlidePlaceholder != null) {
					scheme = oSlidePlaceholder.getHeight2();
				} else {
					BackgroundSettings settings = mPModel.loadMasterSlide();
					if (settings != null){
						scheme = settings.getHeight2();
					}
					else
						scheme = ColorScheme.createScheme(0);
				}
			}
			if (scheme != null) {
				int oldScheme = record.addValue(36, (ColorScheme) CellRangeUtils
						.cloneValue(scheme, otherRec,
								36, record,
								36, 268435456));
				layout.setPair(oldScheme, record.getSheetIndex());
				
			}

		}

		clip.setLocked(option == 1);
		
		// The clip stays enabled only in focus view 1 or 3, or in 2 without parse when the edit
		// object is not kind 23. For example, view 5 is disabled, and view 2 with parse is
		// disabled. A cut also disables it below.
		if ((focusView != 1
				&& focusView != 3
				&& (focusView != 2 || parse))
				|| (focusView == 2 && control.getView().getEditObject().getKind() == 23)) {
			clip.setEnabled(false);
		}
		
		if(option == 1){
			clip.setEnabled(false);
		}
		clip.setExported(true);
		
		if(!parse)
			ClipBoard.addClip(clip);
		
		return clip;

	}

	/**
	 * Adds one child item per child box of the group, reading each object from src table 49. Group
	 * objects go through copyRunObjects, and text objects are copied only when
	 * PUtilities.isValidTextHolder is false. For a level-4 group, which is cast to Slide, the item
	 * also gets the single object, the first and second focused texts and the composed-element
	 * content, in that order.
	 */
	public void copyShapeTree(DoorsRecord src, DoorsRecord dst, ShapeGroup2 group,
            LayoutConfig layout, LayoutConfig.Item item,
			PresentationModel model, ClipItem clip) {

		LayoutBox[] cBoxes = group.getChildBoxes();
		LayoutConfig.Item childItem;
		ContentHolder content;
		int rowCount = cBoxes != null ? cBoxes.length : 0;
		EditableObject mObject;

		int kind = group.getLevel();
		item.setChildCount(rowCount);
		int j = 0;
		int objectType = 49;
		for (; j < rowCount; j++) {
			ContentHolder child = null;
			LayoutBox box = cBoxes[j];
			childItem = new LayoutConfig.Item();
			Object value = src.getObject(objectType, box
					.getObjectIndex());
			if (value instanceof EditableObject) {
				mObject = (EditableObject) value;
				childItem.setSubType(mObject.getSubType());
				if (mObject.isGroup()) {
					copyRunObjects(dst.getOwner(), mObject,
							childItem, layout, false, clip);
				} else {
					SolidObjectEditor tObj = mObject.getContent();
					if (tObj instanceof TextObject) {
						TextObject iText = (TextObject) tObj;
						if (!PUtilities.isValidTextHolder(mObject)) {
							child = copyTextObject(iText, dst
									.getOwner());
							childItem.setContent(child);
						}
					}
				}
			}

			item.addChild(childItem);// 增加子项目
		}
		Slide slide;
		if (kind == 4) {
			slide = (Slide) group;
			content = copySingleObject(slide, model, dst.getOwner());
			item.setSingleObject(content);

			content = copyFocusedText(1, slide, model, dst.getOwner());
			item.setFirstText(content);
			content = copyFocusedText(2, slide, model, dst.getOwner());
			item.setSecondText(content);
			content = copyComposedElement(src, dst, item, slide, model, dst
					.getOwner());
			item.setContent(content);
		}
	}

	/**
	 * Same as createShapeClipOpt with parse false.
	 */
	public ClipItem createShapeClip(ShapeGroup2[] groups ,PresentationModel model, int option){
		return createShapeClipOpt(groups, model, option, false);		
	}
	
	/**
	 * Every entry must be a Slide, because each is cast. For each slide, its cell is written from
	 * table 104 into the clip record's next free slot, and the tree is copied through
	 * copyShapeTree. Bitmaps of the source page objects are saved, shapes are linked and relinked,
	 * and the id row {0, type, sheet index, 104, slot, -1, -1} is recorded. Then the placeholder
	 * group item and the animations are added. Null or empty input gives null.
	 */
	public ClipItem createShapeClipOpt(ShapeGroup2[] mSource,PresentationModel model, int option, boolean parse) {
		if(mSource == null || mSource.length == 0)
			return null;
		int nParts = mSource.length;
		int counter = nParts;

		ClipItem clip = ClipBoard.createClipItem();
		LayoutConfig layout = new LayoutConfig(counter);
		
		ShapeGroup2 group = model.getCurrentGroup();
		if (group != null) {
			layout.setTitle(getObjectText(group));
			layout.setSourceId(group.getOrdinal());
			
		}
		layout.setKind(3);
		clip.setMode(2);
		clip.setContentType(2);
		DoorsRecord srcRec = model.getModel();
		if (srcRec == null)
			return null;
		// A view is created here only when option is -1 and the model has none.
		if(model.clearElements() == null && option == -1){
			model.setPageView(new PresentationView(model));
		}
		int oldId = srcRec.getSheetIndex();
		clip.setOptions(srcRec.getOwner().getFlags());
		clip.setRevision(oldId);
		DoorsDocument appDocument = clip.getDocument();

		DoorsRecord aDoorsRecord = appDocument.getRecord(oldId);

		DocumentEditHelper.prepareCopy(srcRec.getOwner(), appDocument);
		int[][][] vTable = new int[1][nParts][7];

		ShapeGroup2 page = null;

		Slide firstSlide = null;

		for (int i = 0; i < counter; i++) {
			LayoutConfig.Item item = new LayoutConfig.Item();

			Slide group2 = (Slide) mSource[i];
			item.setText(group2.getFirstSlideIndex());

			item.setFlags(group2.getOrdinal());

			int mIds[] = new int[7];
			vTable[0][i][0] = 0;
			mIds[0] = 0;

			vTable[0][i][1] = group2.getDoorsObjectType();
			mIds[1] = group2.getDoorsObjectType();

			vTable[0][i][2] = oldId;
			mIds[2] = oldId;

			int objectID = 104;
			int oldslot = group2.getOpenIndex();
			int newSlot = aDoorsRecord.usedLength(objectID);
			page = (ShapeGroup2) CellRangeUtils.writeCell(srcRec, objectID,
					oldslot, aDoorsRecord,
					objectID, newSlot, 268435456);
			page.setOpenIndex(newSlot);

			copyShapeTree(srcRec, aDoorsRecord, group2, layout, item,
							model, clip);

			if (i == 0) {
				firstSlide = group2;
			}

			EditableObject[] source = group2.getPage();
			if(source != null){
				for(int ii = 0;ii < source.length;ii++){
					saveBmpImage(source[ii], clip);
				}
			}
			EditableObject[] copy = page.getPage();
			
			ShapeHelper.linkShapes(source, copy);
			srcRec.getOwner().getLinkQuery().relinkShapes(clip,
					srcRec, source, copy); // choice: the copy-side link step of the twin WPShapeMediator copy (copyLayout, getLinkQuery().relinkShapes(clip, source record, ...), linkObjectChains): it copies the source objects' key-79 links into the clip record
			
			vTable[0][i][3] = objectID;
			mIds[3] = objectID;

			vTable[0][i][4] = newSlot;
			mIds[4] = newSlot;

			vTable[0][i][5] = -1;
			mIds[5] = -1;

			vTable[0][i][6] = -1;
			mIds[6] = -1;

			item.setIds(mIds);

			layout.addItem(item);

			copyGroupItem(group2, layout, item, aDoorsRecord, clip);

			model.getSpanX().copyAnimations(group2, page); // choice: "pair" read as copying the source page's effects onto its copy

			// Children of kind 1001 are removed from the copied page only, after its animations
			// were copied. The loop walks the array read before any removal.
			if(copy != null){
				for(int m = 0; m < copy.length;m++){
					if(copy[m].getKind() == 1001){
						page.removeChild(copy[m]);
					}
				}
			}

		}

		
		// Parse callers (copyWordRange) mark the layout complete.
		if(parse)
			layout.setComplete(true);
		
		clip.setTableData(vTable);
		clip.setLayoutConfig(layout);
		
		// Option 1 renders the first slide's preview now and option 0 renders it on a background
		// thread; other options, such as -1, get no preview.
		if(option == 1){
			
			// preview image of the first slide
			ShapeView sView = ColorHelper.getSlideObject();
			sView.setTempSlide(firstSlide);
			com.android.a.a.x decoratedImage = sView.getCopyImage();
			String imagePath = ImageToFile.saveTempImage(decoratedImage);
			clip.putAttribute("Image", imagePath);
			String bmpFileName = TempFileUtil.getTempDir()
					+ System.currentTimeMillis() + ".bmp";
			ImageToFile.imageToFile(decoratedImage, bmpFileName);
			clip.putAttribute("BMP Image", bmpFileName);
		}else if(option == 0){
			new ImageSaveThread(firstSlide, clip).start();
		}
		
		// Flags get the slide count. The second setOptions replaces the owner flags set earlier
		// with the current slide index.
		clip.setFlags(model.getSlideCount());
		clip.setOptions(model.getCurrentIndex());
		return clip;
	}

	/**
	 * Routes copy or cut (option 1) by focus view: 0 copies whole slides, 1 copies outline text, 6
	 * copies pages, and 2, 3, 5, 7, 8 and 9 copy text or, with no editor, the selected objects.
	 * Any other view copies nothing. The HTML step runs afterwards, except when an outline
	 * selection is empty.
	 */
	public void handleCopyCommand(int option, PresentationView view) {
		int currentView = view.getCurrentFocusView();
        EditorController mediator = view.getMediator();
        AbstractSlideView slideView = (AbstractSlideView) mediator.getView();
        PresentationModel mModel = view.getPresentation();
        EditableObject[] copyObjects = mediator.getSelectedObjects();
		STWord eWord = null;
		if(slideView != null)
			eWord = (STWord) slideView.getEditor();
		
		long start;
		long end;
		
		PresentationController controller;
		Document2 document;
		AttributeStyleManager manager;
		Paragraph mStartParaElement;
		Paragraph mEndParaElement;
		int startLevel;
        int endLevel;

        long[] range;
		switch (currentView) {
		case 0:
			copyObjectsToClip(option, mModel);
			break;
		case 1:
			eWord = view.getOutlinePane();
			document = eWord.getDocument();
			manager = (AttributeStyleManager) document.getAttributeStyleManager();
			start = eWord.getSelectionStart();
			end = eWord.getSelectionEnd();

			if (start == end)
				return;

			// Sections are looked up at start and end - 1 so that a selection ending exactly at a
			// section boundary still counts as inside the earlier section.
			startLevel = TextUtils2.getSectionIndexFor(eWord.getDocument(), start);
			endLevel = TextUtils2.getSectionIndexFor(eWord.getDocument(), end - 1);
			if(startLevel == endLevel){
				mStartParaElement = document.getParagraph(start);
				mEndParaElement = document.getParagraph(end - 1);
				int startLevelOffset = manager.getParaLevel(mStartParaElement);
                int endLevelOffset = manager.getParaLevel(mEndParaElement);
                range = new long[2];
				TextUtils2.getSectionBounds(document, startLevel, range);
				// Whole slides are copied when the selection spans its section exactly, or starts
				// at paragraph level 0 and ends deeper; otherwise only the text is copied.
				// Example: section [100, 160) selected as [100, 160) takes the whole-slide path.
				if((startLevelOffset == 0 && endLevelOffset != 0)|| (range[0] == start && range[1] == end)){
					copyWordRange(option, new int[]{}, mModel, eWord);
				} else{
					controller = (PresentationController) mediator;
					copyWordSelection(eWord, start, end, option, mModel, controller, currentView);
				}
			} else {
				copyWordRange(option, new int[]{}, mModel, eWord);
			}
			break;
		case 2:
			if (eWord != null) {

				start = eWord.getSelectionStart();
				end = eWord.getSelectionEnd();
				controller = (PresentationController) mediator;
				copyWordSelection(eWord, start, end, option, mModel, controller, currentView);
			} else {
				this.createObjectClip(mediator, copyObjects, option, mModel);
			}
			break;
		case 3:
			eWord = (EWord) view.getMediator().getView().getEditor();
			// An empty caret range copies nothing, but the HTML step after the switch still runs.
			if(eWord.getCaret().getStartPos() == eWord.getCaret().getEndPos())
				break;
			start = eWord.getSelectionStart();
			end = eWord.getSelectionEnd();
			controller = (PresentationController) mediator;
			copyWordSelection(eWord, start, end, option, mModel, 
					controller, currentView);

			break;
		case 5:
		case 7:
		case 8:
		case 9:
			if (eWord != null) {
		        start = eWord.getSelectionStart();
		        end = eWord.getSelectionEnd();

		        // With an editor but an empty selection, these views copy nothing; objects are
		        // copied only when there is no editor at all.
		        if (start != end) {
		        	controller = (PresentationController) mediator;
		        	copyWordSelection(eWord, start, end, option, mModel,
							controller, currentView);
				}
			} else {
				this.createObjectClip(mediator, copyObjects, option, mModel);
			}
			break;
		case 6:
		copyShapeGroup(option, mModel);
			break;
		default:
			break;
		}
		pasteHtmlFromClip();
	}

	/**
	 * Calls createWordClip with parse false, so the resulting clip is added to ClipBoard and the
	 * returned clip is discarded.
	 */
	public void copyWordSelection(STWord wordEditor, long start, long end, int option,
			PresentationModel mPModel, PresentationController control, int focusView) {
		createWordClip(wordEditor, start, end, option, mPModel, control, focusView, false);
	}
}
