package emo.fc.html;

import com.java.IntHashtable;
import com.javax.swing.text.Style;
import emo.book.model.CellAttribute;
import emo.api.book.FormulaCell;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.api.book.Workbook;
import emo.api.cell.CellFormat;
import emo.api.text.style.StyleAttributes;
import emo.api.text.style.StyleContext;
import emo.commonkit.CellCache;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.biff.CellAttrWriter;
import emo.fc.convert.ShapeUtil;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {

	private String[][] cellTexts;
	private CellFormat[][] cellFormats;
	private DoorsRecord docView;
	private WStyleSheet styleSheet2;
	private com.android.a.a.g[] colorPalette;
	private Vector<String> cssFiles;
	private String[] colorNames;
	private String basePath;
	private StyleContext styleContext;
	private Hashtable<Integer, Integer> rowHeightMap;
	private Hashtable<Integer, Integer> colSpanLimits;
	private Vector<SheetView> cellFormatList;
	private int pageMode;
	private int lastRowHeight;
	private boolean statusFlag;
	private AttributeTable context2;
	private Hashtable<StyleAttributes, Integer> attrIdCache;
	private IntArrayList boldRanges;
	private IntArrayList hiddenColumns;
	private Hashtable<Integer, CellAttribute> formattedCells;
	private String borderStyleNames;
	private Hashtable<String, Style> namedStyles;
	private Vector<String> classNames2;
	private Hashtable<Integer, Integer> cellWidthMap;
	private Hashtable<Integer, Integer> cellHeights;
	private Workbook workBook;  
	private TableCursor libSet;
	private DoorsRecord doorsSheet;
	private int currentIndex;
	private SheetView sheet;
	private CellAttrWriter cellFormatter;
	private DoorsRecord cellSheet;
	private DoorsRecord docWriter;
	private ShapeReader context3;

	private int imageRow		= 0;
	
	private int colCount		= 0;

	private Object[] autoFilterCriteria;
	private int[] filterOperators;
	private int[] filterIds;
	private IntArrayList filterState;
	private IntHashtable idMap;
	private Vector<CellRange> frames;
	private Vector<FormulaCell> formulaCells;
	private Vector<int[]> boxRanges;
	private Hashtable<String, TextStyle> styleByName = new Hashtable<>();
	private Hashtable<String, Integer> columnByName = new Hashtable<>();
	private Vector<String> classNames = new Vector<>();
	private Vector<TextStyle> cellStack = new Vector<>();
	private HtmlContext context;
	private String baseDir;
	private String baseName;
	private Vector<String> textParts;
	private Vector<StyleAttributes> textStyles;
	private IntArrayList blockModel;
	private Hashtable<Object, Style> styleTable;
	private WStyleSheet styleSheet;
	private StringBuffer textBuffer;
	
	public void addHandlers(final Document document) {
		// The MHTML source is read before any handler is registered, so the handlers can rely on
		// it having been read.
		if(context.mhtmlMode) 
			context.readMhtmlSource(document);
		ElementHandler cssParse = null;
		String cmd = null;
		
		// Sheet conversion mode. Each handler below is keyed by an exact element path, so a table
		// nested any other way than these paths gets no row handler and is not imported.
		if(pageMode == 0){ // 工作表的转换
			
			// /HTML/BODY/IMG
			document.addHandler("/HTML/BODY/IMG", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						insertImage(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/STYLE，加入样式文件 ----------------------------------
			document.addHandler("/HTML/BODY/STYLE", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					// The handler removes itself after its first run, so only the first STYLE
					// element under BODY loads styleSheet2. Later ones are ignored.
					loadStyleSheet(styleSheet2);
					document.removeHandler("/HTML/BODY/STYLE");
					return true;
				}
			});
			// /HTML/BODY/TABLE/COL
			document.addHandler("/HTML/BODY/TABLE/COL", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					parseColumn((Node)path.getCurrent());
					return true;
				}
			});
			// /HTML/BODY/TABLE/COLGROUP/COL
			document.addHandler("/HTML/BODY/TABLE/COLGROUP/COL", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					parseColumn((Node)path.getCurrent());
					return true;
				}
			});

			
