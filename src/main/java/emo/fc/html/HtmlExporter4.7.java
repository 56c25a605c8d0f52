package emo.fc.html;

import emo.commonkit.CellTextUtil;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.model.DocumentStore;
import emo.book.model.ValueWrapper;
import emo.style.TextStyle;
import emo.doors.settings.AppSettings;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.book.text.model.Document2;
import emo.doc.export.html.ExportConstants;
import emo.editor.control.EditableObject;
import emo.fc.para.FileUtil2;
import emo.fc.convert.ShapeUtil;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.data.DefinedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.io.HTMLWriter;

public class HtmlExporter4 {

    protected String fileExtension;
    private boolean drawingsVisible;
    private Vector<Integer> hiddenRows;

    protected SheetView sheet;

    protected int currentRow;

    protected int colIndex;

    private Workbook workbook;

    private DoorsRecord sheetModel;

    private int activeSheetIndex;

    private ExportResources namespaces;

    private IntHashtable2 commentIndex;

    private int commentCount;

    private Document2 document;

    private StringBuffer buffer = new StringBuffer();

    private StringBuffer textBuffer = new StringBuffer();

    // Writes the sheet tab bar into "<name>.files/tabscript.htm" beside the given file.
    private void writeTabScript(String path, int sheetCount) throws IOException {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("html");
        Element head = root.addElement("head");

        Element metaElement = head.addElement("meta");
        metaElement.addAttribute("http-equiv", "Content-Type");
        metaElement.addAttribute("content", ExportConstants.CONTENT_TYPE, false);

        Element titleLink = head.addElement("link");
        titleLink.addAttribute("id", "Main-File");
        titleLink.addAttribute("rel", "Main-File");
        // Only the file name part is kept, and the link climbs one folder because this page lives
        // inside the ".files" folder.
        titleLink.addAttribute("href", "../" + path.substring(path.lastIndexOf(File.separator) + 1));

        // The active sheet's index is worked out from the stored activeSheetIndex before the head
        // script is written.
        writeTabHeadScript(head, workbook.getSheetIndex(this.activeSheetIndex));

        Element styleElement = head.addElement("STYLE");
        buffer.setLength(0);
        buffer.append("\n<!--\n");
        buffer.append("A {text-decoration:none;color:#000000;font-size:9pt;}");
        buffer.append("\n");
        buffer.append("-->\n");
        styleElement.addText(buffer.toString(), false);

        Element body = root.addElement("body");
        body.addAttribute("topmargin", "0");
        body.addAttribute("leftmargin", "0");
        body.addAttribute("bgcolor", "#808080");

        Element table = body.addElement("table");
        table.addAttribute("border", "0");
        table.addAttribute("cellspacing", "1");

        Element tr = table.addElement("tr");
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        // Only the first sheetCount entries are listed, and the link number is the position i + 1,
        // not a running count, so hiding sheet 2 still gives the third tab "Sheet3" plus the file
        // extension.
        for (int i = 0; i < sheetCount; i++) {
            SheetView sheet = sheetVector.elementAt(i);
            // Null and hidden sheets get no cell at all, yet still use up their number, so links
            // stay in line with the per-sheet file names.
            if (sheet == null || sheet.isHidden()) {
                continue;
            }
            Element td = tr.addElement("td");
            // White is set first as the fallback and is replaced when the sheet has its own tab
            // colour, so the cell always carries some bgcolor.
            td.addAttribute("bgcolor", "#FFFFFF");
            DoorsRecord sheetModel = sheet.getDoorsSheet();
            Integer sheetBackgroundColor = (Integer) sheetModel.getObject(
                    201, 27);
            if (sheetBackgroundColor != null) {
                String colorValue = colorToHtml(new com.android.a.a.g(sheetBackgroundColor.intValue()), "#FFFFFF");
                td.addAttribute("bgcolor", colorValue);
            }
            td.addAttribute("nowrap", "true");

            Element b = td.addElement("B");
            Element ahref = b.addElement("a");
            this.buffer.setLength(0);
            this.buffer.append("Sheet");
            this.buffer.append(i + 1);
            this.buffer.append(this.fileExtension);
            ahref.addAttribute("href", this.buffer.toString());
            ahref.addAttribute("target", "frSheet");
            Element font = ahref.addElement("font");
            Integer color = (Integer) sheetModel.getObject(201, 28);
            if (color != null) {
                String txtColor = colorToHtml(new com.android.a.a.g(color.intValue()), "#000000");
                font.addAttribute("color", txtColor);
            }
            font.addAttribute("STYLE", "font-size:10pt");
            font.addText(sheet.getName(), true);
        }

        FileOutputStream os = new FileOutputStream(new File(path));
        HTMLWriter writer = new HTMLWriter(os);
        this.buffer.setLength(0);
        // The sibling folder name is the target path cut at its last '.', so "out/book.htm" gives
        // "out/book.files/tabscript.htm"; a path without any '.' makes lastIndexOf return -1 and
        // substring throw.
        this.buffer.append(path.substring(0, path.lastIndexOf(".")));
        this.buffer.append(".files");
        this.buffer.append(File.separator);
        this.buffer.append("tabscript.htm");
        FileOutputStream txtos = new FileOutputStream(new File(this.buffer.toString()));
        writer.getOutputFormat().setEncoding(ExportConstants.ENCODING);
        // The writer is built on the target file's stream and then repointed at the tab script
        // stream, so the tab bar lands only in tabscript.htm while the target file is opened,
        // truncated and left empty.
        writer.setOutputStream(txtos);
        writer.write(doc);
        // The document is emptied after writing so the tree is not held on to; anything that must
        // read it has to run before this line.
        doc.clearContent();
        writer.close();
        txtos.close();
        os.close();
    }

