package emo.fc.oox.xlsx;

import emo.style.FormulaToken;
import emo.style.TextStyle;
import app.doors.CellRange;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.object.FormulaCommonError;
import emo.fc.biff.NumberFormatHelper;
import emo.fc.ooxml.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.RelationResolver;
import emo.book.model.SheetView;
import emo.book.model.ViewState;
import emo.book.model.CellStyle;
import emo.ole.convert.PageSettings;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.data.DefinedName;
import emo.sheet.data.Formula;

import java.util.Enumeration;
import java.util.Hashtable;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class SSToXLSX extends ExportContext {
	
	private SheetView		sheet;
	
	private IntHashtable2	cellAttrIndexHash;
	
	private OOXPivotWriter pivotWriter;
	
	
	public Namespace x14acNameSpace;

	
    
    /**
     * Every margin goes through NumberFormatHelper.pointsToMillimetres. Header and footer are
     * taken from getLeftSpace and getRightSpace.
     */
    private void writePageMargins(PageSettings pageSetting, Element parentEntry) {
        Element pageMargins = parentEntry.addElement("pageMargins");
        pageMargins.addAttribute("left", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getLeftMargin())).toString());
        pageMargins.addAttribute("right", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getRightMargin())).toString());
        pageMargins.addAttribute("top", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getTopMargin())).toString());
        pageMargins.addAttribute("bottom", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getBottomMargin())).toString());
        pageMargins.addAttribute("header", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getLeftSpace())).toString());
        pageMargins.addAttribute("footer", 
                Double.valueOf(NumberFormatHelper.pointsToMillimetres(pageSetting.getRightSpace())).toString());
    }
    
    private void writePageProperties(Element entry, RelationResolver relResolver, int sheetIndex) {
        
    	PageSettings pageSettings = sheet.getPageSettings();
    	// Without page settings, none of the print elements are written.
    	if (pageSettings == null) {
    		return;
    	}
    	
        // These four children follow the order the worksheet schema requires: printOptions,
        // pageMargins, pageSetup and then headerFooter. The header and footer step also receives
        // the pageSetup element.
        writePrintOptions(pageSettings, entry);
        writePageMargins(pageSettings, entry);
        Element pageSetup = writePageSetup(pageSettings, entry, relResolver, sheetIndex);
        writeHeaderFooter(entry, pageSetup, sheetIndex);
    }
    
    private Element writePageSetup(PageSettings pageSetting, Element entry, RelationResolver relResolver, int sheetIndex) {
        
    	Element pageSetupEntry = entry.addElement("pageSetup");
        pageSetupEntry.addAttribute("paperSize", String.valueOf(pageSetting.getPaperSize()));
        final int zoomScale = pageSetting.getPaperSource();
        // 100 is the default scale, so it is omitted.
        if (zoomScale != 100) {
            pageSetupEntry.addAttribute("scale", String.valueOf(zoomScale));
        }
        if (pageSetting.isAutoOrientation()) {
            pageSetupEntry.addAttribute("orientation", "landscape");
        }
        int rowCount = pageSetting.getRowCount();
        // Counts outside 1..32767 become 0, and a count of exactly 1 is left out because 1 is the
        // schema default. For example, 40000 gives "0", 1 gives nothing and 3 gives "3".
        if (rowCount < 1 || rowCount > 32767) {
            rowCount = 0;
        }
        if (rowCount != 1) {
            pageSetupEntry.addAttribute("fitToWidth", 
                    String.valueOf(rowCount));
        }
        int colCount = pageSetting.getColumnCount();
        if (colCount < 1 || colCount > 32767) {
            colCount = 0;
        }
        if (colCount != 1) {
            pageSetupEntry.addAttribute("fitToHeight", 
            		String.valueOf(colCount));
        }
        if (pageSetting.isGridOn()) {
            pageSetupEntry.addAttribute("pageOrder", "overThenDown");
        }
        // Only 1 and 2 map to a cellComments value. Any other nonzero byte writes nothing.
        final byte cellComment = pageSetting.getGridType();
        if (cellComment != 0) {
            String sValue = null;
            if (cellComment == 1) {
                sValue = "atEnd";
                pageSetupEntry.addAttribute("cellComments", sValue);
            } else if (cellComment == 2) {
                sValue = "asDisplayed";
                pageSetupEntry.addAttribute("cellComments", sValue);
            }
        }
        // Only 1, 2 and 3 map to an errors value. Other nonzero bytes write nothing.
        final byte printError = pageSetting.getPrintRange();
        if (printError != 0) {
            String sValue = null;
            if (printError == 1) {
                sValue = "blank";
                pageSetupEntry.addAttribute("errors", sValue);
            } else if (printError == 2) {
                sValue = "dash";
                pageSetupEntry.addAttribute("errors", sValue);
            } else if (printError == 3) {
                sValue = "NA";
                pageSetupEntry.addAttribute("errors", sValue);
            }
        }
        if (pageSetting.isDraft()) {
            pageSetupEntry.addAttribute("blackAndWhite", "1");
        }

        return pageSetupEntry;
    }
    
    private void writePane(Element paneEntry, int viewObjPos, 
            int whichSelection, int paneState, float zoom) {
        int pxXSplit = 0;
        int pxYSplit = 0;
        int twpXSplit = 0;
        int twpYSplit = 0;
        boolean isFrozen = (paneState == 1);
        
        byte activityPane = 2;
        Object pxXSplitObj = auxSheet
        		.getValue(viewObjPos, 0);
                      
        if (pxXSplitObj != null) {
            // A frozen x split accepts an Integer or a truncated Float. An unfrozen one is read
            // only from a Float, so an Integer leaves the split at 0.
            if (isFrozen) {
                if (pxXSplitObj instanceof Integer) {
                    pxXSplit = ((Integer) pxXSplitObj).intValue();
                    twpXSplit = pxXSplit;
                } else if (pxXSplitObj instanceof Float){
                	pxXSplit = (int)((Float)pxXSplitObj).floatValue();
                	twpXSplit = pxXSplit;
                }
            } else {
                if (pxXSplitObj instanceof Float) {
                    Float f = (Float) pxXSplitObj;
                    // An unfrozen x split stored as a Float is rounded and then reduced by 4. If
                    // that leaves zero or less, the plain rounded value is used instead. For
                    // example, 10.6 gives 11 - 4 = 7, and 3.2 gives 3 - 4 = -1, which falls back
                    // to 3.
                    pxXSplit = (int) ( f.floatValue() + 0.5 ) - 4;
                    if (pxXSplit <= 0) {
                        pxXSplit = (int) ( f.floatValue() + 0.5 );
                    }
                    twpXSplit = pxXSplit;
                }
            }
        }
        
        Object pxYSplitObj = auxSheet
        		.getValue(viewObjPos, 1);
        if (pxYSplitObj != null) {
            if (pxYSplitObj instanceof Integer) {
                pxYSplit = ((Integer) pxYSplitObj).intValue();
                twpYSplit = pxYSplit;
            } else if (pxYSplitObj instanceof Float) {
                Float f = (Float) pxYSplitObj;
                pxYSplit = (int) f.floatValue();
                twpYSplit = pxYSplit;
            }
        }
        
        Object isActivityObj = auxSheet.getValue(viewObjPos, 2);
        // With no stored Integer, or with whichSelection of 4 or more, the pane comes from
        // whichSelection: 4 gives 2, 8 gives 1, and anything else gives 0.
        if ((isActivityObj == null) || (!(isActivityObj instanceof Integer)) || (whichSelection >= 4)) {
            if (whichSelection == 4)
                activityPane = 2;
            else if (whichSelection == 8) {
                activityPane = 1;
            } else
                activityPane = 0;
        }
        else
        {
            // the stored pane numbers 0 and 3 are swapped relative to the written ones
            activityPane = ((Integer)isActivityObj).byteValue();
            if (activityPane == 0)
                activityPane = 3;
            else if (activityPane == 3) {
                activityPane = 0;
            }
        }
        // For whichSelection 1 to 3, the splits are scaled by 20 * zoom and rounded. For example,
        // 30 at zoom 1.0 gives 600, and 30 at 0.75 gives 450.5, truncated to 450.
        if ((whichSelection > 0) && (whichSelection < 4)) {
            twpXSplit = (int) (twpXSplit * 20 * zoom 
                    + 0.5);
            twpYSplit = (int) (twpYSplit * 20 * zoom 
                    + 0.5);
        } else {
            // Otherwise the offsets from the split record at field 13 are subtracted, but only
            // from positive splits. A split that drops to 0 or below makes the pane element
            // disappear below.
            int topOffset = 0;
            int leftOffset = 0;
            Object splitObjPosObj = this.auxSheet.getRawValue(viewObjPos, 13);
            if (splitObjPosObj != null && splitObjPosObj instanceof Integer) {
            	int splitObjPos = (Integer) splitObjPosObj;
            	Object topOffsetObj = this.auxSheet.getRawValue(splitObjPos, 0);
            	topOffset = topOffsetObj != null && topOffsetObj instanceof Integer ? ((Integer) topOffsetObj).intValue() : 0;
            	Object leftOffsetObj = this.auxSheet.getRawValue(splitObjPos, 1);
            	leftOffset = leftOffsetObj != null && leftOffsetObj instanceof Integer ? ((Integer) leftOffsetObj).intValue() : 0;
            }
            if(twpXSplit > 0) {
            	twpXSplit -= leftOffset;
            }
            if(twpYSplit > 0) {
            	twpYSplit -= topOffset;
            }
        }
        // The top-left cell is looked up even when no pane is written. A missing or non-Integer
        // row or column counts as 0.
        int cellObjPos = NumberFormatHelper.getIntProperty(whichSelection, viewObjPos, this.auxSheet);
        
        
        int topRow = 0;
        int leftCol = 0;
        Object topRowObj = this.auxSheet.getValue(cellObjPos, 0);
        if(topRowObj != null && topRowObj instanceof Integer) {
        	topRow = (Integer)topRowObj;
        }
        Object leftColObj = this.auxSheet.getValue(cellObjPos, 1);
        if(leftColObj != null && leftColObj instanceof Integer) {
        	leftCol = (Integer)leftColObj;
        }
        
        // The pane element is added only if some split is still positive after the adjustments
        // above. From here on, paneEntry points at the new child.
        if ((twpXSplit > 0) || (twpYSplit > 0)) {
            paneEntry = paneEntry.addElement("pane");
            if (twpXSplit > 0) {
            	paneEntry.addAttribute("xSplit", 
                        String.valueOf(twpXSplit));
            }
            if (twpYSplit > 0) {
            	paneEntry.addAttribute("ySplit", 
                        String.valueOf(twpYSplit));
            }

            paneEntry.addAttribute("topLeftCell", 
            		ColorUtil.toCellRef(topRow, leftCol));
            paneEntry.addAttribute("activePane", 
                    ColorUtil.toPaneName(activityPane));
            if (isFrozen) {
                paneEntry.addAttribute("state", "frozen");
            }
        }
    }
    
    private void writePhoneticPr(Element phoneticPrElement) {
        Element fontIdEntry = phoneticPrElement.addElement("phoneticPr");
        fontIdEntry.addAttribute("fontId", "0");
        fontIdEntry.addAttribute("type", "noConversion");
    }
    
    private void writePivotCaches(Element rootEntry) {
		Hashtable<Integer, String> cacheIDVec = pivotWriter.getCacheIdVec();
		// No element is written when the writer has no caches.
		if (cacheIDVec == null || cacheIDVec.size() <= 0) {
			return;
		}
		Element parentEntry = rootEntry.addElement("pivotCaches");
		// Hashtable key order is unspecified, so pivotCache elements are not sorted by cache id.
		Enumeration<Integer> enumeration_ID = cacheIDVec.keys();
		while (enumeration_ID.hasMoreElements()) {
			int id = ((Integer) enumeration_ID.nextElement()).intValue();
			String cacheName = cacheIDVec.get(id);
			Element pc = parentEntry.addElement("pivotCache");
			pc.addAttribute("cacheId", String.valueOf(id));
			addRAttribute(pc, "id", cacheName);
		}
	}
    
    private void writePrintOptions(PageSettings pageSettings, 
    		Element entry) {
        // parentEntry stays null until the first option applies and is then passed on to each
        // later step, so printOptions is created only when some option is on.
        Element parentEntry = null;
        if ( pageSettings.isFitToPage()) {
            parentEntry = createChildElement(entry, null, "printOptions");
            parentEntry.addAttribute("headings", "1");
        }
        if (pageSettings.isHeaderFooterOn()) {
            parentEntry = createChildElement(entry, parentEntry, "printOptions");
            parentEntry.addAttribute("gridLines", "1");
        }
        if (pageSettings.getHeaderType() == 1) {
            parentEntry = createChildElement(entry, parentEntry, "printOptions");
            parentEntry.addAttribute("horizontalCentered", "1");
        }
        if (pageSettings.getFooterType() == 1) {
            parentEntry = createChildElement(entry, parentEntry, "printOptions");
            parentEntry.addAttribute("verticalCentered", "1");
        }
    }
    
    private void writeProtectOptions(Element entry, Element sheetProtectParentEntry,
    		boolean[] protect, 
            int psd) {
        // The protect array needs at least 13 entries. Indexes 0 and 1 are inverted: false writes
        // "1" for the selection rights. Indexes 2 to 12 write "0" when true.
        if (!protect[0]) {
            sheetProtectParentEntry = 
            	createSheetProtection(entry, sheetProtectParentEntry, psd);
            sheetProtectParentEntry.addAttribute(	"selectLockedCells", "1");
        }
        
        if (!protect[1]) {
        	sheetProtectParentEntry = 
        		createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"selectUnlockedCells", "1");
        }
        
        if ( protect[2]) {
        	sheetProtectParentEntry = 
        		createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"formatCells", "0");
        }
        
        if ( protect[3]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"formatColumns", "0");
        }
        
        if ( protect[4]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"formatRows", "0");
        }
        
        if ( protect[5]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"insertColumns", "0");
        }
        
        if ( protect[6]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"insertRows", "0");
        }
        
        if ( protect[7]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"insertHyperlinks", "0");
        }
        
        if ( protect[8]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute("deleteColumns", "0");
        }
        
        if ( protect[9]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"deleteRows", "0");
        }
        
        if ( protect[10]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"sort", "0");
        }
        
        if ( protect[11]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute(	"autoFilter", "0");
        }
        
        if ( protect[12]) {
        	sheetProtectParentEntry = 
                createSheetProtection(entry, sheetProtectParentEntry, psd);
        	sheetProtectParentEntry.addAttribute("pivotTables", "0");
        }
    }
    
    private void writeProtectedRanges(Element rootEntry) {
		
		Object[] protectedRangeNames = auxSheet.getValues(214);
		if (protectedRangeNames == null) {
			return;
		}
		Element parentEntry = null;
		// Ranges are walked from last to first, so their elements come out in reverse of the
		// stored order.
		for (int i = protectedRangeNames.length - 1; i >= 0; i--) {
			if (protectedRangeNames[i] != null || (protectedRangeNames[i] instanceof DefinedName)) {
				
				DefinedName pr = (DefinedName)protectedRangeNames[i];
				
				String defName = pr.getPath();
				if (defName != null) {
					defName = defName.trim();
				}
				if (defName == null) {
					continue;
				}
				// Names are trimmed first. Empty names and names longer than 256 characters are
				// skipped, as are ranges with no tokens.
				if (defName.length() == 0 || defName.length() > 256) {
					continue;
				}
				FormulaToken[] tokens = pr.getRanges(sheet);
				if (tokens == null || tokens.length == 0) {
					continue;
				}
				parentEntry = createChildElement(rootEntry, parentEntry, "protectedRanges");
				Element protectedRangeEntry = parentEntry.addElement("protectedRange");
				// An Integer protection value of -1 means no password, and any other Integer is
				// written as hex. A String[] needs three non-null entries: hash, salt and spin
				// count, in that order.
				if (pr.getProtectionIndex() >= 0) {
					Object secure = sheet.getSheetObject(215, pr.getProtectionIndex());
					if (secure != null && (secure instanceof Integer)) {
						int password = (Integer) secure;
						if (password != -1) {
							String hfp = ColorUtil.toPasswordHex(password);
							protectedRangeEntry.addAttribute("password", hfp);
						}
					} else if (secure != null && (secure instanceof String[])) {
						String[] secureVal = (String[]) secure;
						if (secureVal.length >= 3 && secureVal[0] != null && secureVal[1] != null
								&& secureVal[2] != null) {
							protectedRangeEntry.addAttribute("algorithmName", "SHA-512");
							protectedRangeEntry.addAttribute("hashValue", secureVal[0]);
							protectedRangeEntry.addAttribute("saltValue", secureVal[1]);
							protectedRangeEntry.addAttribute("spinCount", secureVal[2]);
						}
					}
				}
				protectedRangeEntry.addAttribute("sqref", addressToREF(tokens));
				protectedRangeEntry.addAttribute("name", defName);
			}
		}
	}
    
    private void writeProtection(Element xf, TextStyle ts) {

		boolean willWrite = false;
		Element slcEntry = null;
		// Only values that differ from the defaults are written (locked 0, hidden 1).
		// applyProtection is set just when at least one of them was written.
		if (ts.hasSpacingBefore && !ts.spacingBefore) {
			slcEntry = createChildElement(xf, slcEntry, "protection");
			slcEntry.addAttribute("locked", "0");
			willWrite = true;
		}
		if (ts.hasSpacingAfter && ts.spacingAfter) {
			slcEntry = createChildElement(xf, slcEntry, "protection");
			slcEntry.addAttribute("hidden", "1");
			willWrite = true;
		}

		if (willWrite) {
			xf.addAttribute("applyProtection", "1");
		}
	}
    
    private void writeRccValue(Element parent, Object value, CellRange range, String showValue) {
		
		// The r attribute is set before the null checks, so even an empty change carries its
		// reference.
		parent.addAttribute("r", ColorUtil.toRangeRef(range));
		if (value == null || range == null) {
			return;
		}
		if (value instanceof Number) {
			Element v = parent.addElement("v");
			v.addText(showValue);
		} else if (value instanceof Formula) {
			Element f = parent.addElement("f");
			// The first character of showValue is dropped before the text is written as the
			// formula.
			f.addText(showValue.substring(1));
		} else if (value instanceof Boolean) {
			parent.addAttribute("t", "b");
			Element b = parent.addElement("v");
			boolean v = (Boolean) value;
			b.addText(v ? "1" : "0");	
		} else if (value instanceof FormulaCommonError) {
			parent.addAttribute("t", "e");
			Element v = parent.addElement("v");
			// Error text has every '*' turned into '#'.
			v.addText(showValue.replace('*', '#'));
		} else {
			// Anything that is not a number, formula, boolean or error is written as an inline
			// string. A ComposeElement keeps its runs, and everything else becomes plain text.
			boolean isCompose = value instanceof ComposeElement;
			parent.addAttribute("t", "inlineStr");
			Element ins = parent.addElement("is");
			if (isCompose) {
				ComposeElement ce = (ComposeElement) value;
				createSIElement(ce, ins);
			} else {
				Element need = ins.addElement("t");
				addText(need, showValue);
			}
		}
	}
    
    private void writeRevisions(ViewState vs, String oname, String newname, int rId) {
		Document doc = DocumentHelper.createDocument();
		Element revisionEntry = doc.addElement("revisions", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		
		revisionEntry.add(relNameSpace);
		revisionEntry.add(mcNameSpace);
		revisionEntry.addAttribute(new QName("Ignorable", mcNameSpace), "x14ac");
		revisionEntry.add(this.x14acNameSpace);
		
		// A revision record is written only for rId above 1, and its rId is written one lower (5
		// becomes "4"). For lower ids, an empty revisions part is still created and registered.
		if (rId > 1) {
			String type = vs.getType(); 
			if (type.equals(ChangeHistoryStrings.cellChange)) {
				Element rcc = revisionEntry.addElement("rcc");				
				rcc.addAttribute("rId", String.valueOf(rId - 1));
				rcc.addAttribute("sId", 
						String.valueOf(vs.getSheetId()));
				if (vs.getOldValue() != null) {
					Object old = vs.getOldValue();
					Element oc = rcc.addElement("oc");
					// The old cell prefers the target range and falls back to the source range.
					// The new cell always uses the source range.
					CellRange range = vs.getTargetRange();
					if (range == null) {
						range = vs.getRange();
					}
					
					writeRccValue(oc, old, range, vs.getOldText());
				}
				Element nc = rcc.addElement("nc");
				writeRccValue(nc, vs.getNewValue(), vs.getRange(), vs.getNewText());
			} else if (type.equals(ChangeHistoryStrings.rangeMove)) {
				Element rm = revisionEntry.addElement("rm");
				rm.addAttribute("rId", String.valueOf(rId - 1));
				rm.addAttribute("sheetId", 
						String.valueOf(vs.getTargetSheetId() == -1 ? vs.getSheetId() : vs.getTargetSheetId()));
				rm.addAttribute("source", ColorUtil.toRangeRef(vs.getRange()));
				rm.addAttribute("destination",  ColorUtil.toRangeRef(vs.getTargetRange()));
				rm.addAttribute("sourceSheetId", String.valueOf(vs.getSheetId()));
			}
		}

		this.createXmlFile(oname, doc);
		this.contentType.addOverride(newname, 
				"application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml");
		
	}

    private Element writeRowAttr(Element rowEntry, int row,
    		int firstCellCol, int lastCellCol, int[] outlineLevels) {
    	CellStyle style = sheet.getRowStyle(row);
		rowEntry.addAttribute("r", String.valueOf(row + 1));
        // The row is 0-based here and written 1-based. A last column of 0 or below is written as 1
        // in spans.
        rowEntry.addAttribute("spans", ColorUtil.toSpans(firstCellCol, lastCellCol > 0 ? lastCellCol : 1));
        int indexI = sheet.getRowFormatIndex(row);
        if (indexI >= 0) {
            // The sheet's row format index is mapped through cellAttrIndexHash to the xf index
            // written as s.
            String formatValue = String.valueOf(cellAttrIndexHash.get(indexI));
            rowEntry.addAttribute("s", formatValue);
            rowEntry.addAttribute("customFormat", "1");
        }
        if ( style != null ) {
        	// The style's indent is written as the row height. Zero writes "0", a positive value
        	// writes that value, and a negative value writes no ht, although customHeight is still
        	// set.
        	float ht = style.getIndent();
        	if(ht == 0f) {
        		rowEntry.addAttribute("ht", "0");
        	}else if (ht > 0f) {
        		rowEntry.addAttribute("ht", String.valueOf(ht));
        	}
        	rowEntry.addAttribute("customHeight", "1");
        	// outlineLevel is written only when a row style exists, the row lies inside the array
        	// and the level is above 0.
        	if( outlineLevels != null){
        		if( (row < outlineLevels.length) && (outlineLevels[row] > 0) )
        			rowEntry.addAttribute("outlineLevel",  String.valueOf(outlineLevels[row]));
        	}
        }
        
        if (sheet.isRowHidden(row)) {
            rowEntry.addAttribute("hidden", "1");
        }
        // dyDescent is always written as the fixed value 0.15.
        rowEntry.addAttribute(new QName("dyDescent", this.x14acNameSpace), "0.15");
        return rowEntry;
    }
    
 
    private void writeScenarios(Element parent) {
	
		// Field 11 of record 210 lists the scenario record ids. In each record, 1 is the name, 3
		// the comment, 5 locked, 6 hidden and 7 the input cell ids.
		int[] count = (int[]) auxSheet.getValue(210, 11);
		if (count != null && count.length > 0) {
			Element scenarios = parent.addElement("scenarios");
			for (int i : count) {
				Object[] vs = auxSheet.getRecord(i);
				Element parentEntry = scenarios.addElement("scenario");
				parentEntry.addAttribute("name", (String)vs[1]);
				if ((Boolean)vs[5]) {
					parentEntry.addAttribute("locked", "1");
				}
				
				if ((Boolean)vs[6]) {
					parentEntry.addAttribute("hidden", "1");
				}
				
				int[] cellIds = (int[])vs[7];
				int length = cellIds == null ? 0 : cellIds.length;
				// count is the number of input cells. A scenario with none still gets its
				// attributes but no inputCells.
				parentEntry.addAttribute("count", String.valueOf(length));
				// user is always the current application user, not a value stored with the
				// scenario.
				parentEntry.addAttribute("user", AppSettings.getUserName());
				parentEntry.addAttribute("comment", String.valueOf(vs[3]));
				if (length <= 0) {
					continue;
				}
				for (int j = 0; j < length; j++) {
					Object[] infos = auxSheet.getRecord(cellIds[j]);
					Element input = parentEntry.addElement("inputCells");
					// Each input record holds the row at 0, the column at 1 and the value text at
					// 2. Each one is written as a one-cell area.
					input.addAttribute("r", 
							ColorUtil.toAreaRef(
									(Integer)infos[0], (Integer)infos[1], 
									(Integer)infos[0], (Integer)infos[1]));
					input.addAttribute("val", (String)infos[2]);
				}
			}
		}
	}
    
    
    private void writeSelection(Element entry, int viewObjPos,
            int section) {
    	// The loop index maps to a pane number: 0 to 3, 1 to 1, 2 to 2 and 3 to 0.
    	final byte[] sec2Pane = {3, 1, 2, 0};
        for (int i = 0; i < sec2Pane.length; ++i) {
            // Sections 1 and 4 drop indexes 1 and 3, and sections 2 and 8 drop indexes 2 and 3, so
            // only panes that exist for that split kind get a selection.
            if ((((section == 1) || (section == 4)) && ((i == 1) || (i == 3)))
                    || (((section == 2) || (section == 8)) && ((i == 2) || (i == 3)))) {
                continue;
            }
                Object selObjPosObj  = auxSheet.getValue(viewObjPos, 13 + i);
                
                if (selObjPosObj != null && (selObjPosObj instanceof Integer)) {
                	int selObjPos = (Integer)selObjPosObj;
                	// Selection record positions below 250 are passed over.
                	if (selObjPos < 250) {
                		continue;
                	}
                	Object activCellRowObj = auxSheet.getValue(selObjPos, 2);
                	
                	int activCellRow = 0;
                	if (activCellRowObj != null 
                			&& (activCellRowObj instanceof Integer)) {
                		activCellRow = (Integer)activCellRowObj;
                	}
                	Object activCellColObj = auxSheet.getValue(selObjPos, 3);
                	int activCellCol = 0;
                	if (activCellColObj != null 
                			&& (activCellColObj instanceof Integer)) {
                		activCellCol = (Integer)activCellColObj;
                	}
                	
                	
                	Object RangesObj = auxSheet.getValue(selObjPos, 4);
                	if (RangesObj != null && (RangesObj instanceof CellRange[])) {
                		CellRange[] Ranges = (CellRange[])RangesObj;
                		Element parentEntry = entry.addElement("selection");
                		parentEntry.addAttribute("pane", 
                                ColorUtil.toPaneName(sec2Pane[i]));
                		String rangeRef;
                		
                		// With no ranges, the active cell alone serves as both activeCell and
                		// sqref.
                		if (Ranges.length == 0) {
                			parentEntry.addAttribute("activeCell", 
                                    ColorUtil.toCellRef(activCellRow, activCellCol));
                			rangeRef = ColorUtil.toCellRef(activCellRow, activCellCol);
                		}else {
                			int actX = getActiveCellId(Ranges, activCellRow, activCellCol);
                			if(actX >= 0) {
                				parentEntry.addAttribute("activeCell", 
                                        ColorUtil.toCellRef(activCellRow, activCellCol));
                				parentEntry.addAttribute("activeCellId", String.valueOf(actX));
                			}else {
            					parentEntry.addAttribute("activeCell",
            									ColorUtil.toSqref(Ranges));
            				}
                			rangeRef = ColorUtil.toSqref(Ranges);
                		}
                		parentEntry.addAttribute("sqref", rangeRef);
                	}
                }
                // Section 0 is handled by index 0 alone, which is pane 3. The skip rules never
                // match section 0, so this return is always reached on the first pass.
                if (section == 0){
                    return;
                }
        }
        
    }
}
