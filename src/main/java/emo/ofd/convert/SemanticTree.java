/*
 * Builds a semantic tree of an official document from named bookmarks met during conversion. For
 * each bookmark, createDocElement maps its name to a section (header, body, footer) and puts the
 * new element in a per-section store; the attachment store is a paired array. Each graphic unit
 * drawn inside a bookmark is attached through addElement as a page reference. getDocTree later
 * assembles the stores into the fixed tree order, removing elements from the stores as it goes, so
 * the tree is built once. processData acts as a stack of open elements, popped by endDocElement
 * when the layout reaches a bookmark's end.
 */
package emo.ofd.convert;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.ofd.oobject.GraphicUnit;
import emo.ofd.oobject.ODocElement;
import emo.ofd.oobject.ODocument;
import emo.ofd.oobject.OObjectRef;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;

import java.util.Vector;

public class SemanticTree {

	private Vector<ODocElement> header;	//版头

	private Vector<ODocElement> footer;	//版记

	private Vector<ODocElement> body;	//主体

	/**
	 * Slots come in pairs per attachment level: the even slot holds the attachment title and the
	 * odd slot holds the attachment body text.
	 */
	private ODocElement[] fujian;		//附件

	private ODocument odoc;

	/**
	 * Section (0, 1 or 2) of the last element whose name was recognised. Unrecognised names reuse
	 * it, so they start in the header.
	 */
	private int preArea = 0;

	/**
	 * Bookmarks not yet turned into elements; each one is removed once createDocElement consumes
	 * it.
	 */
	private Vector<Bookmark> docFields = new Vector<Bookmark>();

	/**
	 * Elements whose bookmark range is still open, in creation order; endDocElement pops them.
	 */
	private Vector<ODocElement> processData;

	private ODocElement docTree;

	private ODocElement electronDoc;

	/**
	 * Wraps the graphic unit in a reference to the page currently being converted and appends it
	 * to the element's values. This can be called repeatedly, so one element can collect content
	 * from several pages.
	 */
	public void addElement(ODocElement element, GraphicUnit body) {
		OObjectRef ref = new OObjectRef();
		ref.setPage(odoc.getContentConvert().getConvertPage());
		ref.setObject(body);
		element.addValue(ref);
	}

	/**
	 * Area -1 means the name was not recognised, so the element goes to the same section as the
	 * previous recognised one. isSave false only attaches the content.
	 */
	private void addElement(ODocElement element, GraphicUnit body, int area, Integer level, boolean isSave) {
		addElement(element, body);
		if (isSave) {
			if (area == 0 || ((area == -1) && (preArea == 0))) {
				if (header == null) {
					header = new Vector<ODocElement>();
				}
				header.add(element);
			} else if (area == 1 || ((area == -1) && (preArea == 1))) {
				//附件 FUJIAN_BIAOTI FUJIAN_ZHENGWEN
				if (element.getExpand() == ODocElement.FUJIAN_BIAOTI || element.getExpand() == ODocElement.FUJIAN_ZHENGWEN) {
					int curLevel = 0;
					// A level of null, 0 or 1 maps to the first pair. For example, level 3 gives
					// curLevel 2, so slot 4 holds the title and slot 5 the body text.
					if (level != null && level.intValue() > 1) {
						curLevel = level.intValue() - 1;
					}
					int index = curLevel * 2;
					if (element.getExpand() != ODocElement.FUJIAN_BIAOTI) {
						index++;
					}
					if (fujian == null) {
						fujian = new ODocElement[10];
					} else if (index >= fujian.length) {
						// The new length is always even, so pairs stay whole. For example, index
						// 12 grows the array to 14, and index 13 also grows it to 14.
						ODocElement[] totalElements = new ODocElement[index + ((index % 2 == 0) ? 2 : 1)];
						System.arraycopy(fujian, 0, totalElements, 0, fujian.length);
						fujian = totalElements;
					}
					fujian[index] = element;
				} else {
					if (this.body == null) {
						this.body = new Vector<ODocElement>();
					}
					this.body.add(element);
				}
			} else if (area == 2 || ((area == -1) && (preArea == 2))) {
				if (footer == null) {
					footer = new Vector<ODocElement>();
				}
				footer.add(element);
			}
		}
		// Keeping the old value on -1 lets a run of unrecognised elements stay in one section.
		preArea = area == -1 ? preArea : area;
	}

	public SemanticTree(ODocument doc, Bookmark[] fields) {
		for (int i = 0; i < fields.length; i++) {
			docFields.add(fields[i]);
		}
		processData = new Vector<ODocElement>();
		odoc = doc;
	}

