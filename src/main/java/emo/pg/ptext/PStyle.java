/*
 * Stores and retrieves paragraph style entries (short arrays) in row 50 of the document's
 * auxiliary sheet, mapping style names to column indices. The constructor seeds note, shape and
 * table entries once per document, and addDefaultStyles adds nine slide and nine title entries per
 * master page. getStyleIndex and addStyle share one mapping: TABLE gives 9, NOTEn gives n+9,
 * TITLEn gives n plus the master's placeholder index, SLIDEn gives n+9 plus that index, and any
 * other prefix gives n alone. Each write resets TextUtils2.lastStyleIndex.
 */
package emo.pg.ptext;

import emo.doc.model.Document2;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;
import emo.pg.undo.StyleChangeEdit;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;

/**
 * PStyle 类用于管理页面的样式集合。标题样式以对应的页样式为基础样式，
 * 每种样式在文档的辅助表中都有一个表项与之对应。
 */

public final class PStyle {

    /**
     * 备注系列样式号前缀字符串。
     */
    public static final String NOTESSTYLE = "NOTE";

    /**
     * 形状系列样式号前缀字符串。
     */
    public static final String SHAPESTYLE = "SHAPE";

    /**
     * 页样式名称的前缀字符串。
     */
    public static final String SLIDESTYLE = "SLIDE";

    /**
     * 表格样式名称。
     */
    public static final String TABLESTYLE = "TABLE";

    /**
     * 页样式对应的标题样式名称的前缀字符串。
     */
    public static final String TITLESTYLE = "TITLE";

    /**
     * 最近一次取出的样式。
     */
    private static short[] currentStyle;

    /**
     * Document whose auxiliary sheet receives every write; reads in getStyle instead go through
     * the presentation's model.
     */
    Document2 doors;

	PresentationModel pre;

	/**
	 * 根据指定的演示对象构造一个页样式管理器。
	 * @param pre	演示对象
	 */
	public PStyle(PresentationModel pre) {
        this.pre = pre;
        doors=pre.getDocument2();
        
		DoorsRecord doc=pre.getModel();
		
		// An empty entry at column 1 (where SHAPE1 is stored) is taken to mean the fixed entries
		// were never written.
		if(doc.getRecord(50, 1) == null)
		{
			DefaultAttributes defAttrs = new DefaultAttributes(pre);
			SimpleAttributeSet[] set = defAttrs.getNotesSet();
			// NOTE1 to NOTE8 map to columns 10 to 17 and SHAPE1 to SHAPE8 to columns 1 to 8,
			// leaving TABLE alone at column 9.
			for (int i = 1; i < 9; i++) {
				addStyle(set[i - 1].getAttributes(doors), NOTESSTYLE
						+ String.valueOf(i),null);
			}
			set = defAttrs.getShapeSet();
			for (int i = 1; i < 9; i++) {
				addStyle(set[i - 1].getAttributes(doors), SHAPESTYLE
						+ String.valueOf(i),null);
			}
			addStyle(defAttrs.getTableSet().getAttributes(doors), TABLESTYLE,null);
		}
	}

	/**
	 * 以默认属性集增加 MasterPage 的系列默认样式。
	 * 
	 * @param master
	 *            MasterPage 对象
	 */
	public void addDefaultStyles(MasterPage master) {
		DefaultAttributes defAttrs = new DefaultAttributes(master.getModel2());
		AttributeStyleManager styleMgr = (AttributeStyleManager) doors
				.getAttributeStyleManager();
		SimpleAttributeSet[] set = defAttrs.getSlideSet();
		SimpleAttributeSet attr;
		int i;
		// Slide entries are written first; each title entry i below uses slide entry i of the same
		// master as its based style.
		for (i = 0; i < 9; i++) {
			attr = set[i];
			addStyle(attr.getAttributes(null), SLIDESTYLE + String.valueOf(i),master);
		}
		set = defAttrs.getTitleSet();
		for (i = 0; i < 9; i++) {
			attr = new SimpleAttributeSet(set[i].getAttributes(null));
			styleMgr.setBasedStyle(attr, getStyleIndex(SLIDESTYLE + String.valueOf(i), master));
			addStyle(attr.getAttributes(null), TITLESTYLE + String.valueOf(i), master);
		}
	}

    /**
     * 向管理器中加入一个新的样式。
     * @param style		样式表项
     * @param txt		新样式的名字，用以获得对应的索引
     * @param master	标题样式和页样式所属的 MasterPage
     */
	public void addStyle(short[] style, String txt, MasterPage master) {
		// Only the last character of txt is parsed as the number, so names must end in a single
		// digit 0 to 9, and master must be non-null for TITLE and SLIDE names.
		int styleNo = 0;
		if (txt.startsWith(TABLESTYLE)) {
			styleNo = 9;
		} else {
			styleNo = Integer.parseInt(txt.substring(txt.length() - 1));
			if (txt.startsWith(NOTESSTYLE)) {
				styleNo += 9;
			} else if (txt.startsWith(TITLESTYLE)) {
				styleNo += master.getPlaceholderIndex();
			} else if (txt.startsWith(SLIDESTYLE)) {
				styleNo += 9;
				styleNo += master.getPlaceholderIndex();
			}
		}
		AuxSheetUtil.setAuxValue(doors, doors.getAuxSheet(), 50, styleNo, style);
		TextUtils2.lastStyleIndex = -1;
	}

