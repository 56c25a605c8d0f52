package emo.fc.export;

import emo.commonkit.ChartAttributes;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.core.DefaultAttrs;
import emo.doc.attr.core.ExportConstants;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.html.StyleParser;
import emo.fc.core.TextRunBuffer;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

public abstract class AbstractDocumentImporter implements IProcessor {
   protected ShapeLoader converter;
   protected HashMap<String, Element> clonedElements;
   protected HashMap<Integer, String> idToName;
   protected String[] attrNames;
   protected String author;
   protected Hashtable<String, IntHashtable2> nameToStyle;
   protected IntHashtable2 currentStyle;
   protected HashMap<String, String> attributeValues;
   protected Element sectionElement;
   protected boolean fieldTypesEnabled;
   private int counter;
   private int bookmarkCounter;
   private NodeInfo currentField;
   protected HashMap<String, Element> autoshapeElements;
   protected HashMap<String, Long> nameToLong;
   protected HashMap<String, Long> endOffsets;
   protected boolean commentPending;
   protected HashMap<String, Element> anchorElements;
   protected ArrayList<Float> floatValues;
   protected int bulletKind;
   protected DoorsRecord auxTable;
   protected int importMode;
   private String bookmarkName;
   private ArrayList<String> insertedNames;
   private ArrayList<int[]> insertedStyles;
   private SimpleAttributeSet firstModel;
   private boolean dirtyFlag;
   private int lastIndex;
   private String basedStyleName;
   private int blockIndex;
   private int commentIndex;
   protected DoorsRecord bodyTree;
   protected DoorsRecord dataStore;
   protected WPDocument document2;
   protected AttributeStyleManager attrManager;
   protected DoorsDocument context;
   protected long fieldSerial;
   protected long endOffset;
   protected int fontSizeHalfPoints;
   protected int charCount;
   protected TextRunBuffer composeContext;
   private Vector<NodeInfo> fieldStack;
   private Vector<TextSegment> openRanges;
   protected Vector<TextSegment> rangeList;
   protected Vector<String> bookmarkSources;
   protected SimpleAttributeSet currentModel;
   protected IntHashtable2 indexMap;
   protected long byteOffset;
   protected int fontIndex;
   protected int endCharIndex;
   protected Stack<DocumentState> contextStack;
   protected int auxIndex;
   protected int auxDepth;
   protected boolean continueFlag;

   // each mode writes into its own offset region (mode << 60)
   protected void setMode(int acMode) {
      switch(acMode) {
      case 0:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 0L;
         this.continueFlag = true;
         break;
      case 1:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 1152921504606846976L;
         this.continueFlag = true;
         break;
      case 2:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 2305843009213693952L;
         this.continueFlag = true;
         break;
      case 3:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 3458764513820540928L;
         this.charCount = this.fontSizeHalfPoints;
         this.continueFlag = true;
         break;
      case 4:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = 4611686018427387904L;
         this.charCount = this.fontSizeHalfPoints;
         this.continueFlag = true;
         break;
      case 5:
      case 6:
         this.bulletKind = acMode;
         this.fieldSerial = this.endOffset = this.byteOffset;
         this.continueFlag = false;
      }

   }

   protected void pushContext(int newContext) {
      // start of the comment offset region (5 << 60) plus the current table size
      this.byteOffset = this.dataStore.getTableSize(23) * 4294967296L + 5764607523034234880L;
      int entryCount = this.dataStore.getEntryCount();
      if(entryCount > 251) {
         this.endCharIndex = entryCount;
         this.fontIndex = entryCount;
      }

      DocumentState state = new DocumentState();
      this.contextStack.push(state);
      state.lastIndex = this.lastIndex;
      state.basedStyleName = this.basedStyleName;
      state.author = this.author;
      state.blockIndex = this.blockIndex;
      state.currentStyle = this.currentStyle;
      state.dirtyFlag = this.dirtyFlag;
      state.bookmarkCounter = this.bookmarkCounter;
      int rangeCount = this.openRanges.size();
      state.openRanges = new Vector<>(rangeCount);
      for(int i = 0; i < rangeCount; ++i) {
         state.openRanges.addElement(this.openRanges.elementAt(i));
      }

      int fieldCount = this.fieldStack.size();
      state.fieldStack = new Vector<>(fieldCount);
      for(int i = 0; i < fieldCount; ++i) {
         state.fieldStack.addElement(this.fieldStack.elementAt(i));
      }

      this.lastIndex = -1;
      this.basedStyleName = null;
      this.author = null;
      this.blockIndex = 1;
      this.currentStyle = null;
      this.dirtyFlag = false;
      this.bookmarkCounter = 0;
      this.openRanges.clear();
      this.fieldStack.clear();
      state.fieldSerial = this.fieldSerial;
      state.endOffset = this.endOffset;
      state.bulletKind = this.bulletKind;
      state.continueFlag = this.continueFlag;
      state.composeContext = this.composeContext;
      this.composeContext = new TextRunBuffer();
      this.setMode(newContext);
   }