	private ODocElement createDocElement(String name) {
		ODocElement element = new ODocElement();
		element.setName(name);
		return element;
	}

	/**
	 * The array length is even by construction, so data[i + 1] stays in range. A group is added
	 * only for pairs that hold at least one element, and the loop steps two slots per pass.
	 */
	private void buildFujian(ODocElement[] data, ODocElement docElement) {
		if (data == null) {
			return;
		}
		ODocElement dataEl = null;
		for (int i = 0; i < data.length; i++) {
			if ((data[i] != null) || (data[i + 1] != null)) {
				dataEl = createDocElement("附件");
				if (data[i] != null) {
					dataEl.addChild(data[i]);
				}
				if (data[i + 1] != null) {
					dataEl.addChild(data[i + 1]);
				}
				if (dataEl.getChilds() != null) {
					docElement.addChild(dataEl);
				}
			}
			i++;
		}
	}

	private void printDocElement(ODocElement element) {
		if (element == null) {
			return;
		}
		System.out.println("name =" + element.getName());
		Vector<ODocElement> childs = element.getChilds();
		if (childs == null) {
			return;
		}
		for (ODocElement child : childs) {
			printDocElement(child);
		}
	}

	/**
	 * Finds the first element with this name and expand type, removes it from the list and returns
	 * it; returns null if none matches. The default type 0 is used for names that carry no expand
	 * marker.
	 */
	private ODocElement getDocElement(Vector<ODocElement> data, String name) {
		return getDocElement(data, name, 0);
	}

	private ODocElement getDocElement(Vector<ODocElement> data, String name, int type) {
		for (ODocElement element : data) {
			if (element.getName() == null) {
				continue;
			}
			if (element.getName().equals(name) && (element.getExpand() == type)) {
				data.remove(element);
				return element;
			}
		}
		return null;
	}

	/**
	 * Pulls known elements out of header in the fixed header order, so whatever is left at the end
	 * becomes extension elements. A group element is added only when it received a child.
	 */
	private ODocElement buildHeaderTree() {
		ODocElement docElement = createDocElement("版头");
		docElement.addChild(getDocElement(header, "份号"));

		//密级和保密期限
		ODocElement dataEl = createDocElement("密级和保密期限");
		dataEl.addChild(getDocElement(header, "密级"));
		dataEl.addChild(getDocElement(header, "保密期限"));
		if (dataEl.getChilds() != null) {
			docElement.addChild(dataEl);
		}

		docElement.addChild(getDocElement(header, "紧急程度"));

		//发文机关标志
		ODocElement descriptor = createDocElement("发文机关标志");
		// Every agency-name element is taken, not only the first; i is decremented after each
		// removal so the next element is not skipped.
		for (int i = 0; i < header.size(); i++) {
			ODocElement element = header.get(i);
			if (element.getName() == null) {
				continue;
			}
			if (element.getName().equals("发文机关名称")) {
				descriptor.addChild(element);
				header.remove(element);
				i--;
			}
		}
		descriptor.addChild(getDocElement(header, "标志"));
		if (descriptor.getChilds() != null) {
			docElement.addChild(descriptor);
		}

		//发文字号
		ODocElement wordDocElement = createDocElement("发文字号");
		wordDocElement.addChild(getDocElement(header, "发文机关代字"));
		wordDocElement.addChild(getDocElement(header, "年份"));
		wordDocElement.addChild(getDocElement(header, "发文顺序号"));
		if (wordDocElement.getChilds() != null) {
			docElement.addChild(wordDocElement);
		}
		for (int i = 0; i < header.size(); i++) {
			ODocElement element = header.get(i);
			if (element.getName() == null) {
				continue;
			}
			if (element.getName().equals("签发人")) {
				docElement.addChild(element);
				header.remove(element);
				i--;
			}
		}
		if (header.size() > 0) {
			dataEl = createDocElement("扩展要素");
			for (ODocElement element : header) {
				dataEl.addChild(element);
			}
			if (dataEl.getChilds() != null) {
				docElement.addChild(dataEl);
			}
		}
		return docElement;
	}