    private void writeDefinedNames(Element sheetEle) {
        Vector<DocumentStore> namedVector = workbook.getNamedVector();
        // A null or empty list of names writes nothing; null entries and unnamed entries are
        // passed over.
        if (namedVector == null) {
            return;
        }
        int count = namedVector.size();
        if (count == 0) {
            return;
        }
        QName qn_mNode = new QName("ExcelName", namespaces.excelNamespace);
        QName qn_nameNode = new QName("Name", namespaces.excelNamespace);
        QName qn_sheetIndex = new QName("SheetIndex", namespaces.excelNamespace);
        QName qn_mainForm = new QName("Formula", namespaces.excelNamespace);
        for (int i = 0; i < count; i++) {
            DefinedName name = (DefinedName) namedVector.elementAt(i);
            if (name == null || name.getName() == null) {
                continue;
            }
            Element nameNode = sheetEle.addElement(qn_mNode);
            Element name_mSub = nameNode.addElement(qn_nameNode);
            name_mSub.addText(name.getName());
            int sid = name.getSheetId();
            // A sheet id of 0 or below is taken as workbook scope and gets no SheetIndex; a scoped
            // name gets the sheet's position counted from 1.
            if (sid > 0) {
                String index = numberToString(workbook.getSheetIndex(sid) + 1);
                nameNode.addElement(qn_sheetIndex).addText(index);
            }
            // The name is compiled against the workbook's parent before its tokens are read, so
            // the expression is in place when the formula text is built.
            name.compile(workbook.getParent());
            String formula = FormulaFormatter.formatTokens(name.getExpression().getTokenArray(),
                    workbook.getSheet(), 0, 0);
            nameNode.addElement(qn_mainForm).addText(formula, true);
        }
    }

