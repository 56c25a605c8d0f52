package emo.fc.field;

import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import emo.fc.html.ParaState;
import emo.fc.common.StyleParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.fc.util.TextBuffer;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.BookmarkState;
import emo.style.IntArrayList;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads field and bookmark data for a document and builds form fields, hyperlinks, bookmarks and
 * OLE_LINK records from it. bookmarkIds and bookmarkNames are parallel lists matched by index, as
 * are brushes and attrD, and keyOffsets, endOffsets, bookmarkLabels, attrE and attrF.
 */
public class DocxTableReader {
    private ParaState curState; // 当前对象
    private TextSegment curElement;
    private FileLink autoShapeRef;
    private int autoShapeValue;
    public WPDocument document;
    protected AttributeTable docContext;
    protected long baseOffset2;
    protected int bucketCount = 251;
    private Vector<BookmarkState> elements = new Vector<>();
    protected BookmarkState cursor = new BookmarkState(DefaultAttrs.DEFAULT); // 当前指针
    private IntArrayList attrCache = new IntArrayList();
    public Vector<ShapeObject> frames = new Vector<>();
    private Vector<String> bookmarkIds = new Vector<>();
    private Vector<String> bookmarkNames = new Vector<>(); // 书签名称
    private Hashtable<String, Long> bookmarkStart = new Hashtable<>(); // 书签起始
    private Hashtable<String, Long> bookmarkEnd = new Hashtable<>(); // 书签结束
    protected TextBuffer textBuffer = new TextBuffer();
    private Vector<FileLink> brushes = new Vector<>();
    private IntArrayList attrD = new IntArrayList();
    private Vector<String> oleLinks = new Vector<>();
    private Vector<String> bookmarkLabels = new Vector<>(); // OLE_LINK名称
    private Vector<Long> keyOffsets = new Vector<>(); // 建立链接的开始位置
    private Vector<Long> endOffsets = new Vector<>(); // 建立链接的结束位置
    private IntArrayList attrE = new IntArrayList();
    private IntArrayList attrF = new IntArrayList();
    private String basePath;
    