/************************** 将表格的内容转移到页面中/工作表 *************************/	
			
			
			// /HTML/BODY/HEADER/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/HEADER/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Path indexes count from HTML as 0, so index 3 here is the element after
						// HEADER. The name check leaves style null when that element is not a
						// TABLE.
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						// Every row starts again at column 0. The row cursor then moves down by
						// lastRowHeight as it stands once the row has been parsed, so parseNode
						// must leave that field set for the row.
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TD/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/TD/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// With no TBODY or THEAD, index 2 is the TABLE itself: 0 is HTML, 1 is
						// BODY, 2 is TABLE.
						Element table = path.getElement(2);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			document.addHandler("/HTML/BODY/TABLE/DIV", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						parseElement(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			document.addHandler("/HTML/BODY/P", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// A body paragraph takes a row of its own, starting at column 0, and moves
						// the row cursor the same way a table row does.
						colCount = 0;
						applyCellText(path.getCurrent());
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
			// /HTML/BODY/CENTER/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/CENTER/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);// 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TABLE/TBODY/TR 表格数据转移
			document.addHandler("/HTML/BODY/TABLE/TBODY/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Index 2 is still the TABLE here, because TBODY comes after it in the
						// path.
						Element table = path.getElement(2);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);// 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/TABLE/THEAD/TR 表格数据转移
			document.addHandler("/HTML/BODY/TABLE/THEAD/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(2);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);// 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
/************************** FORM时，将表格的内容转移到页面中/工作表 *************************/	

			// /HTML/BODY/FORM/FONT/TABLE/TR 表格数据转移 
			document.addHandler("/HTML/BODY/FORM/FONT/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Rows under FORM/FONT and FORM/TABLE/TBODY go through parseChild and take
						// no style from their table. This differs from the other row handlers.
						colCount = 0;
						parseChild((Node) path.getCurrent(), true); // 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/FORM/TABLE/TBODY/TR 表格数据转移 为table/tbody/tr
			document.addHandler("/HTML/BODY/FORM/TABLE/TBODY/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						colCount = 0;
						parseChild((Node) path.getCurrent(), true); // 将表格的内容转移到工作表中来
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
			document.addHandler("/HTML/BODY/DIV", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						parseElement(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/FORM/TABLE/COL
			document.addHandler("/HTML/BODY/FORM/TABLE/COL", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					parseColumn((Node)path.getCurrent());
					return true;
				}
			});

			// /HTML/BODY/FORM/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/FORM/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// Index 3 is the TABLE, since FORM sits at index 2.
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
/************************** FIELD时，将表格的内容转移到页面中/工作表 *************************/			
			// /HTML/BODY/FORM/FIELDSET/TABLE/TR 表格数据转移到工作表，有FORM FIELD的例
			document.addHandler("/HTML/BODY/FORM/FIELDSET/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						// FIELDSET adds one level of depth, so the TABLE is at index 4.
						Element table = path.getElement(4);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			document.addHandler("/HTML/BODY/FORM/FIELDSET/LEGEND", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}
				
				public boolean onEnd(ElementPath path) {
					try {
						colCount = 0;
						// The row cursor is moved both before and after the legend is written.
						// This leaves one empty row above the legend text, which then sits alone
						// in column 0.
						imageRow ++;
						Element element = path.getCurrent();
						// 文字显示的格式
						TextStyle style = new TextStyle();
						List strongList = element.content(false);
						if (strongList != null) {
							int strongSize = strongList.size();
							if (strongSize > 0) {
								for (int j = 0; j < strongSize; j++) {
									Node strongNode = (Node) strongList.get(j);
									String child = strongNode.getName();
									// Only direct children of the legend are checked. A "strong"
									// child in any case makes the whole legend bold.
									if("strong".equalsIgnoreCase(child)){
										style.isBold = true;
										style.setBold(true);
									}
								}
							}
						}
						// 取值
						String text = element.getText();
						// The font size is always set to the default, whatever the HTML says.
						style.hasFontSize = true;
						style.fontSize = getDefaultFontSize();
						// 设置到style编号数组里
						int baseId = libSet.indexOf(style);
						// 将文字插入到表中
						CellAttribute cell = CellCache.getCellWithAttr(sheet.createValue(text, 0, 0), baseId);
						sheet.setCell(imageRow, 0, cell);
						imageRow ++;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			// /HTML/BODY/SPAN/TABLE/TR 表格数据转移
			document.addHandler("/HTML/BODY/SPAN/TABLE/TR", new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}
				
				public boolean onEnd(ElementPath path) {
					try {
						Element table = path.getElement(3);
						TextStyle style = null;
						if (table.getName().equals("TABLE"))
							style = createCellStyle(table);
						colCount = 0;
						parseNode((Node) path.getCurrent(), style, true);
						imageRow += lastRowHeight;
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			});
			
			// One handler object is shared for DIVs under FORM. It does the same work as the
			// BODY/DIV and BODY/TABLE/DIV handlers.
			ElementHandler divParse = new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}

				public boolean onEnd(ElementPath path) {
					try {
						parseElement(path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			};
			cmd = "/HTML/BODY/FORM/DIV";
			document.addHandler(cmd, divParse);

		}else if(pageMode == 1){ // WEB组件的转换
			
			cssParse = new ElementHandler() {
				public boolean onStart(ElementPath path) {
					return false;
				}
				
				public boolean onEnd(ElementPath path) {
					try {
						importWebChart((Node) path.getCurrent());
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
					return true;
				}
			};
			cmd = "/HTML/BODY/XML";
			document.addHandler(cmd, cssParse);
		}
	}

	/**
	 * The value is null once release has run.
	 */
	public Workbook getLayout() {
		return workBook;
	}
	
	/**
	 * Drops every reference held during import, so the importer cannot be reused afterwards.
	 * Collections are emptied before being dropped, and the style sheets and the shape reader are
	 * disposed or released. Fields that are already null are skipped.
	 */
	public void release() {
		workBook = null;
		libSet = null;
		doorsSheet = null;
		sheet = null;
		cellFormatter = null;
		cellSheet = null;
		docWriter = null;
		autoFilterCriteria = null;
		filterOperators = null;
		filterIds = null;
		cellTexts = null;
		cellFormats = null;
		docView = null;
		context = null;
		idMap = null;
		colorPalette = null;
		textBuffer = null;
		colorNames = null;
		baseDir = null;
		baseName = null;
		basePath = null;
		styleContext = null;
		cellFormatList = null;
		context2 = null;
		borderStyleNames = null;
		if(context3 != null){
			context3.release();
			context3 = null;
		}
		if(filterState != null){
			filterState.clear();
			filterState = null;
		}
		if(frames != null){
			frames.clear();
			frames = null;
		}
		if(formulaCells != null){
			formulaCells.clear();
			formulaCells = null;
		}
		if(boxRanges != null){
			boxRanges.clear();
			boxRanges = null;
		}
		if(textParts != null){
			textParts.clear();
			textParts = null;
		}
		if(textStyles != null){
			textStyles.clear();
			textStyles = null;
		}
		if(blockModel != null){
			blockModel.clear();
			blockModel = null;
		}
		if(styleByName != null){
			styleByName.clear();
			styleByName = null;
		}
		if(styleTable != null){
			styleTable.clear();
			styleTable = null;
		}
		if(columnByName != null){
			columnByName.clear();
			columnByName = null;
		}
		if(cssFiles != null){
			cssFiles.clear();
			cssFiles = null;
		}
		if(classNames != null){
			classNames.clear();
			classNames = null;
		}
		if(attrIdCache != null){
			attrIdCache.clear();
			attrIdCache = null;
		}
		if (boldRanges != null) {
			boldRanges.clear();
			boldRanges = null;
		}
		if (hiddenColumns != null) {
			hiddenColumns.clear();
			hiddenColumns = null;
		}
		if (formattedCells != null) {
			formattedCells.clear();
			formattedCells = null;
		}
		if (namedStyles != null) {
			namedStyles.clear();
			namedStyles = null;
		}
		if (classNames2 != null) {
			classNames2.clear();
			classNames2 = null;
		}
		if (styleSheet != null) {
			styleSheet.dispose();
			styleSheet = null;
		}
		if (styleSheet2 != null) {
			styleSheet2.dispose();
			styleSheet2 = null;
		}
		if(cellStack!=null){
			cellStack.clear();
			cellStack=null;
		}
		if(cellWidthMap != null){
			cellWidthMap.clear();
			cellWidthMap=null;
		}
		if(cellHeights != null){
			cellHeights.clear();
			cellHeights = null;
		}
		if(rowHeightMap != null){
			rowHeightMap.clear();
			rowHeightMap=null;
		}
		if(colSpanLimits != null){
			colSpanLimits.clear();
			colSpanLimits=null;
		}
	}
	
	@Override
	public void endDocument(Document doc){
		// Runs after parsing ends. The body is applied only once every path handler has had its
		// chance to fire.
		applyDocumentBody(doc);
	}

	@Override
	public int getParsingFileType() {
		// A fixed file type code that this processor reports for every document.
		return 17;
	}
	
	@Override
	public void handleError() {
	}

	/**
	 * Loading has to come before handler registration. If either step throws, the trace is printed
	 * and the handlers may be only partly registered, so parsing goes on with whatever handlers
	 * were added.
	 */
	@Override
	public void parser(Document doc) {
		try {
			onDocumentLoad(doc, doc.getFileName());
			addHandlers(doc);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void setValue(String fieldName, String value) {		
	}

	@Override
	public boolean stopParser() {
		return false;
	}
}