    private void writeComment(Element sheetEle, int id) {
        EditableObject eo = (EditableObject) sheetModel.getObject(49, id);
        if (eo == null) {
            return;
        }
        // Only objects of type 10 are exported as comments; anything else does not use up a
        // number.
        if (eo.getType() != 10) {
            return;
        }

        // Comments are numbered from 1 in the order they are written, and the same number ties
        // together the object id in commentIndex and the _com_, _anchor_, _msocom_ and _msoanchor_
        // ids.
        commentCount++;
        if (commentIndex == null) {
            commentIndex = new IntHashtable2();
        }
        // The index table is made on first use, so it stays null until a comment has been written.
        commentIndex.put(eo.getObjectId(), commentCount);

        String count = numberToString(commentCount);
        // The marker sits inside the "[if !supportAnnotations]" conditional element, the same kind
        // of block that writeCommentScript opens for its show and hide script.
        Element specificShape = sheetEle.addIFElement("[if !supportAnnotations]", (short) 15);
        Element commentNode = specificShape.addElement("SPAN");
        commentNode.addAttribute("class", "msocomspan1");
        Element commentNode2 = commentNode.addElement("SPAN");
        commentNode2.addAttribute("class", "msocomspan2");

        String sheetID = "_com_" + count;
        String anchorID = "_anchor_" + count;
        commentNode2.addAttribute("id", anchorID);
        textBuffer.setLength(0);
        textBuffer.append("msoCommentShow('");
        textBuffer.append(sheetID);
        textBuffer.append("','");
        textBuffer.append(anchorID);
        textBuffer.append("')");
        commentNode2.addAttribute("onmouseover", textBuffer.toString());
        String mouseoutText = "msoCommentHide('" + sheetID + "')";
        commentNode2.addAttribute("onmouseout", mouseoutText);
        commentNode2.addAttribute("language", "JavaScript");
        Element anchorNode = commentNode2.addElement("a");
        anchorNode.addAttribute("class", "msocomanch");
        anchorNode.addAttribute("HRef", "#_msocom_" + count);
        anchorNode.addAttribute("Name", "_msoanchor_" + count);
        anchorNode.addText("[" + count + "]");

    }