    /** 解析文本表单域数据并设置到表单域处理器 */
    private void applyTextFormField() {
    	try{
	    	FormFieldHandler formHandler = (FormFieldHandler)document.getHandler(25);
	    	curElement = peekParagraph();
	    	if (curState.pendingText == null || formHandler == null || curElement == null) {
	            return;
	        }
	    	String value = curState.pendingText.getText();
	    	if (!StyleParser.hasText(value)) { // 字段内容错误直接返回
	            return;
	        }
	    	byte[] data = FileUtil2.base64Decode(value);
	    	if (data == null) { // 字段内容错误直接返回
	            return;
	        }
	    	if (data.length < 38) { // 字段内容错误直接返回
	            return;
	        }
	    	int index = 0;
	    	if((index = FileUtil2.toInt(data[0], data[1], data[2], data[3])) != -1){ // 不为-1则直接返回
	    		return;
	    	}
	    	index = 4;
	    	// Java evaluates arguments left to right, so data[index++] twice reads two consecutive
	    	// bytes and advances index by 2.
	    	short  dff = FileUtil2.toShort(data[index++], data[index++]);
	    	
	    	// The field is disabled when bit 9 of dff is set. Bit 14 turns on calculate-on-exit.
	    	boolean enable = ((dff >>> 9) & 0x01) != 0x01;
	    	formHandler.setEnabled(curElement, enable);
	    	boolean computeOnExit = ((dff >>> 14) & 0x01) == 0x01;
	    	formHandler.setCalculateOnExit(curElement, computeOnExit);
	    	int type = 0;
	    	// The masks are tested from the most specific down, because 0x2A00 contains every bit
	    	// of 0x2200, and 0x1A00 contains the bits of 0x1000 and 0x0800. Reordering the tests
	    	// would give a lower type to values that match a larger mask. When no mask matches,
	    	// the type stays 0.
	    	if((dff & 0x2A00) == 0x2A00){
	    		type = 5;
	    	} else if((dff & 0x2200) == 0x2200){
	    		type = 4;
	    	} else if((dff & 0x1A00) == 0x1A00){
	    		type = 3;
	    	} else if((dff & 0x1000) == 0x1000){
	    		type = 2;
	    	} else if((dff & 0x0800) == 0x0800){
	    		type = 1;
	    	}
	    	formHandler.setFormType(curElement, type);
	    	
	    	int maxLen = FileUtil2.toShort(data[index++], data[index++]);
	    	// A stored maximum length of 0 means no limit.
	    	if(maxLen == 0) maxLen = Integer.MAX_VALUE;
	    	formHandler.setMaxLen(curElement, maxLen);
	    	
	    	index += 2; // 跳过 2 字节
	    	int len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setFormBookmark(curElement, label);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setDefaultText(curElement, label);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String format = new String(labelSrc, "utf-16le");
	            formHandler.setTextFormFormat(curElement, CellUtil.textFormatCode(type, format));
	    	}else{
	    		formHandler.setTextFormFormat(curElement, -1);
	    	}
	    	
	    	// This string is stepped over without being read. Each length counts UTF-16LE
	    	// characters, so it covers len*2 bytes.
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		index += len*2;
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setHelpText(curElement, label);
	    	}
	    	// pendingText is cleared only after a full parse. An early return or an exception
	    	// leaves it set.
	    	curState.pendingText = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** 解析复选框表单域数据，设置到表单域处理器并插入域 */
    private void applyCheckBoxField() {
    	try{
	    	FormFieldHandler formHandler = (FormFieldHandler)document.getHandler(25);
	    	curElement = peekParagraph();
	    	if (curState.pendingText == null || formHandler == null || curElement == null) {
	            return;
	        }
	    	String value = curState.pendingText.getText();
	    	if (!StyleParser.hasText(value)) { // 字段内容错误直接返回
	            return;
	        }
	    	byte[] data = FileUtil2.base64Decode(value);
	    	if (data == null) { // 字段内容错误直接返回
	            return;
	        }
	    	if (data.length < 36) { // 字段内容错误直接返回
	            return;
	        }
	    	int index = 0;
	    	if(FileUtil2.toInt(data[0], data[1], data[2], data[3]) != -1){ // 不为-1则直接返回
	    		return;
	    	}
	    	index = 4;
	    	short dff = FileUtil2.toShort(data[index++], data[index++]);
	    	// The size is automatic when bit 10 of dff is clear.
	    	boolean autosize = ((dff >>> 10) & 0x01) == 0x00;
	    	formHandler.setAuto(curElement, autosize);
	    	
	    	// 默认值
	    	boolean defalut = (dff & 0xFF) == 0x05; // 5点击默认为选中
	    	boolean enable = ((dff >>> 9) & 0x01) != 0x01;
	    	formHandler.setEnabled(curElement, enable);
	    	boolean computeOnExit = ((dff >>> 14) & 0x01) == 0x01;
	    	formHandler.setCalculateOnExit(curElement, computeOnExit);
	    	
	    	index += 2; // 跳过 2 字节
	    	int exactly = FileUtil2.toShort(data[index++], data[index++]);
	    	// The stored size is halved before it is passed on. For example, a stored 20 becomes
	    	// 10.
	    	formHandler.setExactlyValue(curElement, exactly/2);
	    	
	    	int len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setFormBookmark(curElement, label);
	    	}
	    	
	    	// 选中
	    	index += 2; // 跳过 2 字节
	    	boolean selectd = FileUtil2.toShort(data[index++], data[index++]) == 1 || defalut;
	    	formHandler.setChecked(curElement, selectd);
	    	
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setHelpText(curElement, label);
	    	}
	    	
