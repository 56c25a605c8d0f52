package emo.simpletext.model;

import com.android.a.a.g;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.ConstantPool;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.edit.TextRun;

public class STAttrStyleManager {
    protected Document2 doors;
    
    protected int currentStyleIndex = -1;
    
    protected short[] currentStyle;
    
	protected int printType;
	protected int editorType;

  
    public int getParaSpecialIndentType(short[] attrs) {
        int wordLeft = Integer.MIN_VALUE;
        int intol5 = Integer.MIN_VALUE;
        int wordFirst = Integer.MIN_VALUE;
        byte cnOadd = -1;
        int styleID = Integer.MIN_VALUE;
        boolean hasAttr10 = false;
        if (attrs != null && attrs.length != 0) {
            // Entries are triples: an attribute key, then two shorts packed into one int. The
            // length must be a multiple of three, or k + 2 runs past the end. A repeated key keeps
            // its last value.
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    wordLeft = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307 ) {
                    styleID = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                	intol5 = PackedTable.pack(attrs[k+1], attrs[k+2]);
                	hasAttr10 = true;
                } else if (attrs[k] == -54) {
                	cnOadd = (byte) PackedTable.pack(attrs[k+1], attrs[k+2]);
                } else if (attrs[k] == -312) {
                	wordFirst = PackedTable.pack(attrs[k+1], attrs[k+2]);
                } 
            }
        }
        // An explicit -325 value decides the type from its sign alone: 0 gives 0, positive gives
        // 1, negative gives 2. Style and -10 are then ignored.
        if (wordLeft != Integer.MIN_VALUE) {
        	if (wordLeft == 0) {
				return 0;
			} else {
				if (wordLeft > 0) {
					return 1;
				} else {
					return 2;
				}
			}
        } 
        
        // Integer.MIN_VALUE is negative, so when -10 was present the check below still takes the
        // intol5 < 0 branch after this reset.
        if (wordFirst == 1) {
        	intol5 = Integer.MIN_VALUE;
        }
        
    	// Editor types 8, 9, 10, 11 and 14 skip the -10 shortcut and go straight to the style
    	// lookup.
    	boolean asWord = editorType != 8 && editorType != 9 && editorType != 10 &&
    			editorType != 11 && editorType != 14;
    	
        if (asWord) {
	        if ((intol5 < 0 || cnOadd >= 0) && hasAttr10) {
	            return 0;
	        }
        }
        
        if (styleID == Integer.MIN_VALUE) {
            return 0;
        }
        
        // With no local -325 value, the paragraph's style (-307) is resolved and searched with the
        // same rules.
        return getParaSpecialIndentType(new SimpleAttributeSet(getStyle(styleID)));
    }
    
  
    public float getParaSpecialIndentValue(AttributeSet2 attrSet) {
        return getParaSpecialIndentValue(attrSet.getAttributes(doors));
    }
    
  
    public float getParaSpecialIndentValue(short[] attrs) {
        int value=0;
        int wordFirst = Integer.MIN_VALUE;
        int wordLeft = Integer.MIN_VALUE;
        int styleID = Integer.MIN_VALUE;
        int intol5 = Integer.MIN_VALUE;
        boolean hasAttr10 = false;
        
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                	wordLeft = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307 ) {
                    styleID = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                	intol5 = PackedTable.pack(attrs[k+1], attrs[k+2]);
                	hasAttr10 = true;
                } else if (attrs[k] == -54) {
                	// The -54 value is read but not used here, unlike in getParaSpecialIndentType.
                	PackedTable.pack(attrs[k+1], attrs[k+2]);
                } else if (attrs[k] == -312) {
                	wordFirst = PackedTable.pack(attrs[k+1], attrs[k+2]);
                }
            }
        }
        if (wordLeft != Integer.MIN_VALUE) {
        	// The shift drops the low bit and rounds toward negative infinity before abs. For
        	// example, -1441 >> 1 is -721, giving 7.21, and 1440 gives 7.2.
        	value=Math.abs(wordLeft>>1);
        	return value/100f;
        } else {
        	if (wordFirst == 1) {
        		intol5 = Integer.MIN_VALUE;
        	}
		}
        
        boolean asWord = editorType != 8 && editorType != 9 && editorType != 10 &&
    			editorType != 11 && editorType != 14;
        
        if (asWord) {
	        if (intol5 < 0  && hasAttr10 ) {
	            return 0.0f;
	        }
        }
        if (styleID == Integer.MIN_VALUE) {
        	// With neither a local value nor a style, the editor type's default for -325 is used
        	// with the same shift and scale.
        	value=AttributeUtils.getDefaultAttrValue(-325, editorType)>>1;
        	return Math.abs(value)/100f;
        }
        return getParaSpecialIndentValue(new SimpleAttributeSet(getStyle(styleID)));
    }
    public float getParaSpecialTrueValue(AttributeSet2 attrSet) {
    	short[] attrs = attrSet.getAttributes(doors);
    	int styleID = Integer.MIN_VALUE;
        int value =0;
        int wordFirst = Integer.MIN_VALUE;
        int wordLeft = Integer.MIN_VALUE;
        int intol5 = Integer.MIN_VALUE;
        boolean hasAttr10 = false;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                	wordLeft = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307 ) {
                    styleID = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                	intol5 = PackedTable.pack(attrs[k+1], attrs[k+2]);
                	hasAttr10 = true;
                }  else if (attrs[k] == -54) {
                	PackedTable.pack(attrs[k+1], attrs[k+2]);
                } else if (attrs[k] == -312) {
                	wordFirst = PackedTable.pack(attrs[k+1], attrs[k+2]);
                }
            }
        }
        if (wordLeft != Integer.MIN_VALUE) {
        	// Unlike getParaSpecialIndentValue, the sign is kept: -1441 >> 1 gives -721, so the
        	// result is -7.21.
        	value=(wordLeft>>1);
        	return value/100f;
        } else {
        	if (wordFirst == 1) {
        		intol5 = Integer.MIN_VALUE;
        	}
		}
        boolean asWord = editorType != 8 && editorType != 9 && editorType != 10 &&
    			editorType != 11 && editorType != 14;
        if (asWord) {
	        if (intol5 < 0 && hasAttr10 ) {
	            return 0;
	        }
        }
        if (styleID == Integer.MIN_VALUE) {
        	value=AttributeUtils.getDefaultAttrValue(-325, editorType)>>1;
        	return value/100f;
        }
        return getParaSpecialTrueValue(new SimpleAttributeSet(getStyle(styleID)));
    }
    
  
    public int getParaSpecialType(AttributeSet2 attrSet) {
        return getParaSpecialType(attrSet.getAttributes(doors));
    }
    
  
    public int getParaSpecialType(short[] attrs) {
        return PackedTable.lookup(attrs, -311);
    }
    
  
    public String[] getParaStyleNames() {
        // Row 0 of table 50 holds style names, each with a one-digit type prefix. It is assumed to
        // be present. Only types 1 and 3 are listed.
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        int count = 0;
        String[] styleNames;
        
        for (int k = 0; k < names.length; k++) {
            if (names[k] != null && (getStyleType(k) == 1
                || getStyleType(k) == 3)) {
                count++;
            }
        }
        
        // The first pass only sizes the array, so both passes must use the same filter.
        styleNames = new String[count];
        count = 0;
        for (int k = 0; k < names.length; k++) {
            if (names[k] != null && (getStyleType(k) == 1
                || getStyleType(k) == 3)) {
                styleNames[count++] = names[k].substring(1);
            }
        }
        
        return styleNames;
    }
    
  
    public int getParaVerAlignType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -258);
    }
    
  
    public int getParaWorkTable(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -48);
    }
    
  
    public final int getParentPosition(AttributeSet2 attrSet) {
        // The parent position is read from the other-attribute array, not the main attributes.
        int parentPosition = getAttribute(attrSet.getOtherAttr(),
            16527);
        return parentPosition;
    }
    
  
    public TextRun getPinYin(AttributeSet2 attrSet) {
        int auxIndex = getOtherAttribute(attrSet, 32733);
        
        // A negative aux index means no pinyin run.
        if (auxIndex < 0 ) {
            return null;
        } else {
            return (TextRun) getData(doors.getAuxSheet(), 33, auxIndex);
        }
    }
    
   
    public byte getPlaceHolder(AttributeSet2 attrSet) {
        return (byte) getAttribute(attrSet, -5);
    }
    
  
    public int getProductType(int type) {
        // Types 0 to 5, 13, 23 and 25 map to 0 before the presentation test. A presentation type
        // among 6, 7 or 12 returns 2, not 1.
        if ((type >= 0 && type <= 5)
            || type == 13 || type == 23 || type == 25) {
            return 0;
        } else if (ContentTypeUtil.isPresentationType(type)) {
            return 2; 
        } else if (type == 6 || type == 7
                || type == 12) {
            return 1;
        } else {
            return 3; 
        }
    }
    
  
    public int getRangeShareCount(AttributeSet2 attrSet) {
        return getOtherAttribute(attrSet, 16291);
    }
    
   
    public String getReplaceFontName(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 109);
        // A negative index falls back to the third theme font name.
        if (index < 0) {
        	return ThemeColors.fontNames[2];
		}
        return (String) getObject(536870972, index);
    }
    public String getReplaceFontName(AttributeSet2 attrSet,AttributeSet2 attrSet1) {
        int index = getAttribute(attrSet,attrSet1, 109);
        if (index < 0) {
        	return ThemeColors.fontNames[2];
		}
        return (String) getObject(536870972, index);
    }
    public int getReplaceFontNameIndex(AttributeSet2 attrSet) {
        return getAttribute(attrSet, 109);
    }

    
  
    public int[] getRevision(AttributeSet2 attrSet) {
        if (attrSet != null) {
            return getRevision(attrSet.getOtherAttr());
        }
        
        return null;
    }
    
  
    public int[] getRevision(short[] attrs) {
        if (attrs == null) {
            return null;
        }
        
        // The revision index is read from the other-attribute array, key 16042.
        int attr = getAttr(attrs, 16042);
        if (attr < 0) {
            return null;
        } else {
            return (int[]) getObject(536870967, attr);
        }
    }
    
  
    public String getRevisionAuthor(int[] revision, int index) {
        if (revision == null || revision.length < (index + 1) * 4
                 ) {
            return null;
        }
        
        Object[] authorName = (Object[]) getData(doors.getSysSheet(), 19, 0); 
        
        // index * 4 < 0 also catches a negative index and multiplication overflow. The first int
        // of each revision indexes the author names in system table 19.
        if (authorName == null || index * 4 < 0
                || revision[index * 4] >= authorName.length || revision[index * 4] < 0) {
            return null;
        }
        
        return (String) authorName[revision[index * 4]];
    }
    
    
    public int getRevisionBalloon(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -390);
    }
    
    // Each revision takes four ints: author index, type, high and low time words.
    public int getRevisionCount(int[] revision) {
        if (revision == null) {
            return 0;
        }
        
        return revision.length / 4;
    }
    
 
    public long getRevisionTime(int[] revision, int index) {
        long time = getRevisionTime_exact(revision, index);
        if (time > 0) {
            // Positive times are cut down to whole minutes, so 125000 becomes 120000. Zero is
            // returned unchanged, and so is a negative time.
            return (time / 60000) * 60000;
        }
        return time;
    }

    
    public long getRevisionTime_exact(int[] revision, int index) {
        if (revision == null || revision.length == 0 || revision.length < (index + 1) * 4
                 ) {
            return 0L;
        }
        
        // The high word is shifted into the upper 32 bits. A negative low word adds its magnitude
        // plus 2147483647; a low word of -5 adds 2147483652. A non-negative low word is added as
        // is.
        long time = ((long) revision[index * 4 + 2]) << 32;
        int times=revision[index * 4 + 3];
        if (times<0) {
        	time+=(-revision[index * 4 + 3] + 2147483647L);
		}else {
			time+=revision[index * 4 + 3];
		}
        return time;
    }
    
   
    public int getRevisionType(int[] revision, int index) {
        // (index + 1) * 4 < 0 rejects negative results from a negative index or overflow before
        // the length check.
        if (revision == null || revision.length == 0 || (index + 1) * 4 < 0 || revision.length < (index + 1) * 4
                ) {
            return 0;
        }
        
        return revision[index * 4 + 1];
    }
    
  
    public int getRevisionViewMode(AttributeSet2 attrSet) {
        int viewMode = getAttribute(attrSet, -394);
       
        // Print type 2 maps view mode 1 to 0 and 3 to 2. Print type 0 maps 0 to 1 and 2 to 3.
        // Other print types keep the stored mode.
        if(printType == 2) {
            if (viewMode == 1) {
                viewMode = 0;
            } else if (viewMode == 3) {
                viewMode = 2;
            }
        } else if (printType == 0){
            if (viewMode == 0) {
                viewMode = 1;
            } else if (viewMode == 2) {
                viewMode = 3;
            }
        }
        return viewMode;
    }

    public float getRightMargin(short[] attrs) {
    	return getAttribute(attrs , -44)/100f;
    }

  
    public int getScriptType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -297);
    }
    public int getScriptType(AttributeSet2 attrSet, AttributeSet2 attrSet2) {
        return getAttribute(attrSet, attrSet2, -297);
    }  
    public int getScriptType(short[] attr, short[] attr2, boolean finalAttr) {
        return getAttribute(attr, attr2, -297, finalAttr);
    }  
    
  
    public short[] getSectAboveBorder(AttributeSet2 attrSet) {
        return getSectAboveBorder(attrSet.getAttributes(doors));
    }
    
   
    public short[] getSectAboveBorder(short[] attrs) {
        // A negative index means no border, and null is returned.
        int index = getAttribute(attrs, 146);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getArray(268435478, index);
    }
    
  
    public short[] getSectBelowBorder(AttributeSet2 attrSet) {
        return getSectBelowBorder(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectBelowBorder(short[] attrs) {
        int index = getAttribute(attrs, 147);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getArray(268435478, index);
    }
    
  
    public short[] getSectLeftBorder(AttributeSet2 attrSet) {
        return getSectLeftBorder(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectLeftBorder(short[] attrs) {
        int index = getAttribute(attrs, 148);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getArray(268435478, index);
    }
    
  
    public short[] getSectRightBorder(AttributeSet2 attrSet) {
        return getSectRightBorder(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectRightBorder(short[] attrs) {
        int index = getAttribute(attrs, 149);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getArray(268435478, index);
    }
    
  
    public int getSectionAlignType(AttributeSet2 attrSet) {
        return getSectionAlignType(attrSet.getAttributes(doors));
    }
    
  
    public int getSectionAlignType(short[] attrs) {
        return getAttribute(attrs, -333);
    }
    
    
    public int getSectionDirection(AttributeSet2 attrSet) {
        return getDirection(attrSet);
    }
    
   
    public boolean getSectionFirstPage(AttributeSet2 attrSet) {
        int v = getAttribute(attrSet, -365, 4);
        // Only bit 0 of -365 is tested. getSectionOddEvenPage tests bit 1 of the same value.
        return (v & 1) == 1;
    }
    
  
    public short[] getSectionGrid(AttributeSet2 attrSet) {
        return getSectionGrid(attrSet.getAttributes(doors));
    }
    
  
    /**
     * A missing grid gives an empty array rather than null. Margin and paper follow the same rule,
     * while the border getters return null.
     */
    public short[] getSectionGrid(short[] attrs) {
        int index = getAttribute(attrs, 90);
        
        if (index < 0) {
            return new short[0];
        } else {
            return (short[]) getObject(536870963, index);
        }
    }
    
  
    public short[] getSectionMargin(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 113);
        
        if (index < 0) {
            return new short[0];
        } else {
            return (short[]) getObject(536870964, index);
        }
    }
    
  
    public boolean getSectionOddEvenPage(AttributeSet2 attrSet) {
        int v = getAttribute(attrSet, -365, 8);
        return (v & 2) == 2;
    }
    
  
    public short[] getSectionPaper(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 114);
        
        if (index < 0) {
            return new short[0];
        }
        
        return (short[]) getObject(536870965, index);
    }
    
  
    public int getSectionPaperFirst(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -28);
    }
    
  
    public int getSectionPaperOther(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -27);
    }
    
  
    public int getSectionTitlePosition(AttributeSet2 attrSet) {
        return getSectionTitlePosition(attrSet.getAttributes(doors));
    }
    
  
    public int getSectionTitlePosition(short[] attrs) {
        return getAttribute(attrs, -2);
    }
    
  
    public int getSectionType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -363);
    }
    
  
    public com.android.a.a.g getShadingBackground(short[] attrs) {
        int colorIndex = PackedTable.lookup(attrs, -212);
        
        // Only -2147483647 (Integer.MIN_VALUE + 1) means absent here. Any other value, including
        // Integer.MIN_VALUE, becomes a color.
        if (colorIndex == -2147483647) {
            return null;
        } else {
            return ConstantPool.colorFromArgbInt(colorIndex);
        }
    }
    
  
    public com.android.a.a.g getShadingForeground(short[] attrs) {
        int colorIndex = PackedTable.lookup(attrs, -229);
        
        // Same absent value as the background lookup.
        if (colorIndex == -2147483647) {
            return null;
        } else {
            return ConstantPool.colorFromArgbInt(colorIndex);
        }
    }
    
  
    public int getShadingIndex(short[] attrs) {
        return PackedTable.lookup(attrs, -230);
    }
    
  
    public int getShowBNIndex(AttributeSet2 attrSet) {
        return getShowBNIndex(attrSet.getAttributes(doors));
    }
    
  
    public int getShowBNIndex(short[] attrs) {
        // Hidden bullets or numbers report Integer.MIN_VALUE instead of their index.
        if (!isHideBulletNumber(attrs)) {
            return getBNIndex(attrs);
        } else {
            return Integer.MIN_VALUE;
        }
    }
    
   
    public int getShowGridType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -399);
    }
    
 
    public int getSmartArtFlag(Paragraph element) {
        return getAttr(element.getOtherAttr(), 16565);
    }
    
  
    public int getSource(AttributeSet2 attrSet) {
        return getOtherAttribute(attrSet, 16369);
    }
    
  
    public int getStartLineNumber(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -350);
    }

    
   
    public String getStartPunctuation(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 120);
        // A missing index falls back to the shared default start punctuation string.
        if (index < 0) {
        	return FontNameUtil.startPunctuation;
		}
        return (String) getObject(536870966, index);
    }
    public int getStrikeType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -298);
    }
    public int getStrikeType(AttributeSet2 attrSet, AttributeSet2 attrSet2) {
        return getAttribute(attrSet, attrSet2, -298);
    }  
    public int getStrikeType(short[] attr, short[] attr2, boolean finalAttr) {
        return getAttribute(attr, attr2, -298, finalAttr);
    }
    public int getStrikeTypeForView(AttributeSet2 attr, AttributeSet2 attr2) {
        return getAttribute(attr, attr2, -298);
    }  
  
    public short[] getStyle(int styleID) {
        return  null;
    }
    
  
    public short[] getStyle(String styleName) {
        int index = getStyleIndex(styleName);
        
        if (index < 0) {
            return null;
        }
        
        if (currentStyleIndex != index) {
            // Style rows sit two rows after their name index, because rows 0 and 1 hold the names
            // and the hotkey list.
            currentStyle = (short[]) getData(doors.getAuxSheet(), 50, index + 2);
        }
        
        return currentStyle;
    }
    
   
    public short[] getStyleByID(int id) {
        DoorsRecord auxSheet = doors.getAuxSheet();
        int count = auxSheet.getRowCount(50);
        
        // Scanning starts at row 2, past the name and hotkey rows. The first style with a matching
        // ID wins.
        for (int k = 2; k < count; k++) {
            short[] style = (short[]) getData(doors.getAuxSheet(), 50, k);
            if (style == null) {
                continue;
            }
            
            if (getStyleID(style) == id) {
                return style;
            }
        }
        
        return null;
    }
   
    public int getStyleID(short[] attrs) {
        int styleID = PackedTable.lookup(attrs, -271);
        // A style without a -271 entry counts as ID 4094.
        if (styleID == Integer.MIN_VALUE) {
            return 4094;
        } else {
            return styleID;
        }
    }
    
  
    public int getStyleIndex(String name) {
        if (name == null) {
            return -1;
        }
        
        Object data = getData(doors.getAuxSheet(), 50, 0);
        Object[] names;
        String styleName;
        
        // A missing names row yields 0, not -1, so callers get the first index back.
        if (data == null) {
            return 0;
        } else {
            names = (Object[]) data;
        }
        
        int length = names.length;
        
        for (int k = 0; k < length; k++) {
            styleName = (String) names[k];
            if (styleName == null) {
                continue;
            }
            
            // Stored names carry a one-character style type prefix.
            boolean flag = (styleName.length() - 1 == name.length());
            int k1 = 0;
            
            while (flag && k1 < name.length()) {
                flag = styleName.charAt(k1 + 1) == name.charAt(k1);
                k1++;
            }
            if (flag) {
                return k;
            }
        }
        
        return -1;
    }
    
    public int getStyleIndex1(String name) {
        if (name == null) {
            return -1;
        }
        
        Object data = getData(doors.getAuxSheet(), 50, 0);
        Object[] names;
        String styleName;
        
        if (data == null) {
            return 0;
        } else {
            names = (Object[]) data;
        }
        
        int length = names.length;
        
        for (int k = 0; k < length; k++) {
            styleName = (String) names[k];
            if (styleName != null) {
                // Matches the same way as getStyleIndex, using startsWith at offset 1 plus an
                // exact length check.
                boolean flag = styleName.startsWith(name, 1)
                    && (styleName.length() - 1 == name.length());
                if (flag) {
                	return k;
				}
            }
            
        }
        
        return -1;
    }
   
    public int getStyleIndexByID(int id) {
        DoorsRecord auxSheet = doors.getAuxSheet();
        int count = auxSheet.getRowCount(50);
        
        for (int k = 2; k < count; k++) {
            DoorsRecord auxSheet1 = doors.getAuxSheet();
            short[] style = (short[]) getData(auxSheet1, 50, k);
            if (style == null) {
                continue;
            }
            
            if (getStyleID(style) == id) {
                // Converts the row number back to the name index that getStyle(String) expects.
                return k - 2;
            }
        }
        
        return -1;
    }
   
    public String getStyleName(int index) {
        if (index < 0) {
            return null;
        }
        
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        
        if (names == null || names.length <= 0) {
            return null;
        }
        
        if (index >= names.length) {
            return null;
        }
        
        String styleName = names[index];
        if (styleName == null) {
            return null;
        } else {
            return styleName.substring(1);
        }
    }
   
    public int[] getStyleNamesForHotkey() {
        int[] styleNames = (int[]) getData(doors.getAuxSheet(), 50, 1);
        if (styleNames == null || styleNames.length == 0) {
            // An empty or missing hotkey row is filled with {0, 10} and written back, so later
            // calls read the stored array.
            styleNames = new int[] { 0, 10 };
            CodeClassifier.setRangeValue(doors, doors.getAuxSheet(), 50, 1, styleNames);
        }
        
        return styleNames;
    }
    
 
    public int[] getStyleRevision(int index) {
        int[] result = null;
        
        // Style revisions use table 51 with the same two-row offset as table 50.
        result = (int[]) getData(doors.getAuxSheet(), 51, index + 2);
        
        return result;
    }
    
  
    public int getStyleType(int index) {
        if (index < 0) {
            return 0;
        }
        
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        String value = names[index];
        
        if (value == null) {
            return 0;
        } else {
            // The first character of the stored name must be a digit, or parseInt throws. Index
            // must be below the names length.
            return Integer.parseInt(value.substring(0, 1));
        }
    }
    
  
    public short[] getTabset(AttributeSet2 attrSet) {
        return getTabset(attrSet.getAttributes(doors));
    }
    
  
    public short[] getTabset(short[] attrs) {
        int intAttr = getAttr(attrs, 145);
        
        if (intAttr < 0) {
            return null;
        } else {
            return (short[]) getObject(536870969, intAttr);
        }
    }
    
  
    public int getTarget(AttributeSet2 attrSet) {
        return getOtherAttribute(attrSet, 16370);
    }
    
   
    public final int getTemplateType(AttributeSet2 attrSet) {
        // Read from the other-attribute array, key 16525.
        int fontID = getAttribute(attrSet.getOtherAttr(),
            16525);
        
        return fontID;
    }
}