	private ODocElement buildBodyTree() {
		ODocElement bodyEl = createDocElement("主体");
		// Only the element tagged as the main title matches here. Attachment titles share the name
		// but carry a different expand type.
		bodyEl.addChild(getDocElement(body, "标题", ODocElement.BIAOTI));

		for (int i = 0; i < body.size(); i++) {
			if (body.get(i).getName().equals("主送机关")) {
				bodyEl.addChild(body.get(i));
				body.remove(i);
				i--;
			}
		}

		bodyEl.addChild(getDocElement(body, "正文", ODocElement.ZHENGWEN));
		// The attachment note is pulled out only when attachments exist; otherwise it stays in
		// body and the extension loop skips it.
		if (fujian != null) {
			bodyEl.addChild(getDocElement(body, "附件说明"));
		}
		//发文机关或签发人署名
		ODocElement descriptor = createDocElement("发文机关或签发人署名");
		// Whichever signature kind appears first wins (1 for agency signatures, 2 for signer
		// titles). Later elements of the other kind stay in body and end up among the extension
		// elements.
		int sign = 0;
		for (int i = 0; i < body.size(); i++) {
			ODocElement element = body.get(i);
			if (element.getName().equals("发文机关署名") && sign != 2) {
				descriptor.addChild(element);
				body.remove(i);
				i--;
				sign = 1;
			}
			if (element.getName().equals("签发人职务") && sign != 1) {
				descriptor.addChild(element);
				body.remove(i);
				i--;
				sign = 2;
			}
		}
		if (descriptor.getChilds() != null) {
			bodyEl.addChild(descriptor);
		}
		bodyEl.addChild(getDocElement(body, "成文日期"));
		bodyEl.addChild(getDocElement(body, "附注"));
		//添加附件
		buildFujian(fujian, bodyEl);

		//扩展要素
		if (body.size() > 0) {
			ODocElement dataEl = createDocElement("扩展要素");
			for (ODocElement element : body) {
				if (element.getName().equals("附件说明")) {
					continue;
				}
				dataEl.addChild(element);
			}
			if (dataEl.getChilds() != null) {
				bodyEl.addChild(dataEl);
			}
		}
		return bodyEl;
	}

	/**
	 * Mirrors the header build for the footer. Returns null when nothing was placed, so the caller
	 * adds no footer node.
	 */
	private ODocElement buildFooterTree() {
		ODocElement footElement = createDocElement("版记");
		for (int i = 0; i < footer.size(); i++) {
			if (footer.get(i).getName().equals("主送机关")) {
				footElement.addChild(footer.get(i));
				footer.remove(i);
				i--;
			}
		}
		for (int i = 0; i < footer.size(); i++) {
			if (footer.get(i).getName().equals("抄送机关")) {
				footElement.addChild(footer.get(i));
				footer.remove(i);
				i--;
			}
		}
		//印发机关和印发日期
		ODocElement docElement = createDocElement("印发机关和印发日期");

		docElement.addChild(getDocElement(footer, "印发机关"));
		docElement.addChild(getDocElement(footer, "印发日期"));

		if (docElement.getChilds() != null) {
			footElement.addChild(docElement);
		}
		footElement.addChild(getDocElement(footer, "条码"));

		if (footer.size() > 0) {
			docElement = createDocElement("扩展要素");
			for (ODocElement element : footer) {
				docElement.addChild(element);
			}
			if (docElement.getChilds() != null) {
				footElement.addChild(docElement);
			}
		}
		return footElement.getChilds() == null ? null : footElement;
	}