   protected void advance() {
      if(++this.counter == 10) {
         this.counter = 0;
      }

      long net;
      if(this.auxDepth > 0) {
         net = this.writeText(this.auxTable, this.auxIndex, this.endOffset);
         this.fieldSerial = net;
         this.endOffset = net;
         ++this.auxIndex;
         this.composeContext.reset();
      } else {
         switch(this.bulletKind) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            net = this.writeText(this.bodyTree, this.fontSizeHalfPoints, this.endOffset);
            this.fieldSerial = net;
            this.endOffset = net;
            ++this.fontSizeHalfPoints;
            this.composeContext.reset();
            return;
         case 5:
            if(this.commentPending) {
               this.commentPending = false;
               String mark = ExportConstants.COMMENT_MARK;
               this.composeContext.stringList.insertElementAt(mark, 0);
               ++this.composeContext.counter;
               SimpleAttributeSet e1 = new SimpleAttributeSet(DefaultAttrs.EMPTY);
               this.attrManager.setCommentHidden(e1, true);
               this.composeContext.modelList.insertElementAt(e1, 0);
               if(this.bookmarkName == null) {
                  this.bookmarkName = "";
               }

               String title = "批注[" + this.bookmarkName + Integer.toString(this.commentIndex + 1) + "]：";
               this.composeContext.stringList.insertElementAt(title, 0);
               ++this.composeContext.counter;
               SimpleAttributeSet m = new SimpleAttributeSet(DefaultAttrs.EMPTY);
               int k = this.attrManager.getStyleIndexByID(106);
               if(k > -1) {
                  this.attrManager.setBasedStyle(m, k);
               }

               this.composeContext.modelList.insertElementAt(m, 0);
            }
         case 6:
            this.byteOffset = this.writeText(this.dataStore, this.endCharIndex, this.endOffset);
            this.fieldSerial = this.byteOffset;
            this.endOffset = this.byteOffset;
            ++this.endCharIndex;
            this.composeContext.reset();
            break;
         default:
            this.composeContext.reset();
         }

      }
   }

   protected void insertCommentByKey(String id) {
      if(this.autoshapeElements != null) {
         Element node = this.autoshapeElements.get(id);
         if(node != null) {
            String[] attrList = ColorUtil.splitList(node.attributeValue("attrList"));
            long time = System.currentTimeMillis();
            String author = null;
            this.bookmarkName = "";
            String attrName;
            if(attrList.length == 4) {
               attrName = node.attributeValue(attrList[2]);
               if(StyleParser.hasText(attrName)) {
                  time = CellUtil.parseIsoDateTime(attrName);
               }

               if(this.attributeValues != null && attrList[1] != null) {
                  attrName = node.attributeValue(attrList[1]);
                  if(StyleParser.hasText(attrName)) {
                     author = this.attributeValues.get(attrName);
                  }
               }

               if(attrList[3] != null) {
                  attrName = node.attributeValue(attrList[3]);
                  if(StyleParser.hasText(attrName)) {
                     this.bookmarkName = attrName;
                  }
               }
            }

            if(author == null || author.length() < 1) {
               author = "Unknown";
            }

            this.commentPending = true;
            this.pushContext(5);
            this.fieldSerial += (long)(("批注[" + this.bookmarkName + Integer.toString(this.commentIndex + 1) + "]：").length() + 1);
            EditableObject obj = this.wrapTextRange(node, (EditableObject)null, -1);
            this.restoreState();
            this.commentPending = false;
            if(obj != null) {
               long start = this.nameToLong.get(id).longValue();
               long end = this.endOffsets.get(id).longValue();
               obj.setStartPosition(this.document2.createPosition(start, false));
               obj.setEndPosition(this.document2.createPosition(end, false));
               obj.setObjectKind(1);
               ((TextObject)obj.getEditor()).setEditorType(13);
               FileContext authorId = this.getReaderHelper();
               int pageIndex = authorId.getBalloonWidth();
               if(pageIndex > 0) {
                  obj.setBalloonWidth(pageIndex);
                  obj.setBalloonHeight(authorId.getBalloonHeight());
                  obj.setBalloonLeft(authorId.getBalloonLeft());
                  obj.setBalloonTop(authorId.getBalloonTop());
                  obj.setBalloonRight(authorId.getBalloonRight());
                  obj.setBalloonZoom(authorId.getBalloonZoom());
                  obj.setBalloonStyle(authorId.getBalloonStyle());
               }

               obj.setTime(time);
               int authorId1 = this.document2.getRevisionTracker().getAuthorIndex(author);
               obj.setParentIndex(-1);
               obj.setAuthorIndex(authorId1);
               obj.setInitials(this.bookmarkName);
               float width = 80.0F;
               if(this.floatValues != null) {
                  int sectionIdx = this.document2.getSectionIndex(end);
                  if(this.floatValues.size() > sectionIdx && sectionIdx >= 0) {
                     width = this.floatValues.get(sectionIdx).floatValue();
                  }
               }

               obj.setSize(width, 17.0F);
               int w = obj.getWidth();
               int h = obj.getHeight();
               int zoomRatio = ChartAttributes.computeZoom(this.context.getDisplayInfo(), h, w, true);
               zoomRatio = ChartAttributes.normalizeZoom(this.context.getDisplayInfo(), h, zoomRatio, true);
               obj.setBalloonZoom(zoomRatio);
               obj.setSlotIndex(this.commentIndex);
               obj.setEventsEnabled(false);
               obj.setController((EditorController)null);
               obj.setEventsEnabled(true);
               this.dataStore.putEntry(65, this.commentIndex, obj);
               ++this.commentIndex;
            }
         }
      }
   }

   public void addRevision(Element element, boolean prevSibling) {
      String[] attrs = ColorUtil.splitList(element.attributeValue("attrList"));
      long revisionTime = System.currentTimeMillis();
      if(attrs != null && attrs.length >= 2) {
         boolean inserted = false;
         if(attrs[0] != null && attrs[1] != null) {
            String kind = element.attributeValue(attrs[1]);
            int revisionType;
            if(StyleParser.hasText(kind)) {
               if(kind.equals("insert")) {
                  revisionType = 1;
               } else if(kind.equals("delete")) {
                  revisionType = 2;
               } else if(kind.equals("format")) {
                  if(prevSibling) {
                     revisionType = 12;
                  } else {
                     revisionType = 17;
                  }
               } else {
                  revisionType = -1;
               }
            } else {
               revisionType = -1;
            }

            if(revisionType == -1) {
               return;
            }

            String name = element.attributeValue(attrs[0]);
            if(name != null) {
               String author = "Unknown";
               if(attrs.length == 3 && this.anchorElements != null) {
                  String ref = element.attributeValue(attrs[2]);
                  if(StyleParser.hasText(ref)) {
                     Element ref1 = this.anchorElements.get(ref);
                     if(ref1 != null) {
                        String[] rattrs = ColorUtil.splitList(ref1.attributeValue("attrList"));
                        if(rattrs.length == 3) {
                           String userKey;
                           String value;
                           if(this.attributeValues != null && rattrs[1] != null
                                 && StyleParser.hasText(userKey = ref1.attributeValue(rattrs[1]))) {
                              value = this.attributeValues.get(userKey);
                           } else {
                              value = "Unknown";
                           }

                           if(value != null && value.length() >= 1) {
                              author = value;
                           }

                           String refTime = ref1.attributeValue(rattrs[2]);
                           if(StyleParser.hasText(refTime)) {
                              revisionTime = CellUtil.parseIsoDateTime(refTime);
                           }
                        }
                     }
                  }
               }

               int[] revision = this.document2.getRevisionTracker().createRevision(false, null, author, revisionType, revisionTime);
               if(this.insertedNames == null) {
                  this.insertedNames = new ArrayList<>();
                  this.insertedStyles = new ArrayList<>();
               }

               if(revisionType == 1) {
                  int count = this.insertedStyles.size();

                  for(int i = 0; i < count; ++i) {
                     if(this.insertedStyles.get(i)[1] == 2) {
                        this.insertedNames.add(i, name);
                        this.insertedStyles.add(i, revision);
                        inserted = true;
                        break;
                     }
                  }
               }

               if(!inserted) {
                  this.insertedNames.add(name);
                  this.insertedStyles.add(revision);
               }
            }
         }
      }
   }

   protected void processRows(Element element) {
      List items = element.elements();
      int count = items.size();
      int index = 0;

      for(int i = 0; i < count; ++i) {
         this.pushStyle();
         Element temp = (Element)items.get(i);
         String sp = temp.attributeValue("locID");
         if("t0051".equals(sp)) {
            ++index;

            try {
               this.processNode(temp, true, index - 1);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if("t0128".equals(sp)) {
            this.processElement2(temp);
         }

         this.popStyle();
      }

      if(this.importMode == 1) {
         if(this.continueFlag) {
            if(this.charCount >= this.fontSizeHalfPoints) {
               return;
            }

            Object[] entry = this.dataStore.getParagraphEntry(this.fontSizeHalfPoints - 1);
            if(entry == null || !TableUtils.hasTableMarker((Paragraph)entry[0], this.document2)) {
               return;
            }
         } else {
            if(this.fontIndex >= this.endCharIndex) {
               return;
            }

            Object[] entry = this.dataStore.getParagraphEntry(this.endCharIndex - 1);
            if(entry == null || !TableUtils.hasTableMarker((Paragraph)entry[0], this.document2)) {
               return;
            }
         }

         this.applyDefaults();
      }

   }

   public void processParagraphs(Element node) {
      try {
         if(this.currentStyle != null) {
            SimpleAttributeSet e = (SimpleAttributeSet)this.currentStyle.get(this.blockIndex);
            if(e != null) {
               this.currentModel = e;
            }
         }

         ++this.blockIndex;
         List items = node.elements();
         int count = items.size();
         boolean revisionFlag = false;

         for(int i = 0; i < count; ++i) {
            Element temp = (Element)items.get(i);
            String locID = temp.attributeValue("locID");
            SimpleAttributeSet tempModel;
            if("t0086".equals(locID)) {
               if(revisionFlag) {
                  this.firstModel = this.currentModel.copy();
                  this.currentModel = new SimpleAttributeSet(DefaultAttrs.EMPTY);
               }

               this.processTextRun(temp, false);
               if(revisionFlag) {
                  tempModel = this.firstModel.copy();
                  AttributeTextBuilder.mergeAttributes(tempModel, this.currentModel);
                  this.currentModel = tempModel;
                  this.currentModel = this.applyInsertRevision(tempModel);
               }
            } else if("t0109".equals(locID)) {
               tempModel = this.currentModel.copy();
               String e = temp.getText();
               if(this.fieldTypesEnabled) {
                  if("<页脚>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 1);
                  } else if("<日期/时间>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 2);
                  } else if("<#>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 3);
                  } else if("<页眉>".equals(e)) {
                     this.attrManager.setPGFieldType(this.currentModel, 4);
                  }
               }

               this.appendText(e);
               this.currentModel = tempModel;
            } else if("t0107".equals(locID)) {
               this.parseNote(temp, true);
            } else if("t0108".equals(locID)) {
               this.parseNote(temp, false);
            } else if("t0204".equals(locID)) {
               tempModel = this.currentModel.copy();
               if(this.bulletKind == 4) {
                  this.attrManager.setNoteType(this.currentModel, 1);
               } else {
                  this.attrManager.setNoteType(this.currentModel, 2);
               }

               this.attrManager.setNoteTextType(this.currentModel, 1);
               this.appendText(ExportConstants.NOTE_MARK);
               this.currentModel = tempModel;
            } else if("t0110".equals(locID)) {
               EditableObject abstractShape = this.converter.buildTextShape(temp);
               if(abstractShape == null) {
                  List name = temp.elements();
                  int id = name.size();

                  for(int i2 = 0; i2 < id; ++i2) {
                     Element temp2 = (Element)name.get(i2);
                     if("t0120".equals(temp2.attributeValue("locID"))) {
                        String[] j = ColorUtil.splitList(temp2.attributeValue("attrList"));
                        if(j.length == 1) {
                           String key = temp2.attributeValue(j[0]);
                           if(key != null && key.length() > 0) {
                              EditableObject shapeObject = (EditableObject)this.converter.loadObject(key, true, null, false);
                              if(shapeObject != null) {
                                 int slotIndex = AuxSheetUtil.createEnum(this.dataStore, 49);
                                 AuxSheetUtil.registerObject(this.document2, this.dataStore, 49, slotIndex, shapeObject);
                                 shapeObject.setSlotIndex(slotIndex);
                                 shapeObject.setSourceIndex(shapeObject.getObjectIndex());
                                 shapeObject.setLinked(true);
                                 shapeObject.setLoaded(true);
                                 this.converter.shapesById.put(key, shapeObject);
                              }
                           }
                        }
                     }
                  }

                  abstractShape = this.converter.buildTextShape(temp);
               }

               if(abstractShape != null && abstractShape.getParentShape() == null) {
                  int posID = abstractShape.getObjectIndex();
                  if(posID > -1) {
                     int temp1 = this.document2.createPosition(this.fieldSerial, true);
                     abstractShape.setPositionID(temp1);
                     int layoutType = abstractShape.getShapeType();
                     if(layoutType == 22 || layoutType == 21) {
                        ShapeUtil.setPositionRecursive(abstractShape, temp1);
                     }

                     abstractShape.setCoordinateState((byte)1);
                     tempModel = this.currentModel.copy();
                     this.attrManager.setAutoshape(this.currentModel, posID);
                     this.appendText(ExportConstants.SHAPE_MARK);
                     this.currentModel = tempModel;
                     if(abstractShape.getLayoutType() == 6 && this.importMode == 1 && this.lastIndex > -1) {
                        abstractShape.setAnchorIndex(this.lastIndex);
                     }
                  }
               }
            } else if("t0121".equals(locID)) {
               this.applyAttribute(temp);
            } else if("t0122".equals(locID)) {
               this.applyHiddenAttribute(temp);
            } else if("t0123".equals(locID)) {
               this.appendText("\t");
            } else {
               String text;
               if("t0124".equals(locID)) {
                  text = ExportConstants.CHAR_T0124;
                  this.appendText(text);
               } else if("t0126".equals(locID)) {
                  text = " ";
                  String[] spaceAttrs = ColorUtil.splitList(temp.attributeValue("attrList"));
                  if(spaceAttrs.length == 1) {
                     int spaceCount = NumberParser2.parseInt(temp.attributeValue(spaceAttrs[0]), 1);

                     for(int n = 0; n < spaceCount; ++n) {
                        this.appendText(text);
                     }
                  }
               } else if("t0127".equals(locID)) {
                  text = ExportConstants.CHAR_T0127;
                  this.appendText(text);
               } else if("t0125".equals(locID)) {
                  text = ExportConstants.CHAR_T0125;
                  this.appendText(text);
               } else if("t0206".equals(locID)) {
                  this.addRevision(temp, true);
                  revisionFlag = true;
               } else if("t0207".equals(locID)) {
                  this.removeIgnored(temp);
                  revisionFlag = false;
               }
            }
         }

         if(revisionFlag) {
            this.removeDeletedRevisions();
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   public int lookupIndex(String idr) {
      Integer index = (Integer)this.indexMap.get(idr.hashCode());
      if(index == null) {
         return -1;
      } else {
         return index.intValue() < 0?-1:index.intValue();
      }
   }

   public abstract void prepareLayout();

   public abstract void finishLayout();

   public void appendText(String text) {
      if(this.bookmarkCounter > 0) {
         this.currentField = this.fieldStack.elementAt(this.bookmarkCounter - 1);
         if(this.currentField.type == 19) {
            this.currentField.text = this.currentField.text.concat(text);
            if(!this.currentField.isEmpty || !this.isVisibleItem()) {
               this.currentField.names.add(text);
               this.currentField.styles.add(this.currentModel);
               return;
            }

            if(this.currentField.ordinal == 86) {
               this.dirtyFlag = true;
            }

            this.setFieldFlags(this.currentModel, 0);
         } else if(this.currentField.type == 20) {
            if(this.currentField.isEmpty && this.isVisibleItem()) {
               this.setFieldFlags(this.currentModel, 1);
               if(this.dirtyFlag && (this.currentField.ordinal == 66 || this.currentField.ordinal == 71) && AttributeTextBuilder.hasAttribute(this.currentModel, -307, this.document2)) {
                  int styleID = this.attrManager.getBasedStyle(this.currentModel);
                  short[] ss = this.attrManager.getStyle(styleID);
                  if(ss != null && this.attrManager.getStyleID(ss) == 85) {
                     this.currentModel.removeAttr(-307);
                  }
               }
            } else if(this.currentField.ordinal == 107 || this.currentField.ordinal == 63 || this.currentField.ordinal == 62) {
               return;
            }
         }
      }

      this.appendTextRun(this.currentModel, text);
   }
}
