package emo.pg.ptext;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.model.TableModel;
import emo.interfacekit.lookup.PackedTable;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.group.Slide;
import emo.pg.model.PresentationModel;
import emo.pg.undo.SlideNoEdit;
import emo.pg.undo.StateUndoEdit;
import emo.pg.undo.ParaRowUndo;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.wp.layout.WordComponentView;
import emo.wp.layout.FlowRootView;
import emo.wp.funcs.FUtilities;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;
import emo.wp.model.SheetNode;
import emo.wp.pastelink.LinkUpdateTask;
import app.wp.control.WPLayoutControl;

import java.util.ArrayList;

public final class PModelUtil { 

    /**
     * 将组件文本内容元素转成数组
     * @param document
     * @param elements
     * @param node
     * @return
     */
    public static Paragraph[] convertFTMdelToEleArray(Document2 document, Paragraph[] elements, SheetNode node) {
        // Node type 2 returns the input array itself; every other type builds a new array.
        if (node.getType() != 2) {
            AttributeTable table = document.getSysSheet().getAttributeHolder().getAttributeTable();
            ArrayList<Object> arrayList = new ArrayList<Object>();
            boolean isTable = false;
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].getElementType() == 111) {
					TextRangeElement rangeElement = (TextRangeElement) elements[i];
					short[] attSet = table.getShorts(268435469,rangeElement.getSharedAttrIndex());
					// Only style tables are expanded; other type-111 elements are copied as they
					// are and end any table run.
					boolean isStyleTable = PackedTable.lookup(attSet,-311) == 0;
					if(isStyleTable){
						int curTableIndex = PackedTable.lookup(rangeElement.getOthers(),16048);
						if(curTableIndex>=0) {    
							Object obj = document.getAuxSheet().getValueAt(89, curTableIndex);
							if(obj instanceof TableModel){
								TableModel tableModel = (TableModel)obj;
								
								// The table's paragraphs and nested tables must be read before its
								// column-89 entry is cleared below.
								Paragraph[] para1 = tableModel.getElement(document);
								if(para1 != null)
									for (int j = 0; j < para1.length; j++) {
									    if(para1[j] != null)
										arrayList.add(para1[j]);
									}
								
								Paragraph[] para2 = tableModel.getTables(document);
								if(para2 != null){
								    int len = para2.length;									
									for (int j = 0; j < len; j++) {
									    // Each nested table's column-89 entry is cleared and
									    // dropped from the table list along with the outer table.
									    if(para2[j].getElementType() == 111){
									        int indexEndOfTable = PackedTable.lookup(((TextRangeElement) para2[j]).getOthers() , 16048);
									        if(indexEndOfTable>=0){
									            Object obj2 = document.getAuxSheet().getValueAt(89, indexEndOfTable);
									            ((WPDocument)document).getTableList().remove(obj2);
	                                            AuxSheetUtil.setEntry(document, document.getAuxSheet(), 89, indexEndOfTable, null);
									        }
				                        }
									}
								}
								((WPDocument)document).getTableList().remove(obj);
	                            AuxSheetUtil.setEntry(document, document.getAuxSheet(), 89, curTableIndex, null);
								// While set, later elements that are not type 111 are skipped
								// until the next type-111 element that is not a style table.
								isTable = true;
							}
						}
					}else{
						arrayList.add(elements[i]);
						isTable = false;
					}
				} else if (!isTable){
				    arrayList.add(elements[i]);
				}
            }
            return (Paragraph[]) arrayList.toArray(new Paragraph[0]);
        }
        return elements;
    }

    /**
     * 若文本编辑器视图的子视图为给定根视图，则释放该子视图
     * @param oldRootView
     * @param index
     * @param endChar
     */
    private static void deReferenceView(FlowRootView oldRootView,int index,DoorsRecord endChar) {
        STWord word = ContentTypeUtil.getInstance().getTextEditor(endChar, index);
        if(word.getUI().getView().getChildView() == oldRootView) {
            WordComponentView oldChild = (WordComponentView)word.getUI().getView();
            oldChild.releaseChildView();
        }
    }

    /**
     * 处理批注内容
     * @param slidesView
     * @param word
     * @param focusOffset
     * @param isSetFocus
     */
    public static long dealNote(PresentationModel slidesView,STWord word, long focusOffset, boolean isSetFocus){
        // Editing an object of type 12 counts as note editing even when the component type is not
        // 11.
        boolean isNote = false;
        if(slidesView.getSpanX().getView() != null){
            EditableObject editObject = slidesView.getSpanX().getView().getEditObject();
            isNote = editObject != null && editObject.getObjectType() == 12;
        }
        if(word.getComponentType() == 11 || isNote){
            Slide slide = slidesView.compact();
            // With no slide there is no note to move to, so the caller's offset is kept.
            if(slide == null){
                return focusOffset;
            }
            if(slide.getTextStyle()){
                Document2 document = word.getDocument();
                ComposeElement textElement = slide.getComposeElement();
                long startOffsetNote = textElement.getStartOffset(document);
                if(isSetFocus){
                    slide.setHidden2(false);
                    // The undo edit is fired before the text is removed so undo can restore the
                    // visible state.
                    document.fireUndoableEditUpdate(new StateUndoEdit(slide,true,startOffsetNote));
                    document.setFlag(0, true);
                    ((WPDocument)document).removeRange(startOffsetNote, textElement.getEndOffset(document) - startOffsetNote - 1);
                    document.setFlag(0, false);
                }
                focusOffset = startOffsetNote;
            }
        }
        return focusOffset;
    }

    /**
     * 清除文档中的幻灯片格式
     * @param document
     */
    public static void deleteSlideFormat(Document2 document) {
        // Only sheets of type 0 are changed; other documents are left as they are.
        if(ColorHelper.getSheetFromDocument(document).getSheetType() == 0){
            long endOffset = document.getLength(0);
            SimpleAttributeSet set = new SimpleAttributeSet(new short[] { (short)-9, (short)0, (short)0});
            WPDocument wDocument = (WPDocument)document;
            wDocument.applyAttributesRange(0, endOffset, set);
            // The leaf at the document end gets an empty other-attribute array.
            document.getLeaf(endOffset).setOtherAttr(new short[0]);
            
            SimpleAttributeSet ps = new SimpleAttributeSet(new short[] { (short)-313, (short)0, (short)0});
            wDocument.mergeAttributes(0, endOffset, ps);
            
            //删除文字方向
            Paragraph sectionElement = document.getSection(0);
            int dir = ((AttributeStyleManager)document.getAttributeStyleManager()).getTextDirection(sectionElement);
            if (dir != 0) {
                SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                ((AttributeStyleManager) document.getAttributeStyleManager()).setTextDirection(attributeSet, 0);
                // Text direction is reset only when a non-zero direction is set on the first
                // section.
                wDocument.applyRange(0, 1, attributeSet);
            }
        }
    }
    
    /**
     * 获取二维数组中值除去另一个二维数组中元素后剩余的数值
     * @param start
     * @param end
     * @param src
     * @return
     */
    private static long[] getAreaExceptArray(long start, long end, long[] src) {
        if (src != null) {
            ArrayList<long[]> arrayList = new ArrayList<long[]>();
            boolean isFound = false;
            for (int i = 0; i < src.length; i += 2) {
                // A single pair covering the whole range ends the search; the method then returns
                // null.
                if (src[i] <= start && src[i + 1]  >= end) {
                    isFound = true; 
                    break;
                } else if((src[i] <= start && src[i + 1]  < end)||
                        (src[i] > start && src[i]  < end && src[i + 1]  >= end) ||
                        (src[i] > start && src[i + 1]  < end)){
                    arrayList.add(new long[] {src[i], src[i + 1]});
                }
            }
            if (!isFound) {
                if (arrayList.size() > 0) {
                    long iStart = start;
                    // Pairs touching the range start push iStart to their end and are dropped, so
                    // only pairs strictly inside remain.
                    for (int i = arrayList.size() - 1; i >= 0; i--) {
                        long[] l = arrayList.get(i);
                        if (l[0] <= start) {
                            iStart = Math.max(iStart, l[1]);
                            arrayList.remove(i);
                        }
                    }
                    long iEnd = end;
                    for (int i = (arrayList.size() > 0 ? arrayList.size() - 1 : -1); i >= 0; i--) {
                        long[] l = arrayList.get(i);
                        if (l[1] >= end) {
                            iEnd = Math.min(iEnd, l[0]);
                            arrayList.remove(i);
                        }
                    }
                    if (iEnd > iStart) {
                        if (arrayList.size() == 0) {
                            return new long[] {iStart, iEnd};
                        } else {
                            // When neither end moved, the range is split around the first inner
                            // pair and each side is resolved recursively against the remaining
                            // pairs.
                            if (iStart == start && iEnd == end) {
                                long[] temp = arrayList.get(0);
                                arrayList.remove(0);
                                if (arrayList.size() > 0) {
                                    long[] s = new long[arrayList.size() * 2];
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        s[i * 2] = arrayList.get(i)[0];
                                        s[i * 2 + 1] = arrayList.get(i)[1];
                                    }
                                    long[] v1 = getAreaExceptArray(iStart, temp[0], s);
                                    long[] v2 = getAreaExceptArray(temp[1], iEnd, s);
                                    if (v1 == null) {
                                        return v2;
                                    } else if (v2 == null) {
                                        return v1;
                                    } else {
                                        long[] result = new long[v1.length + v2.length];
                                        System.arraycopy(v1, 0, result, 0, v1.length);
                                        System.arraycopy(v2, 0, result, v1.length, v2.length);
                                        return result;
                                    }
                                } else {
                                    return new long[] {iStart, temp[0], temp[1], iEnd};
                                }
                            } else {
                                long[] s = new long[arrayList.size() * 2];
                                for (int i = 0; i < arrayList.size(); i++) {
                                    s[i * 2] = arrayList.get(i)[0];
                                    s[i * 2 + 1] = arrayList.get(i)[1];
                                }
                                return getAreaExceptArray(iStart, iEnd, s);
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    return new long[] {start, end};
                }
            }
            arrayList.clear();
            return null;
        }
        return new long[] {start, end};
    }
    
    
    /**
     * 获取除去特殊类型段落之外的区域
     */
    private static long[] getAreaExceptWTANDFTAndLR(Document2 document, long startOffset, long endOffset) {
        ArrayList<long[]> arrayList = new ArrayList<long[]>();
        long offset = startOffset;
        AttributeStyleManager manager = (AttributeStyleManager)document.getAttributeStyleManager();
        while(startOffset < endOffset){
            Paragraph para = document.getParagraph0(startOffset);
            int type = manager.getParaSpecialType(para);
            if (type == 1 || type == -48 || type == 0) {
                if (startOffset > offset) {
                    arrayList.add(new long[]{offset,startOffset});
                }
                // The pending stretch restarts after the special paragraph, so that paragraph is
                // never included.
                offset = para.getEndOffset(document);
            }
            startOffset = para.getEndOffset(document);
        }
        if (offset < endOffset) {
            arrayList.add(new long[]{offset, endOffset});
        }
        long[] areaArray = null;
        if (arrayList.size() > 0) {
            areaArray = new long[arrayList.size() * 2];
            for (int i = 0; i < arrayList.size(); i++) {
                areaArray[i * 2] = arrayList.get(i)[0];
                areaArray[i * 2 + 1] = arrayList.get(i)[1];
            }
        }
        return areaArray;
    }
    

    /**
     * Attributes are stored as triples: id followed by two values. Returns the two values of the
     * first matching triple packed into one int, or Integer.MIN_VALUE when the set is null, empty
     * or lacks the id.
     */
    public static int getCurrentParaAtrr(Document2 document, int dm_index, AttributeSet2 set) {
        short[] attributes = set.getAttributes(document);
        if (attributes == null)
            return Integer.MIN_VALUE;
        if (attributes.length == 0)
            return Integer.MIN_VALUE;

        for (int i = 0; i < attributes.length; i += 3) {
            if (attributes[i] == dm_index) {
                return PackedTable.pack(attributes[i + 1], attributes[i + 2]);
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns one entry per outline level 0 to 8; [0] holds the first character's attributes and
     * [1] the whole paragraph's. Only the first paragraph met at each level is recorded.
     */
    public static SimpleAttributeSet[][] getDocFormatPainter(STWord word, long start, long end) {
        Document2 document = word.getDocument();
        // The secondary style is set on the document before any style is read.
        WPLayoutControl.setSecondaryStyle(document);
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        SimpleAttributeSet[][] ntlSet = new SimpleAttributeSet[9][];// 每级段落：[0]为首字符的属性，[1]为整个段落的属性
        Paragraph para = null;
        for (long pos = start; pos <= end; pos = (long) (para.getEndOffset(document) + 1)) {
            para = document.getParagraph(pos);
            if (para == null) {
                break;
            } else {
                // 当前的段落属性
                AttributeSet2 currPara = para.getAttributes();
                int level = manager.getParaLevel(currPara);
                // A negative level is treated as level 1, not 0; levels above 8 are clamped to 8.
                if (level < 0) {
                    level = 1;
                } else if (level >= 9) {
                    level = 8;
                }
                // 大纲文本级别(0-8)
                if (ntlSet[level] == null) {
                    ntlSet[level] = new SimpleAttributeSet[2];
                    Paragraph ele = null;
                    if (start == end) {
                        // For a caret at a paragraph's last offset, the character before the caret
                        // supplies the formatting.
                        if (para.getStartOffset(document) != start && para.getEndOffset(document) - 1 == start) {
                            ele = document.getLeaf(start - 1);
                        } else {
                            ele = document.getLeaf(start);
                        }
                    } else if (pos == start) {
                        ele = document.getLeaf(start);
                    } else {
                        // 处理字符
                        ele = ElementTreeUtil.nextElementInRow(document, para, 0);
                    }

                    // 获取段落样式
                    SimpleAttributeSet styleAttr;
                    short[] style = manager.getStyle(manager.getBasedStyle(currPara));
                    if (style != null) {
                        // The style is cloned so removing attributes below leaves the stored style
                        // untouched. Only one parent level is merged.
                        styleAttr = new SimpleAttributeSet((short[]) style.clone());
                        // 获取styleAttr的父样式
                        short[] s = manager.getStyle(manager.getBasedStyle(styleAttr));
                        if (s != null) {
                            // 合并父样式中的属性到styleAttr对应属性中
                            s = AttributeTextBuilder.mergeStyles(s, styleAttr.getAttributes(document));
                            styleAttr = new SimpleAttributeSet(s);
                        }
                        // 去除段落样式中的-328和-307两个属性
                        styleAttr.removeAttr(-328);
                        styleAttr.removeAttr(-307);

                    } else {
                        styleAttr = new SimpleAttributeSet();
                    }

                    // The paragraph entry is set only when the selection covers the whole
                    // paragraph or runs past it; otherwise [1] stays null.
                    if (end > para.getEndOffset(document)
                            || (start <= para.getStartOffset(document) && end == para.getEndOffset(document))) {
                        // 选择区间至少有一个段落完整时，记录合并样式后的段落属性
                        short[] s = AttributeTextBuilder.mergeStyles(styleAttr.getAttributes(document), para.getAttributes(document));
                        ntlSet[level][1] = new SimpleAttributeSet(s);
                    }
                    // A copy, so removing -7 below does not change styleAttr.
                    short[] paraNTLSet = (short[]) styleAttr.getAttributes(document).clone();

                    // 取到当前段落首个文字的文字属性
                    short[] ntl = ele.getAttributes(document);
                    // 文字含有-303属性时，去除-7属性
                    if (AttributeTextBuilder.hasAttribute(ntl, -303)) {
                        paraNTLSet = AttributeTextBuilder.removeAttribute(paraNTLSet, -7);
                    }
                    // 合并当前段落样式属性和当前段落的段落字符
                    paraNTLSet = AttributeTextBuilder.mergeStyles(paraNTLSet, ntl);
                    // 去除特殊属性
                    SimpleAttributeSet ntlSettest = new SimpleAttributeSet(paraNTLSet);
                    removeSpecialAttributes(ntlSettest);
                    ntlSet[level][0] = ntlSettest;
                }
            }
        }
        return ntlSet;
    }
    
    /**
     * 获取元素所在的列，找不到时返回最后一列
     * @param entage
     * @param target
     * @return
     */
    public static int getElemCol(PresentationModel entage, Paragraph target) {
        // Searches the element list from the end; when the target is absent the last index is
        // returned, which is -1 for an empty list.
        DoorsRecord endChar = entage.getElementRecord();
        int focus = entage.getSelectionStart();
        int index = endChar.countElements(focus) - 1;
        
        for (int i = index; i >= 0; i--) {
            if(endChar.getElementAt(focus, i) == target) {
                index = i;
                break;
            } 
        }
        return index;
        
    }
    
    
     /**   
     * 根据幻灯片索引找到其element在数组中的索引
     * @param pModel
     * @param index
     * @return
     */
    public static int getElemIndex(PresentationModel pModel, int index) {
        // Slide 0 always maps to element 0.
        if(index == 0) {
            return 0;
        }
        
        Document2 document = pModel.getViewPort();
        
        long [] r = new long[2];
        TextUtils2.getSectionBounds(document, index - 1, r);
    
        // The element holding the previous slide's last section; the slide's own element follows
        // it, so a match at 3 returns 4. Without a match the last index is returned.
        Paragraph prePageCompElem = document.getSection(r[1] - 1);
        DoorsRecord endChar = pModel.getElementRecord();
        int focus = pModel.getSelectionStart();
        int length = endChar.countElements(focus) - 1;
        for (int i = length; i >= 0; i--) {
            if(endChar.getElementAt(focus, i) == prePageCompElem) {
                return i + 1;
            } 
        }
        
        return length;
     }
    
    /**
     * 获取目录文本style所在文档位置
     * @param document
     */
    private static long[] getIndexOrTocArea(Document2 document){
    	// Both results are flat start/end pairs: index entries come from type 1, table of contents
    	// entries from type 0.
    	long[] index = FUtilities.getIndexOrTocOffset(document,1);
    	long[] toc = FUtilities.getIndexOrTocOffset(document, 0);
    	if(index != null){
    		for(int i = 1; i < index.length; i+=2){
    			long pos = index[i];
    			// The length check keeps getText inside the document; a break character at an end
    			// offset is included in the area.
    			if(pos < document.getLength(0)){
    				if(document.getText(pos, 1).charAt(0) == '\r' || document.getText(pos, 1).charAt(0) == '\n'){
        				index[i] += 1;
        			}
    			}
    		}
    	}
    	if(toc != null){
    		for(int i = 1; i < toc.length; i+=2){
    			long pos = toc[i];
    			if(pos < document.getLength(0)){
    				if(document.getText(pos, 1).charAt(0) == '\r' || document.getText(pos, 1).charAt(0) == '\n'){
    					toc[i] += 1;
        			}
    			}
    		}
    	}
    	// Index pairs come first, then table of contents pairs; null when neither exists.
    	long[] area = null;
    	if(index != null){
    		area = index;
    	}
    	if(toc != null){
    		if(index != null){
    			area = new long[index.length + toc.length];
    			System.arraycopy(index, 0, area, 0, index.length);
    			System.arraycopy(toc, 0, area, index.length, toc.length);
    		}else{
    			area = toc;
    		}
    	}
	    return area;
    }
    
    /** 
     * 获取插入幻灯片的compElem,无则新插入
     * @param pModel
     * @param pageIndex
     * @param flag
     * @return
     */
    public static ComposeElement getInsertSlideElement(PresentationModel pModel, int pageIndex, boolean flag) {
       DoorsRecord endChar = pModel.getElementRecord();
       int focus = pModel.getSelectionStart(); 
       Document2 target = pModel.getViewPort();
       
       // A new slide paragraph is inserted only when flag is set and there is more than one page;
       // otherwise the existing element is used.
       if(flag) {
           if(pModel.clearElements() != null && pModel.clearElements().getOutlinePane() != null) {
               pModel.clearElements().getOutlinePane().initActiveCompoundEdit();
           }
           if(pModel.getPage() > 1) {
               int index = getElemIndex(pModel, pageIndex);
               ComposeElement ele = (ComposeElement)endChar.getElementAt(focus, index);
               // With no element at the index the paragraph goes at the document end.
               long pos = ele != null ? ele.getStartOffset(target) : target.getLength(0);
               // Synchronization, link updating and view events are suspended around the insert
               // and restored in reverse order before returning.
               TextUtils2.logoutSynchronize(pModel);
               LinkUpdateTask.setBusy(true);
               pModel.clearElements().getOutlinePane().stopViewEvent();
               ((WPDocument) target).insertText(pos, "\r", null);
               
               int startRow ;
               int endRow;
               if(ele == null) {
                   ele = (ComposeElement) endChar.getElementAt(focus, index-1);
                   // Appending: the previous element gives up its last row. With its end row at 12
                   // it ends at 11 and the new element covers rows 11 to 12.
                   startRow = ele.getEndParaRow(target)-1;
                   ele.setEndParaRow(startRow);
                   
                   endRow = startRow + 1;
               } else {
                   // Inserting before: with a start row of 5 the existing element starts at 6 and
                   // the new element covers rows 5 to 6.
                   endRow = ele.getStartParaRow(target) + 1;
                   ele.setStartParaRow(endRow);
                   startRow = endRow - 1;
               }
               
               ComposeElement compoElem = (ComposeElement)WpTextUtils.createParagraphElement(target,null, startRow, endRow);
               
               // The new element is registered at the index before the undo edit that refers to it
               // is fired.
               AuxSheetUtil.insertEntries(target, target.getSysSheet(), focus, index, 0,  new Object[] { compoElem });
               
               target.fireUndoableEditUpdate(new ParaRowUndo(pModel, compoElem, index));
               Slide slide = pModel.getSlideAt(pageIndex);
               if(slide != null) {
                   if(slide.isAutoFitWidth() != null) {
                            SimpleAttributeSet attr = new SimpleAttributeSet(); 
                            // The base style is "TITLE0" for master slides and "SLIDE0" otherwise.
                            String prefix = slide.isMaster() ? "TITLE" : "SLIDE";
                            int styleIndex = pModel.getStyleManager().getStyleIndex(prefix + "0", slide.isAutoFitWidth());
                            ((AttributeStyleManager) target.getAttributeStyleManager()).setBasedStyle(attr, styleIndex);
                            setParaAttributeReplace(target, pos, 1, attr);   
                  }
               }
                  
                pModel.clearElements().getOutlinePane().startViewEvent();
                target.fireUndoableEditUpdate(new SlideNoEdit(pModel, pModel.getColumn(), true));
                TextUtils2.loginSynchronize(pModel);
                LinkUpdateTask.setBusy(false);
                return compoElem;
           }
       }
       
       int index = getElemIndex(pModel, pageIndex);
       ComposeElement ele = (ComposeElement)endChar.getElementAt(focus, index);
       // Here the element at the index must exist, since its start row is read directly.
       Paragraph compoElem = AuxSheetUtil.findParagraph(endChar, ele.getStartParaRow(target), 0);
       Slide slide = pModel.getSlideAt(pageIndex);
       if(slide != null) {
           if(slide.isAutoFitWidth() != null) {
               long pos = compoElem.getStartOffset(target);
               
               SimpleAttributeSet attr = new SimpleAttributeSet(); 
               String prefix = slide.isMaster() ? "TITLE" : "SLIDE";
               int styleIndex = pModel.getStyleManager().getStyleIndex(prefix + "0", slide.isAutoFitWidth());
               ((AttributeStyleManager) target.getAttributeStyleManager()).setBasedStyle(attr, styleIndex);
               ((WPDocument) target).mergeAttributes(pos, 1, attr);
          }
       }
       
       return ele;
    }
    
    /**
     * 一组段落中最低段落级别
     * @param document
     * @param startIndex
     * @param endIndex
     * @return
     */
    public static int getLowestLevel(Document2 document, long startIndex, long endIndex) {
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        // Starts at 9, so 9 is returned when start exceeds end or no paragraph is found; otherwise
        // the smallest level number.
        int level = 9;
        Paragraph para = null;
        for (long i = startIndex; i <= endIndex; i = para.getEndOffset(document) + 1) {
            para = document.getParagraph(i);
            if (para != null) {
                AttributeSet2 attribute = para.getAttributes();
                int val = manager.getParaLevel(attribute);
                if (val < level)
                    level = val;
            } else {
                break;
            }
        }
        return level;
    }
}