	/**
	 * Maps a bookmark name, in Chinese or pinyin, to a canonical element name and returns its
	 * section: 0 header, 1 body, 2 footer, and -1 when nothing matches, in which case the raw text
	 * becomes the name. Matching is by prefix and the first rule that fits wins, so the order of
	 * the checks matters.
	 */
	public static int setDocElementName(ODocElement element, String text) {
		String name = "份号";
		if (text.startsWith(name) || text.startsWith("fenhao")) {
			element.setName(name);
			return 0;
		}

		name = "密级";
		if (text.startsWith(name) || text.startsWith("miji")) {
			element.setName(name);
			return 0;
		}

		name = "保密期限";
		if (text.startsWith(name) || text.startsWith("baomiqixian")) {
			element.setName(name);
			return 0;
		}

		name = "紧急程度";
		if (text.startsWith(name) || text.startsWith("jinjichengdu")) {
			element.setName(name);
			return 0;
		}

		name = "发文机关名称";
		if (text.startsWith(name) || text.startsWith("fawenjiguanmingcheng")) {
			element.setName(name);
			return 0;
		}

		name = "标志";
		if (text.startsWith(name) || text.startsWith("biaozhi")) {
			element.setName(name);
			return 0;
		}

		name = "发文机关代字";
		if (text.startsWith(name) || text.startsWith("fawenjiguandaizi")) {
			element.setName(name);
			return 0;
		}

		name = "年份";
		if (text.startsWith(name) || text.startsWith("nianfen")) {
			element.setName(name);
			return 0;
		}

		name = "发文顺序号";
		if (text.startsWith(name) || text.startsWith("fawenshunxuhao")) {
			element.setName(name);
			return 0;
		}

		name = "签发人";
		// Exact matches and the excluded pinyin prefix keep the signer's-title names from being
		// caught here, since they share this prefix.
		if (text.equals("签发人") || text.equals("签发人姓名") || (text.startsWith("qianfaren") && !text.startsWith("qianfarenzhiwu"))) {
			element.setName(name);
			return 0;
		}

		name = "标题";
		if (text.startsWith(name) || text.startsWith("biaoti")) {
			element.setName(name);
			element.setExpand(ODocElement.BIAOTI);
			return 1;
		}

		name = "主送机关";
		if (text.startsWith(name) || text.startsWith("zhusongjiguan")) {
			element.setName(name);
			return 1;
		}

		name = "正文";
		if (text.startsWith(name) || text.startsWith("zhengwen")) {
			element.setName(name);
			element.setExpand(ODocElement.ZHENGWEN);
			return 1;
		}

		name = "附件说明";
		if (text.startsWith(name) || text.startsWith("fujianshuoming")) {
			element.setName(name);
			return 1;
		}

		name = "发文机关署名";
		if (text.startsWith(name) || text.startsWith("fawenjiguanshuming")) {
			element.setName(name);
			return 1;
		}

		name = "签发人职务";
		if (text.startsWith(name) || text.startsWith("qianfarenzhiwu")) {
			element.setName(name);
			return 1;
		}

		name = "成文日期";
		if (text.startsWith(name) || text.startsWith("chengwenriqi")) {
			element.setName(name);
			return 1;
		}

		name = "附注";
		if (text.startsWith(name) || text.startsWith("fuzhu")) {
			element.setName(name);
			return 1;
		}

		// Attachment titles and attachment body text reuse the main names and are told apart only
		// by their expand type.
		if (text.startsWith("附件_标题") || text.startsWith("附件标题") || text.startsWith("FJ_标题") || text.startsWith("fujian_biaoti")) {
			element.setName("标题");
			element.setExpand(ODocElement.FUJIAN_BIAOTI);
			return 1;
		}

		if (text.startsWith("附件_正文") || text.startsWith("FJ_正文") || text.startsWith("附件正文") || text.startsWith("fujian_zhengwen")) {
			element.setName("正文");
			element.setExpand(ODocElement.FUJIAN_ZHENGWEN);
			return 1;
		}

		name = "版记_主送机关";
		if (text.startsWith(name) || text.startsWith("banji_zhusongjiguan")) {
			element.setName("主送机关");
			return 2;
		}

		name = "抄送机关";
		String name2 = "chaosongjiguan";
		if (text.startsWith(name) || text.startsWith(name2)) {
			element.setName("抄送机关");
			return 2;
		}

		name = "印发机关";
		if (text.startsWith(name) || text.startsWith("yinfajiguan")) {
			element.setName(name);
			return 2;
		}

		name = "印发日期";
		if (text.startsWith(name) || text.startsWith("yinfariqi")) {
			element.setName(name);
			return 2;
		}

		name = "条码";
		if (text.startsWith(name)) {
			element.setName(name);
			return 2;
		}
		element.setName(text);
		return -1;
	}

	public void createDocElement(Bookmark boomark, GraphicUnit body) {
		String name = boomark.getName().replace("@", "");
		int pos = name.lastIndexOf("_");
		String nameBackup = null;
		Integer backUp = -1;
		if (pos != -1) {
			nameBackup = name.substring(pos + 1, name.length());
			try {
				if (nameBackup.matches("^\\d*$")) {
					backUp = Integer.valueOf(nameBackup);
				} else {
					backUp = -1;
				}
				// only a numeric suffix is cut off the name
				if (backUp != -1) {
					name = name.substring(0, pos);
				}
			} catch (Exception e) {

			}
		}
		// Level 0 is cut off but does not count as an attachment, so "标题_0" stays the main title.
		if (backUp.intValue() > 0) {
			if ("标题".equals(name)) {
				nameBackup = "附件_标题_" + backUp;
				name = nameBackup.substring(0, nameBackup.lastIndexOf("_"));
			}
		}
		if (backUp.intValue() > 0) {
			if ("正文".equals(name)) {
				nameBackup = "附件_正文_" + backUp;
				name = nameBackup.substring(0, nameBackup.lastIndexOf("_"));
			}
		}
		if (name == null || name.length() <= 0) {
			return;
		}
		ODocElement data = new ODocElement();
		data.setDocField(boomark);
		// The element is pushed onto processData before its content is attached, and the bookmark
		// leaves docFields so getBks no longer reports it.
		int area = SemanticTree.setDocElementName(data, name);
		processData.add(data);
		addElement(data, body, area, backUp, true);
		docFields.remove(boomark);
	}