	    	// Saves the cursor, opens the field element, writes a single-space placeholder marked
	    	// as field content, then puts the cursor back at the saved point. The placeholder
	    	// gives the field a character to occupy.
	    	BookmarkState textBuffer = cursor.snapshot();
	    	curState.fieldType = 20;
	    	curState.position = baseOffset2;
	    	cursor = textBuffer.snapshot();
	    	openElement(1);
	    	// 前面插入数据
	    	BookmarkState startState = textBuffer.snapshot();
	    	markAsField(startState, 1);
	    	appendText(startState, " ");
	    	cursor = textBuffer.snapshot();
	    	curState.pendingText = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** 解析下拉表单域数据，设置到表单域处理器并插入域 */
    private void applyDropDownField() {
    	try{
	    	FormFieldHandler formHandler = (FormFieldHandler)document.getHandler(25);
	    	curElement = peekParagraph();
	    	if (curState.pendingText == null || formHandler == null || curElement == null) {
	            return;
	        }
	    	String value = curState.pendingText.getText();
	    	if (!StyleParser.hasText(value)) { // 字段内容错误直接返回
	            return;
	        }
	    	byte[] data = FileUtil2.base64Decode(value);
	    	if (data == null) { // 字段内容错误直接返回
	            return;
	        }
	    	if (data.length < 42) { // 字段内容错误直接返回
	            return;
	        }
	    	int index = 0;
	    	if(FileUtil2.toInt(data[index++], data[index++], data[index++], data[index++]) != -1){ // 不为-1则直接返回
	    		return;
	    	}
	    	short dff = FileUtil2.toShort(data[index++], data[index++]);
	    	boolean enable = ((dff >>> 9) & 0x01) != 0x01;
	    	formHandler.setEnabled(curElement, enable);
	    	boolean computeOnExit = ((dff >>> 14) & 0x01) == 0x01;
	    	formHandler.setCalculateOnExit(curElement, computeOnExit);
	    	
	    	short len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setFormBookmark(curElement, label);
	    	}
	    	
	    	index += 2;
	    	index += 2;
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setHelpText(curElement, label);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2;
	    	index += 2;
	    	// item的数量
	    	int itemCount = FileUtil2.toInt(data[index++], data[index++], data[index++], data[index++]);
	    	if(itemCount < 0)  return;
	    	int length = data.length;
	    	// Each item needs at least a 2-byte length, so a count larger than half the remaining
	    	// bytes is rejected before the array is allocated. For example, 10 remaining bytes
	    	// allow at most 5 items.
	    	if(itemCount > (length - index) / 2) return; // 每项至少需要 2 字节长度
	    	String[] items = new String[itemCount];
	    	for(int i = 0; i < itemCount; i++){
	    		// The loop stops early when no complete length field is left. Items not reached
	    		// stay null in the array.
	    		if(index + 2 >= length) break;
	    		len = FileUtil2.toShort(data[index++], data[index++]);
	    		int temp = index +len*2;
	    		if(temp <= length){
	    			if(len > 0) {
	    				byte[] labelSrc = new byte[len*2];
	    				System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    				index += labelSrc.length;
	    				items[i] = new String(labelSrc, "utf-16le");
	    			}else{
	    				// An empty item is stored as a single space, not as an empty string.
	    				items[i] = " ";
	    			}
	    		}else return;
	    	}
	    	
	    	int checkItem = dff & 0xFF; 
	    	// The low byte of dff gives the selected item only when it equals 2 plus a multiple of
	    	// 4. Values above 130 are offset by 130 instead of 2. For example, 10 gives (10-2)/4 =
	    	// 2 and 134 gives (134-130)/4 = 1. Any other value selects the first item.
	    	if((checkItem - 2) % 4!= 0){ // 不能整除 则出错 选中第一项
	    		checkItem = 0;
	    	}else{
	    		if(checkItem > 130){
	    			checkItem = (checkItem - 130) / 4;
	    		}else{
	    			checkItem = (checkItem - 2) / 4;
	    		}
	    	}
	    	if(checkItem < 0 || checkItem >= itemCount){ // 越界则选中第一项
	    		checkItem = 0;
	    	}
	    	formHandler.setDropDownItems(curElement, items); // 下拉选项
	    	formHandler.setDropDownFormFillingVal(curElement, checkItem); // 选中
	    	
	    	BookmarkState textBuffer = cursor.snapshot();
	    	curState.fieldType = 20;
	    	curState.position = baseOffset2;
	    	cursor = textBuffer.snapshot();
	    	openElement(1);
	    	// 前面插入数据
	    	BookmarkState startState = textBuffer.snapshot();
	    	markAsField(startState, 1);
	    	appendText(startState, " ");
	    	cursor = textBuffer.snapshot();
	    	curState.pendingText = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds bookmarks from the parallel id and name lists. It returns null when there are no ids
     * or when any exception occurs.
     */
    private Vector<Bookmark> buildBookmarks() {
        try{
            int len = this.bookmarkIds.size();
            if (len > 0) {
                Vector<Bookmark> marks = new Vector<>(len);
                for (int i = 0; i < len; i++) {
                    String id = this.bookmarkIds.elementAt(i);
                    String name = this.bookmarkNames.elementAt(i);
                    boolean y = true;
                    // An OLE_LINK bookmark is kept only if a hyperlink recorded the same name in
                    // oleLinks. Every matching entry is removed, so duplicate hyperlink references
                    // are consumed together.
                    if (name.startsWith("OLE_LINK")) {
                        y = false;
                        // 移除所有同名的 OLE_LINK
                        for (int j = 0; j < this.oleLinks.size(); ) {
                            if (name.equals(this.oleLinks.elementAt(j))) {
                                y = true;
                                this.oleLinks.removeElementAt(j);
                                continue;
                            }
                            j++;
                        }
                    }
                    // A bookmark needs a non-empty name and both a start and an end offset under
                    // its id. Otherwise it is dropped.
                    if (y && StyleParser.hasText(name) && this.bookmarkStart.containsKey(id) && this.bookmarkEnd.containsKey(id)) {
                        long startOff = this.bookmarkStart.get(id).longValue();
                        long endOff = this.bookmarkEnd.get(id).longValue();
                        // A reversed range, or one that sameRange does not accept, collapses to a
                        // point at the start offset.
                        if (startOff > endOff || !sameRange(startOff, endOff)) {
                            endOff = startOff;
                        }
                        Bookmark mark = new Bookmark();
                        mark.setName(name);
                        mark.setType(CellUtil.bookmarkType(name));
                        mark.setStart(this.textBuffer.toPosition(startOff, false));
                        mark.setEnd(this.textBuffer.toPosition(endOff, false));
                        marks.add(mark);
                    }
                }
                return marks;
            }
        }catch (Exception e){}
        return null;
    }
    
    // 解析 HYPERLINK 域代码并添加超链接
    private void parseHyperlink() {
        try {
            String text = curState.instrText.trim();
            if (text.toUpperCase().indexOf("HYPERLINK ") < 0) {
                return;
            }
            // Drops the first 10 characters, which is the length of "HYPERLINK ".
            text = text.substring(10).trim();
            boolean endMergeformat = text.toUpperCase().endsWith("\\* MERGEFORMAT");
            if (endMergeformat) {
                final int l = "\\* MERGEFORMAT".length();
                // When MERGEFORMAT is present, the text must be longer than the switch plus 2
                // characters to leave a usable target. Otherwise no link is added.
                if(text.length() > l + 2){
                    text = text.substring(0, text.length() - l).trim();
                }else{
                    return;
                }
            }
            if (text.length() < 3) {
                return;
            }
            String Tip = "";
            int n = text.indexOf("\\o");
            // The \o tip switch counts only when a space comes before it. Everything after the
            // switch becomes the tooltip.
            if (n > 0 && text.charAt(n - 1) == ' ') {
                Tip = text.substring(n + 2, text.length()).trim();
                text = text.substring(0, n).trim();
            }
            n = text.indexOf("\\t");
            if (n >= 0) {
                text = text.substring(0, n).trim();
            }
            n = text.indexOf("\\s");
            if (n >= 0) {
                text = text.substring(0, n).trim();
            }
            n = text.indexOf("\\l");
            boolean y = false; // 是否存在书签
            // \l marks a link to a bookmark only when it begins the text. The target is then cut
            // at the first quote or space, so only the bookmark name is kept.
            if (n == 0) {
                text = text.substring(2).trim();
                y = true;
            }
            if (text.startsWith("\"")) {
                text = text.substring(1).trim();
            }
            if (text.endsWith("\"")) {
                text = text.substring(0, text.length() - 1).trim();
            }
            int Type = 0;
            if (y) {
                Type = 1;
                n = text.indexOf("\"");
                if (n > 0) {
                    text = text.substring(0, n).trim();
                }
                n = text.indexOf(" ");
                if (n > 0) {
                    text = text.substring(0, n).trim();
                }
                // OLE_LINK targets are remembered so that buildBookmarks keeps the bookmark with
                // the same name.
                if (text.toUpperCase().startsWith("OLE_LINK")) {
                    this.oleLinks.addElement(text);
                }
            } else {
                // The type is 0 for an ordinary target, 1 for a bookmark and 3 for mailto.
                if (text.indexOf("mailto:") >= 0) {
                    Type = 3;
                } else {
                    if (text.endsWith("\"")) {
                        text = text.substring(0, text.length() - 1).trim();
                    }
                    String fileHeads = text.toLowerCase();
                    // Removes the six characters of "file:/" or "file:\" and leaves the rest of
                    // the path.
                    if (fileHeads.startsWith("file:/") || fileHeads.startsWith("file:\\")) {
                        text = text.substring(6);
                    }
                }
            }
            addHyperlinkField(Type, text, Tip);
        } catch (Exception e) {
        	ShapeUtil.logException(e);
        }
    }
    
    /**
     * Pops the top of the brushes/attrD stack and makes the new top current. When the stack
     * becomes empty, autoShapeRef is null and autoShapeValue keeps its old value.
     */
    private void popElement() {
        this.autoShapeRef = null;
        int len = this.brushes.size() - 1;
        if (len >= 0) {
            this.brushes.removeElementAt(len);
            this.attrD.removeAt(len);
            len--;
            if (len >= 0) {
                this.autoShapeRef = this.brushes.elementAt(len);
                this.autoShapeValue = this.attrD.get(len);
            }
        }
    }
    
    // 记录 Word 文档 OLE_LINK 链接的位置、名称和更新方式
    private void recordOleLink() {
        try {
            int oleNameIndex = 0;
            int n = 0;
            String instrText = curState.instrText;
            // Only instructions that mention word.document and carry an \a switch after the last
            // such marker are recorded.
            if (instrText.toLowerCase().indexOf("word.document") < 0) {
                return;
            }
            n = instrText.lastIndexOf("\\a");
            if (n < 0) {
                return;
            }
            String text1 = instrText.substring(0, n).trim();
            String text2 = instrText.substring(n).trim().toLowerCase();
            int updeatType;
            // \r gives update type 1. Otherwise \t or \h gives 0. Without any of these the link is
            // not recorded.
            if (text2.indexOf("\\r") >= 0) {
                updeatType = 1;
            } else {
                if (text2.indexOf("\\t") >= 0 || text2.indexOf("\\h") >= 0) {
                    updeatType = 0;
                } else {
                    return;
                }
            }
            // The name starts at the last OLE_LINK in the text before \a. A trailing quote is
            // removed from it.
            oleNameIndex = text1.toUpperCase().lastIndexOf("OLE_LINK");
            if (oleNameIndex <= -1) {
                return;
            }
            text1 = text1.substring(oleNameIndex);
            if (text1.endsWith("\"")) {
                text1 = text1.substring(0, text1.length() - 1);
            }
            // All five parallel lists are appended together so that they keep the same length.
            // attrE always starts at -1.
            this.keyOffsets.add(Long.valueOf(curState.startOffset));
            this.endOffsets.add(Long.valueOf(baseOffset2));
            this.bookmarkLabels.add(text1);
            this.attrE.add(-1);
            this.attrF.add(updeatType);
        } catch (Exception ex) {
        	ShapeUtil.logException(ex);
        }
    }
}
