package emo.fc.html;

import emo.commonkit.ConstantPool;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.NumberParser2;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.fc.biff.CellAttrWriter;
import emo.style.FormulaToken;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {

    private Workbook workBook;
    private SheetView sheet;

    private DoorsRecord cellSheet;
    private CellAttrWriter cellFormatter;
    private ShapeReader context3;

    private boolean pendingFlag;

    private int rowIndex;
    private int conditionCount;

    /**
     * Each range adds one record holding its origin, its size and the record indices of its own
     * copies of every condition. Each record stores its own index in field 0. Only the range
     * records' indices are appended to indices.
     */
    private void loadConditionRanges(Node node, IntArrayList indices) {
        // Parse ConditionRanges collection.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
        	return;
        }
        
        int n = list.size();
        CellRange[] cr = null;

        Vector ccfs = new Vector(n*4/3+1);
        for (int i = 0; i < n; i++) {
            Node node1 = (Node) list.get(i);
            String name = node1.getName();
        	if ("Range".equalsIgnoreCase(name)) {
                cr = parseCellRanges(node1.getText());
            }else if ("Condition".equalsIgnoreCase(name)) {
            	loadConditionEntry(node1, ccfs);
            }
        }
        // Conditions with no Range element are dropped. If several Range elements appear, only the
        // last one parsed is used.
        if (cr == null) {
        	return;
        }
        
        int ccn = ccfs.size();
        int crn = cr.length;

        for(int i = 0; i < crn; i++) {
            Object[] cr2 = new Object[6];
            int startRow = cr[i].getStartRow();
            int startColumn = cr[i].getStartColumn();
            cr2[1] = startRow;
            cr2[2] = startColumn;
            // Stored as a height and width, not as end coordinates. A range covering rows 2 to 4
            // gives 4 - 2 + 1 = 3.
            cr2[3] = cr[i].getEndRow() - startRow + 1;
            cr2[4] = cr[i].getEndColumn() - startColumn + 1;

            // Slot c of cfIndexs holds the record built from condition c, so the order matches the
            // Condition elements in the source even though the loop runs backwards.
            int[] cfIndexs = new int[ccn];
            for(int c=ccn-1;c>=0;c--) {
                // Each range gets its own copy of the condition, because Value1 and Value2 are
                // replaced below by values parsed relative to that range's top-left cell. Writing
                // into the shared array would let the first range's parsed objects replace the
                // text that later ranges still need to parse.
                Object[] condition = (Object[]) ((Object[]) ccfs.elementAt(c)).clone();

                if(condition[3]!=null) {
                    String className = condition[3].toString();
                    Object operatable = sheet.parseCellValue(className, startRow, startColumn);
                    
                    // Text that parses to neither a wrapped value nor a number is parsed again
                    // with a leading "=". A bare expression in Value1 or Value2 then becomes a
                    // formula instead of staying plain text.
                    if(!(operatable instanceof ValueWrapper)&&!(operatable instanceof Number)) {
                        // retry the text as a formula
                        operatable = sheet.parseCellValue("=".concat(className), startRow, startColumn);
                    }
                    condition[3] = operatable;
                }
                if(condition[4]!=null) {
                	String className = condition[4].toString();
                    Object operatable = sheet.parseCellValue(className, startRow, startColumn);
                    if(!(operatable instanceof ValueWrapper)&&!(operatable instanceof Number)) {
                        // retry the text as a formula
                        operatable = sheet.parseCellValue("=".concat(className), startRow, startColumn);
                    }
                    condition[4] = operatable;
                }
                int cf = cellSheet.addRecord(condition);
                cellSheet.setValue(cf, 0, Integer.valueOf(cf));
                cfIndexs[c] = cf;
            }

            cr2[5] = cfIndexs;

            int cf = cellSheet.addRecord(cr2);
            cellSheet.setValue(cf, 0, Integer.valueOf(cf));
            indices.append(cf);
        }
    }

    private void loadPageBreaks(Node node, DoorsRecord node2) {
        // Parse PageBreaks container.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        List list = ((Element) node).content(false);
        if (list == null) {
        	return;
        }

        IntArrayList rows = new IntArrayList();
        IntArrayList cols = new IntArrayList();

        int n = list.size();
        while (--n >= 0) {
            Node node2x = (Node) list.get(n);
            if (node2x == null || node2x.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            final String text = node2x.getName();

            if ("ColBreaks".equalsIgnoreCase(text)) {
                List breaks = ((Element) node2x).content(false);
                if (breaks == null)
                    continue;

                int breakCount = breaks.size();
                while (--breakCount >= 0) {
                    Node node3x = (Node) breaks.get(breakCount);
                    if(node3x == null)
                        continue;

                    if (node3x.getNodeType() != Node.ELEMENT_NODE
                            || !"ColBreak".equalsIgnoreCase(node3x.getName()))
                        continue;

                    List<Node> xx = ((Element) node3x).content(false);
                    if (xx == null)
                        continue;

                    int columnNodeCount = xx.size();
                    while (--columnNodeCount >= 0) {
                        Node columnNode = xx.get(columnNodeCount);
                        if(columnNode == null)
                            continue;

                        if (!"Column".equalsIgnoreCase(columnNode.getName()))
                            continue;

                        // Column breaks are kept only for indices 1 to 255, and row breaks only
                        // for 1 to 65535. Zero, negative and out-of-range values are skipped.
                        int idx = NumberParser2.parseInt(columnNode.getText());
                        if (idx > 0 && idx < 256)
                            cols.append(idx);

                    }
                }

            } else if ("RowBreaks".equalsIgnoreCase(text)) {
                List breaks = ((Element) node2x).content(false);
                if (breaks == null)
                    continue;

                int breakCount = breaks.size();
                while (--breakCount >= 0) {
                    Node node3x = (Node) breaks.get(breakCount);
                    if (node3x == null)
                        continue;

                    if (node3x.getNodeType() != Node.ELEMENT_NODE
                            || !"RowBreak".equalsIgnoreCase(node3x.getName()))
                        continue;

                    List<Node> breaksAttr = ((Element) node3x).content(false);
                    if (breaksAttr == null)
                        continue;

                    int breakAttrCount = breaksAttr.size();
                    while (--breakAttrCount >= 0) {
                        Node breakAttr = breaksAttr.get(breakAttrCount);
                        if (breakAttr == null)
                            continue;

                        if (!"Row".equalsIgnoreCase(breakAttr.getName()))
                            continue;

                        int idx = NumberParser2.parseInt(breakAttr.getText());
                        if (idx > 0 && idx < 65536)
                            rows.append(idx);

                    }
                }

            }
        }

        // The break lists are collected by walking the children in reverse, so they are sorted
        // before storing. Duplicate indices are not removed. A list is written only when it is
        // non-empty, so any value already stored is kept otherwise.
        if (rows.size() > 0) {
            int[] rowBreaks = rows.toArray();
            Arrays.sort(rowBreaks);
            node2.setValue(201, 33, rowBreaks);
            rows.clear();
        }

        if (cols.size() > 0) {
            int[] colBreaks = cols.toArray();
            Arrays.sort(colBreaks);
            node2.setValue(201, 32, colBreaks);
            cols.clear();
        }
    }

    private void loadInputCells(Node node, SheetView sheet1) {
        // Parse input cell definitions (row/col input).
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }

        Element node1 = (Element) node;
        boolean existRowCell = false;
        List list = node1.content(false);
        if (list == null) {
            return;
        }

        CellRange cr = null;
        boolean columnInputCell = false;
        int r1 = 0;
        int c1 = 0;
        int r2 = 0;
        int c2 = 0;

        int n = list.size();
        while (--n >= 0) {
            Node node2 = (Node) list.get(n);
            String text = node2.getName();

            // A child whose text does not parse as a cell or range is skipped, whatever its
            // element name.
            FormulaToken rs = ReferenceParser.parseCellOrRange(node2.getText(), sheet1);
            if(rs==null)
                continue;

            if ("Range".equalsIgnoreCase(text)) {
                // The start is shifted down by one while the end is used unchanged. This mixes two
                // bases, which suggests the start becomes zero-based while the end stays as
                // parsed.
                cr = new CellRange(rs.row - 1, rs.column - 1, rs.endRow, rs.endColumn);

             }else if ("RowInputCell".equalsIgnoreCase(text)) {
                r1 = rs.row;
                c1 = rs.column;
                existRowCell = true;

             }else if ("ColumnInputCell".equalsIgnoreCase(text)) {
                r2 = rs.row;
                c2 = rs.column;
                columnInputCell = true;
            }
        }
        
        // A data table is added only when a Range is present and at least one input cell is given.
        // The kind argument is 2 when both input cells are given, 1 for a row input cell only, and
        // 0 for a column input cell only. The coordinates of the input cell that was not given are
        // passed as zero.
        if(cr!=null&&(existRowCell|columnInputCell)) {
        	pendingFlag = true;
        	if (existRowCell&&columnInputCell) {
            	cellFormatter.addDataTable(cr,2,r1,c1,r2,c2, workBook);
            } else if (!columnInputCell&&existRowCell) {
            	c2 = r2 = 0;
            	cellFormatter.addDataTable(cr,1,r1,c1,r2,c2, workBook);
            } else if (columnInputCell&&!existRowCell){
            	c2 = r2 = 0;
            	cellFormatter.addDataTable(cr,0,r1,c1,r2,c2, workBook);
            }	
        }
    }

    private void applyViewSetting(Node xx, String elementName, Object[] params, int[] intParams) {
        // The presence of a Hide element alone sets the flag to FALSE; the element's text is not
        // read.
        if ("HideHorizontalScrollBar".equalsIgnoreCase(elementName)) {
            params[1] = Boolean.FALSE;
        } else if ("HideVerticalScrollBar".equalsIgnoreCase(elementName)) {
            params[2] = Boolean.FALSE;
        } else if ("HideWorkbookTabs".equalsIgnoreCase(elementName)) {
            params[3] = Boolean.FALSE;
        } else if ("WindowHeight".equalsIgnoreCase(elementName)) {
            // Source sizes are divided by fixed factors near 15 and truncated toward zero. For
            // example, a WindowHeight of 1545 gives 1545 / 15.45 = 100.
            intParams[5] = (int) (NumberParser2.parseInt(xx.getText()) / 15.45);
        } else if ("WindowWidth".equalsIgnoreCase(elementName)) {
            intParams[4] = (int) (NumberParser2.parseInt(xx.getText()) / 15.04);
        } else if ("WindowTopX".equalsIgnoreCase(elementName)) {
            intParams[2] = (int) (NumberParser2.parseInt(xx.getText()) / 15.02);
        } else if ("WindowTopY".equalsIgnoreCase(elementName)) {
            intParams[3] = (int) (NumberParser2.parseInt(xx.getText()) / 15.45);
        } else if ("CalcuLation".equalsIgnoreCase(elementName)) {
            AppSettings.setSheetIndex(parseCalcMode(xx.getText()));
        } else if ("DonotCalcuLateBeforeSave".equalsIgnoreCase(elementName)) {
            AppSettings.setTelemetryDefault(false);
        } else if ("Date1904".equalsIgnoreCase(elementName)) {
            AppSettings.setDate1904(workBook.getParent(),true);
        } else if ("RefModeR1C1".equalsIgnoreCase(elementName)) {
            AppSettings.setStatusVisible(true);
        } else if ("DisplayDrawingObjects".equalsIgnoreCase(elementName)) {
            workBook.getParent().setValue(600001, 10, 5, Boolean.FALSE);
        } else if ("ActiveSheet".equalsIgnoreCase(elementName)) {
            // The value is stored one greater than the number in the text, so an ActiveSheet of 0
            // gives 1.
            params[0] = NumberParser2.parseInt(xx.getText()) + 1;
        }
    }

    private void loadConditionEntry(Node node, Vector<Object[]> output) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
        	return;
        }
        int n = list.size();

        Object[] items = new Object[6];
        items[2] = ConstantPool.integerZero;
        items[5] = ConstantPool.integerMinusOne;

        // Field 1 stays 1 unless a Qualifier element is present, in which case it becomes 0. By
        // default the operator is integer zero and the style index is -1.
        int bl = 1;
        for (int i = 0; i < n; i++) {
            Node node2 = (Node) list.get(i);
            String name = node2.getName();
            if ("Qualifier".equalsIgnoreCase(name)){
            	items[2] = conditionOperator(node2.getText());
            	bl = 0;
            }else if ("Value1".equalsIgnoreCase(name)){
            	items[3] = node2.getText();
            }else if ("Value2".equalsIgnoreCase(name)){
            	items[4] = node2.getText();
            }else if ("Format".equalsIgnoreCase(name)) {
            	Element fm = (Element) node2;
                String formatCss = fm.attributeValue("style", true);
                String[] declarations = StyleParser.splitTokens(formatCss, ';', ' ');
                // When the style attribute yields no declarations, the method returns without
                // adding the entry to output, so this condition is lost.
                if (declarations == null)
                    return;
                TextStyle textStyle = new TextStyle();
                for (int j = 0; j < declarations.length; j++) {
                	applyCssDeclaration(declarations[j], textStyle);
                }
                items[5] = getStyleIndex(textStyle);
            }
        }
        items[1] = bl;
        output.addElement(items);
    }

    /**
     * Moves the first element equal to value to targetIndex and shifts the elements between them
     * by one place to close the gap, keeping their order. For example, [5,7,9] with value 9 and
     * targetIndex 0 becomes [9,5,7]. If value is absent, index stays 0, so the element at position
     * 0 is the one moved. A targetIndex at or beyond the length, or equal to the found index,
     * leaves the array unchanged.
     */
    private void moveArrayValue(int[] array, int targetIndex, int value) {
        if (array == null || array.length == 0) {
            return;
        }
        int n = array.length;
        int index = 0;
        for (int i = 0; i < n; i++) {
            if (array[i] == value) {
                index = i;
                break;
            }
        }
        if (targetIndex > index && targetIndex < n) {
            int tempValue = array[index];
            for (int i = index; i < targetIndex; i++) {
                array[i] = array[i + 1];
            }
            array[targetIndex] = tempValue;
        } else if (targetIndex < index && targetIndex < n) {
            int tempValue = array[index];
            for (int i = index; i > targetIndex; i--) {
                array[i] = array[i - 1];
            }
            array[targetIndex] = tempValue;
        }
    }
}