	public void dispose() {
		odoc = null;
		if (docFields != null) {
			docFields.clear();
			docFields = null;
		}
		if (electronDoc != null) {
			electronDoc.dispose();
			electronDoc = null;
		}
		if (docTree != null) {
			docTree.dispose();
			docTree = null;
		}
		if (header != null) {
			header.clear();
			header = null;
		}
		if (body != null) {
			body.clear();
			body = null;
		}
		if (footer != null) {
			footer.clear();
			footer = null;
		}
		if (processData != null) {
			processData.clear();
			processData = null;
		}
	}

	/**
	 * Pops the most recently opened element only if its bookmark ends exactly at popLoc; an
	 * element lower in the stack is never closed here.
	 */
	public boolean endDocElement(Document2 doc, long popLoc) {
		if ((processData != null) && (processData.size() > 0)) {
			int pos = processData.size() - 1;
			if (processData.get(pos).getDocField().getEnd(doc) == popLoc) {
				processData.remove(pos);
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the stack form, this removes the given element wherever it sits, again only when its
	 * bookmark ends at the given position.
	 */
	public boolean endDocElement(Document2 document, ODocElement data, long start) {
		if ((processData != null) && (processData.size() > 0)) {
			if (data.getDocField().getEnd(document) == start) {
				processData.remove(data);
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects unconsumed bookmarks whose half-open range [start, end) contains pos.
	 */
	public Vector<Bookmark> getBks(Document2 document, long pos) {
		Vector<Bookmark> bkmVector = new Vector<>();
		Bookmark bookmark;
		long start;
		long end;
		int size = docFields != null ? docFields.size() : 0;
		for (int i = 0; i < size; i++) {
			bookmark = docFields.get(i);
			start = bookmark.getStart(document);
			end = bookmark.getEnd(document);
			if ((pos >= start) && (pos < end)) {
				bkmVector.add(bookmark);
			}
		}
		return bkmVector;
	}

	/**
	 * Returns the outer root, not docTree. When no element was collected it returns null and tries
	 * the build again on the next call.
	 */
	public ODocElement getDocTree() {
		if (docTree == null) {
			buildElectronTree();
		}
		return electronDoc;
	}

	/**
	 * Returns open elements whose bookmark range contains start, in stack order.
	 */
	public Vector<ODocElement> getSameElementsBM(Document2 document, long start, long end) {
		Vector<ODocElement> elements = new Vector<ODocElement>();
		int size = processData != null ? processData.size() : 0;
		Bookmark bookmark;
		for (int i = 0; i < size; i++) {
			bookmark = processData.get(i).getDocField();
			if ((start >= bookmark.getStart(document)) && (start < bookmark.getEnd(document))) {
				elements.add(processData.get(i));
			}
		}
		return elements;
	}

	/**
	 * Builders remove elements from the section stores, so this must run once only; getDocTree
	 * guards that through docTree. When there is no body but there are attachments, a body node
	 * holding only the attachments is created.
	 */
	private ODocElement buildDocTree() {
		docTree = createDocElement("公文体");
		if (header != null) {
			docTree.addChild(buildHeaderTree());
		}
		if (body != null) {
			docTree.addChild(buildBodyTree());
		} else if (fujian != null) {
			//只有附件的情况
			ODocElement bodyEl = createDocElement("主体");
			buildFujian(fujian, bodyEl);
			if (bodyEl.getChilds() != null) {
				docTree.addChild(bodyEl);
			}
		}
		if (footer != null) {
			docTree.addChild(buildFooterTree());
		}
		Document2 doc = odoc.getWPDocument();
		// The document type and the document mark are read from the word-processing document's
		// style manager and stored as attributes on the document node.
		docTree.addAttrs("文种", ((AttributeStyleManager)doc.getAttributeStyleManager()).getDocType((AttributeSet2)odoc.getWPDocument()));
		docTree.addAttrs("公文标识",((AttributeStyleManager)doc.getAttributeStyleManager()).getDocMark((AttributeSet2)odoc.getWPDocument()));
		return docTree;
	}

	public void printDocTree() {
		getDocTree();
		if (electronDoc != null) {
			printDocElement(electronDoc);
		}
	}

	/**
	 * Builds nothing when no section received an element, which leaves both roots null.
	 */
	private void buildElectronTree() {
		if (header == null && body == null && footer == null && fujian == null) {
			return;
		}
		electronDoc = createDocElement("电子公文");
		electronDoc.addChild(buildDocTree());
		electronDoc.addAttrs("版本号", "1.0");
	}
}