    private void writeWorkbookProperties(Element docProperties, String folderName) {
        Element excelWorksheets = docProperties.addElement(new QName("ExcelWorksheets", namespaces.excelNamespace));
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        int count = sheetVector.size();
        QName qn = new QName("ExcelWorksheet", namespaces.excelNamespace);
        for (int i = 0; i < count; i++) {
            SheetView sheet = sheetVector.elementAt(i);
            if (sheet == null) {
                continue;
            }
            Element excelWorksheet = excelWorksheets.addElement(qn);
            // Each worksheet entry takes its position i + 1, so a null slot leaves a gap in the
            // numbering instead of shifting later sheets.
            writeWorksheetEntry(excelWorksheet, sheet, folderName, i + 1);
        }

        Element styleSheetNode = docProperties.addElement(new QName("StyleSheet", namespaces.excelNamespace));
        buffer.setLength(0);
        buffer.append("./");
        buffer.append(folderName);
        buffer.append("/");
        buffer.append("stylesheet");
        buffer.append(".css");
        styleSheetNode.addAttribute("HRef", buffer.toString());

        DoorsRecord docModel = workbook.getDoorsSheet(600001);
        DoorsRecord rec = this.workbook.getDoorsSheet(0);
        int[] ids = (int[]) rec.getObject(11, 1);
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                Object[] a = rec.getArray(id);
                // The entry's first slot is read and unboxed before the null check just below, so
                // a null array or a null first slot throws here; entries whose special id type is
                // not 0 are passed over.
                if (CellTextUtil.getSpecialIdType(((Integer) a[0]).intValue()) != 0) {
                    continue;
                }
                if (a != null) {
                    if ((a[1] instanceof Boolean) && !((Boolean) a[1]).booleanValue()) {
                        docProperties.addElement(new QName("HideHorizontalScrollBar", this.namespaces.excelNamespace));
                    }
                    if ((a[2] instanceof Boolean) && !((Boolean) a[2]).booleanValue()) {
                        docProperties.addElement(new QName("HideVerticalScrollBar", this.namespaces.excelNamespace));
                    }
                    if ((a[3] instanceof Boolean) && !((Boolean) a[3]).booleanValue()) {
                        docProperties.addElement(new QName("HideWorkbookTabs", this.namespaces.excelNamespace));
                    }
                    // Window size and position come from the record with id 600001, slots 4, 5, 2
                    // and 3, each scaled by its own factor; for example a height of 100 becomes
                    // WindowHeight 1545 after truncation.
                    int[] b = (int[]) docModel.getObject(5, 2);
                    int wh = (int) (b[5] * 15.45D);
                    docProperties.addElement(new QName("WindowHeight", this.namespaces.excelNamespace)).addText(numberToString(wh));
                    int ww = (int) (b[4] * 15.04D);
                    docProperties.addElement(new QName("WindowWidth", this.namespaces.excelNamespace)).addText(numberToString(ww));
                    int wtx = (int) (b[2] * 15.02D);
                    docProperties.addElement(new QName("WindowTopX", this.namespaces.excelNamespace)).addText(numberToString(wtx));
                    int wty = (int) (b[3] * 15.45D);
                    docProperties.addElement(new QName("WindowTopY", this.namespaces.excelNamespace)).addText(numberToString(wty));
                    int tabSheetID = ((Integer) a[0]).intValue();
                    int tabSheetIndex = workbook.getSheetIndex(tabSheetID);
                    // Index 0 is never written as ActiveSheet, so the first sheet is left as the
                    // default.
                    if (tabSheetIndex > 0) {
                        docProperties.addElement(new QName("ActiveSheet", this.namespaces.excelNamespace)).addText(numberToString(tabSheetIndex));
                    }
                    // SelectedSheets is written only when the list holds more than one entry, and
                    // its text is the list's size.
                    if (this.hiddenRows != null && this.hiddenRows.size() > 1) {
                        docProperties.addElement(new QName("SelectedSheets", this.namespaces.excelNamespace)).addText(numberToString(this.hiddenRows.size()));
                    }
                }
                // Only the first entry that passes the type test is used; the loop stops after it
                // whether or not its array was present.
                break;
            }
        }
        writeDpi(AppSettings.getDpi(), docProperties);

        if (AppSettings.isTelemetryAllowed()) {
            docProperties.addElement(new QName("DonotCalcuLateBeforeSave", this.namespaces.excelNamespace));
        }

        if (AppSettings.isAllTextShown(workbook.getParent())) {
            docProperties.addElement(new QName("Date1904", this.namespaces.excelNamespace));
        }

        if (AppSettings.isSilentMode()) {
            docProperties.addElement(new QName("RefModeR1C1", this.namespaces.excelNamespace));
        }

        if (!drawingsVisible) {
            docProperties.addElement(new QName("DisplayDrawingObjects", this.namespaces.excelNamespace)).addText("HideAll");
        }

        writeWorkbookOptions(docProperties);

    }

    private void writeDataValidations(Element sheetEle, int[] ids) {
        int length = ids.length;
        QName qn_dataValidation = new QName("DataValidation", namespaces.excelNamespace);
        QName qn_range = new QName("Range", namespaces.excelNamespace);

        for (int i = 0; i < length; i++) {
            Object[] dvObj = sheetModel.getEntry(ids[i]);
            // The second entry's id is read from slot 5 of the first before the first is checked
            // for null, so a null first entry throws here rather than returning.
            Object[] dobObj = sheetModel.getEntry(Integer
                    .parseInt(dvObj[5].toString()));
            // An empty entry or an empty address ends the whole method, so the validations after
            // it are not written either.
            if (dvObj == null || dvObj.length == 0) {
                return;
            }
            int eCol = Integer.parseInt(dvObj[4].toString());
            int sCol = Integer.parseInt(dvObj[2].toString());
            int eRow = Integer.parseInt(dvObj[3].toString());
            int sRow = Integer.parseInt(dvObj[1].toString());
            // The address is built from the start cell plus a width and height; a range from
            // column 2 to 4 spans 3 columns.
            String address = CellTextUtil.formatAbsoluteAddress(sCol, sRow,
                    eCol - sCol + 1, eRow - sRow + 1);
            if (address == null || address.length() == 0) {
                return;
            }
            Object val0 = dobObj[3];
            Element dvNode = sheetEle.addElement(qn_dataValidation);
            dvNode.addElement(qn_range).addText(address);

            // Any failure while reading the fields is logged and only this validation is cut
            // short; its Range element has already been added, so a partial node stays in the
            // output.
            try {
                Object obj;
                int validateType = 0;
                if ((obj = dobObj[1]) != null) {
                    validateType = Integer.parseInt(obj.toString());
                    if (validateType != 0) {
                        dvNode.addElement(new QName("Type",
                                namespaces.excelNamespace)).addText(
                                validationTypeName(validateType));
                    }
                }
                if ((obj = dobObj[2]) != null) {
                    int op = (Integer) obj;
                    // Operator 0 is left out and the type is written only when non-zero, so the
                    // zero defaults never appear in the output.
                    if (op != 0) {
                        dvNode.addElement(new QName("Qualifier",
                                namespaces.excelNamespace)).addText(operatorName(op));
                    }
                }
                // These flags are written as empty marker elements only when they are stored as
                // Boolean false; a missing or non-Boolean value writes nothing.
                if ((obj = dobObj[5]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("UseBlank",
                                namespaces.excelNamespace));
                    }
                }
                if ((obj = dobObj[6]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("ComboHide",
                                namespaces.excelNamespace));
                    }
                }
                Object val1 = dobObj[4];
                // A first value with no second becomes a single Value; with both present they
                // become Min and Max; with no first value neither is written.
                if (val0 != null && val1 == null) {
                    String strValue = null;
                    if (val0 instanceof ValueWrapper) {
                        strValue = sheet.formatExpression((ValueWrapper) val0, 0, 0);
                    } else {
                        strValue = val0.toString();
                    }
                    // For types 3 and 7 the text is wrapped in double quotes; any quotes already
                    // inside it are left as they are.
                    if (validateType == 3 || validateType == 7) {
                        strValue = "\"" + strValue + "\"";
                    }
                    dvNode.addElement(new QName("Value",
                            namespaces.excelNamespace)).addText(strValue);
                } else
                if (val0 != null && val1 != null) {
                    String minStr = null;
                    if (val0 instanceof ValueWrapper) {
                        minStr = sheet.formatExpression((ValueWrapper) val0,
                                0, 0);
                    } else {
                        minStr = val0.toString();
                    }
                    dvNode.addElement(new QName("Min", namespaces.excelNamespace)).addText(minStr);
                    String maxStr = null;
                    if (val1 instanceof ValueWrapper) {
                        maxStr = sheet.formatExpression((ValueWrapper) val1,
                                0, 0);
                    } else {
                        maxStr = val1.toString();
                    }
                    dvNode.addElement(new QName("Max", namespaces.excelNamespace)).addText(maxStr);
                }

                if ((obj = dobObj[7]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("InputHide",
                                namespaces.excelNamespace));
                    }
                }

                if ((obj = dobObj[8]) != null && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("InputTitle", namespaces.excelNamespace)).addText(obj.toString());
                }

                if ((obj = dobObj[9]) != null && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("InputMessage",
                            namespaces.excelNamespace)).addText(obj.toString());
                }

                if ((obj = dobObj[10]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("ErrorHide",
                                namespaces.excelNamespace));
                    }
                }

                if ((obj = dobObj[11]) != null) {
                    int errLevel = (Integer) obj;
                    // Only error levels 1 and 2 are written; any other level, 0 included, leaves
                    // ErrorStyle out.
                    if (errLevel == 1
                            || errLevel == 2) {
                        dvNode.addElement(new QName("ErrorStyle",
                                namespaces.excelNamespace)).addText(
                                levelName(errLevel));
                    }
                }

                if ((obj = dobObj[13]) != null
                        && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("ErrorMessage",
                            namespaces.excelNamespace)).addText(obj.toString());
                }

                if ((obj = dobObj[12]) != null
                        && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("ErrorTitle",
                            namespaces.excelNamespace)).addText(obj.toString());
                }
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
    }

    // True when the cell above or the cell to the left carries the matching flag.
    private boolean isNeighborFlagged(TextStyle parts) {
        int height1 = 0;
        int height2 = 0;

        // Neighbours are looked up only when they exist, so the first row never checks the row
        // above and the first column never checks the column to the left.
        if (this.currentRow >= 1) {
            TextStyle part2 = this.sheet.getCellAttributes(this.currentRow-1, this.colIndex);
            // The flag on the cell above is its bottom border and the flag on the cell to the left
            // is its right border; the argument is not used.
            if ((part2 != null) && (part2.bottomBorder)) {
                height1 = 1;
            }
        }
        if (this.colIndex >= 1) {
            TextStyle part3 = this.sheet.getCellAttributes(this.currentRow, this.colIndex-1);
            if ((part3 != null) && (part3.rightBorder)) {
                height2 = 1;
            }
        }
        return (height1 != 0) || (height2 != 0);
    }

    /**
     * Unknown codes fall through the switch and return null.
     */
    private String operatorName(int op) {
        String strOp = null;
        switch (op) {
            case 0:
                strOp = "Between";
                break;
            case 1:
                strOp = "NotBetween";
                break;
            case 2:
                strOp = "Equal";
                break;
            case 3:
                strOp = "NotEqual";
                break;
            case 4:
                strOp = "Greater";
                break;
            case 5:
                strOp = "Less";
                break;
            case 6:
                strOp = "GreaterOrEqual";
                break;
            case 7:
                strOp = "LessOrEqual";
        }
        return strOp;
    }

    private String quoteYenText(String val, int type) {
        // Only for type 2 is a leading ¥ quoted, and only when no quoted ¥ is present yet, so
        // running this twice changes nothing more.
        if ((type == 2) && (val.startsWith("¥")) && (val.indexOf("\"¥\"") == -1)) {
            return replaceChar(val, '¥', "\"¥\"");
        }
        return val;
    }


    private void writeCommentScript(Element sheetEle) {
        Element IFElement = sheetEle.addIFElement("[if !supportAnnotations]", (short) 15);

        Element styleElement = IFElement.addElement("STYLE");
        styleElement.addAttribute("id", "dynCom");
        styleElement.addAttribute("type", "text/css");
        // The style element is given an empty comment so it is written out with content even
        // though its rules are added later by the script.
        styleElement.addComment(" ");

        buffer.setLength(0);
        buffer.append("\n");
        buffer.append("function msoCommentShow(com_id,anchor_id)\n");
        buffer.append("{\n");
        buffer.append("   if(msoBrowserCheck())\n");
        buffer.append("   {\n");
        buffer.append("       c = document.all(com_id);\n");
        buffer.append("       a = document.all(anchor_id);\n");

        buffer.append("       if (null != c)\n");
        buffer.append("       {\n");
        buffer.append("           var cw = c.offsetWidth;\n");
        buffer.append("           var ch = c.offsetHeight;\n");
        buffer.append("           var aw = a.offsetWidth;\n");
        buffer.append("           var ah = a.offsetHeight;\n");
        buffer.append("           var x = a.offsetLeft;\n");
        buffer.append("           var y = a.offsetTop;\n");
        buffer.append("           var el = a;\n");
        buffer.append("           while (el.tagName != \"BODY\")\n");
        buffer.append("           {\n");
        buffer.append("               el = el.offsetParent;\n");
        buffer.append("               x = x + el.offsetLeft;\n");
        buffer.append("               y = y + el.offsetTop;\n");
        buffer.append("           }\n");
        buffer.append("           var bw = document.body.clientWidth;\n");
        buffer.append("           var bh = document.body.clientHeight;\n");
        buffer.append("           var bsl = document.body.scrollLeft;\n");
        buffer.append("           var bst = document.body.scrollTop;\n");

        // The popup is put to the left of the anchor only when it would run past the right edge
        // and still fits on the left; otherwise it opens to the right. The same rule is used for
        // top and bottom below.
        buffer.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n");
        buffer.append("           {\n");
        buffer.append("               c.style.left = x + aw - ah / 2 - cw;\n");
        buffer.append("           }\n");
        buffer.append("           else\n");
        buffer.append("           {\n");
        buffer.append("               c.style.left = x + ah/2;\n");
        buffer.append("           }\n");

        buffer.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n");
        buffer.append("           {\n");
        buffer.append("               c.style.top = y + ah/2 - ch;\n");
        buffer.append("           }\n");
        buffer.append("           else\n");
        buffer.append("           {\n");
        buffer.append("               c.style.top = y + ah/2;\n");
        buffer.append("           }\n");
        buffer.append("           c.style.visibility = \"visible\";\n");
        buffer.append("       }\n");
        buffer.append("   }\n");
        buffer.append("}\n");
        buffer.append("\n");
        buffer.append("function msoCommentHide(com_id)\n");
        buffer.append("{\n");
        buffer.append("   if(msoBrowserCheck())\n");
        buffer.append("   {\n");
        buffer.append("       c = document.all(com_id)\n");
        buffer.append("       if (null != c)\n");
        buffer.append("       {\n");
        buffer.append("           c.style.visibility = \"hidden\";\n");
        // A hidden comment is also parked far off screen, matching the msocomtxt rules, so it
        // takes no place in the layout.
        buffer.append("           c.style.left = \"-10000\";\n");
        buffer.append("           c.style.top = \"-10000\";\n");
        buffer.append("       }\n");
        buffer.append("   }\n");
        buffer.append("}\n");
        buffer.append("\n");
        buffer.append("function msoBrowserCheck()\n");
        buffer.append("{\n");
        buffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n");
        buffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n");
        buffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n");
        buffer.append("   return ie4;\n");
        buffer.append("}\n");
        buffer.append("\n");
        buffer.append("if (msoBrowserCheck())\n");
        buffer.append("{\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n");
        buffer.append("}\n");
        String script = buffer.toString();

        Element element = IFElement.addElement("script");
        element.addAttribute("language", "JavaScript");
        // The script goes in as a comment inside the script element, so the markup writer does not
        // escape its quotes and angle brackets.
        element.addComment(script);
    }

    // Adds the text line by line, with a BR element at each line feed.
    private void addMultilineText(Element element, String text) {
        int beginIndex = 0;
        // Character 10 is the line feed; text with none is added whole, with no BR.
        int pos = text.indexOf(10);
        if (pos < 0) {
            // A piece holding a space or a non-ASCII character goes through the plain addText; any
            // other piece is added with the extra flag set.
            if ((text.indexOf(' ') != -1)
                    || (FileUtil2.containsNonAscii(text))) {
                element.addText(text);
            } else {
                element.addText(text, true);
            }
            return;
        }
        beginIndex = pos + 1;
        String strtext = text.substring(0, pos);
        if ((strtext.indexOf(' ') != -1) || (FileUtil2.containsNonAscii(strtext))) {
            element.addText(strtext);
        } else {
            element.addText(strtext, true);
        }
        element.addElement("BR");
        while (true) {
            int endIndex = text.indexOf(10, beginIndex);
            if (endIndex < 0) {
                break;
            }
            strtext = text.substring(beginIndex, endIndex);
            if ((strtext.indexOf(' ') != -1)
                    || (FileUtil2.containsNonAscii(strtext))) {
                element.addText(strtext);
            } else {
                element.addText(strtext, true);
            }
            element.addElement("BR");
            beginIndex = endIndex + 1;
        }
        // The text after the last line feed is always added, even when empty, so text ending in a
        // line feed adds an empty piece after its last BR.
        strtext = text.substring(beginIndex);
        if ((strtext.indexOf(' ') != -1) || (FileUtil2.containsNonAscii(strtext))) {
            element.addText(strtext);
        } else {
            element.addText(strtext, true);
        }
    }

}