    /**
     * 结束。
     */
    public void dispose() {
        doors=null;
        pre=null;
        TextUtils2.lastStyleIndex = -1;
        currentStyle = null;
        // 清空样式的辅助表的缓存
        TextUtils2.lastStyleSheet = null;
    }

    /**
     * 返回类的管理对象。
     * @return 演示对象
     */
	public PresentationModel getPresentation() {
		return pre;
	}

	/**
	 * 根据样式号返回对应的样式表项。
	 * 
	 * @param styleNo
	 *            样式号
	 * @return 形如 short[] 的样式
	 */
	public final short[] getStyle(int styleNo) {
		// Style 0 is read as style 1.
		if (styleNo == 0) {
			styleNo = 1;
		}
        // The fetched entry is also kept in the static currentStyle, shared by all instances and
        // cleared by dispose.
        currentStyle =  (short[]) AuxSheetUtil.getAuxValue(pre.getModel(),
			50, (styleNo)) ;
		return currentStyle;
	}

    /**
     * 通过样式名取对应的样式表项。
     * @param styleName		样式名
     * @param master		样式所属的 MasterPage
     * @return 			取出的样式
     */
	public final short[] getStyle(String styleName, MasterPage master) {
		return getStyle(getStyleIndex(styleName, master));
	}

    /**
     * 返回样式所在行号。
     * @return 行号
     */
    public int getStyleColumn(){
        int t = doors.getAuxSheet().rowLength(50);
        if(t == 0){
            t = 18;         //未初始化
        }
        // Traced: an empty row gives 18, a length of 36 returns 36, and a length of 20 returns 38.
        if(t%18 == 0)
            return t;
        else
            return t+18;
    }

	/**
	 * 返回给定名字的样式在表中的索引。
	 * 
	 * @param styleName
	 *            样式名
     * @param master
     *            标题样式和页样式所属的 MasterPage
	 * @return 取得的索引
	 */
	public int getStyleIndex(String styleName, MasterPage master) {
		int styleNo = 0;
		if (styleName.startsWith(TABLESTYLE)) {
			styleNo = 9;
		} else {
			// Same mapping as addStyle; e.g. SLIDE0 for a master with placeholder index 18 gives 0
			// + 9 + 18 = 27.
			styleNo = Integer.parseInt(styleName
					.substring(styleName.length() - 1));
			if (styleName.startsWith(NOTESSTYLE)) {
				styleNo += 9;
			} else if (styleName.startsWith(TITLESTYLE)) {
				styleNo += master.getPlaceholderIndex();
			} else if (styleName.startsWith(SLIDESTYLE)) {
				styleNo += 9;
                styleNo += master.getPlaceholderIndex();
			}
		}
		return styleNo;
	}

	/**
	 * 当删除 MasterPage 时，必须一并清除其父样式。
	 * 
	 * @param master
	 *            MasterPage 对象
	 */
	public void removeMaster(MasterPage master) {
		int styleNo = master.getPlaceholderIndex();
		// Clears the 18 columns of the master's block: title entries at the placeholder index plus
		// 0 to 8 and slide entries at plus 9 to 17.
		for (int i = styleNo; i < styleNo + 18; i++) {
			doors.getAuxSheet().clearValue(50, i,null);
		}
	}


	/**
	 * 将 MasterPage 的标题样式重置为默认样式。
	 * 
	 * @param master
	 *            MasterPage 对象
	 * @return 可撤销的样式修改
	 */
	public Edit resetTitleStyle(MasterPage master) {
		DefaultAttributes defAttrs = new DefaultAttributes(master.getModel2());
		SimpleAttributeSet[] set = defAttrs.getTitleSet();
		
		AttributeStyleManager styleMgr = (AttributeStyleManager) doors
				.getAttributeStyleManager();
		int i;
		
		// Previous title entries are kept so the returned edit can restore them.
		short oldStyles[][] = new short[9][];
		
		for (i = 0; i < 9; i++) {
			int s = getStyleIndex(TITLESTYLE + String.valueOf(i), master);
			oldStyles[i] = getStyle(s);
			SimpleAttributeSet attr = new SimpleAttributeSet(set[i].getAttributes(null));
			styleMgr.setBasedStyle(attr, getStyleIndex(SLIDESTYLE + String.valueOf(i), master));
			setStyle(s, attr.getAttributes(null));
		}

		// The edit receives the first title column and the nine old entries, which match the
		// consecutive columns TITLE0 to TITLE8.
		return new StyleChangeEdit(this, getStyleIndex(TITLESTYLE + String.valueOf(0), master), oldStyles);
	}

	/**
	 * 设置指定样式号的样式表项。
	 * 
	 * @param styleNo
	 *            样式号
	 * @param style
	 *            样式
	 */
	public void setStyle(int styleNo, short[] style) {
		AuxSheetUtil.setAuxValue(doors, doors.getAuxSheet(), 50, styleNo, style);
		TextUtils2.lastStyleIndex = -1;
	}

}
