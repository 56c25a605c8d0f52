package emo.fc.export2;

import emo.api.text.model.Paragraph;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ValueParser;
import emo.fc.i.export.ElementLoader;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader {
   protected long currentPosition;
   public WPDocument document;
   protected AttributeStyleManager docModel;
   protected String basePath;
   protected Vector<String> reBiao = new Vector<>();
   public int targetIndex = -1;
   protected Hashtable<String, Long> bookmarkStarts2 = new Hashtable<>();
   protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<>();
   protected long defaultMask = 5764607523034234880L;
   protected int bodyEndIndex = 251;
   protected int defaultHeightA = 111;
   protected int activeLevel = 111;
   protected DocumentState builder = new DocumentState();
   protected SimpleAttributeSet currentAttributes = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
   private Stack<SimpleAttributeSet> contextStack = new Stack<>();
   protected int fieldState;
   private Vector<Element> elementList = new Vector<>();
   private Vector<Element> elementList2 = new Vector<>();
   protected int footNoteCount;
   private Vector<Long> footNoteOffsets = new Vector<>();
   protected int endNoteCount;
   private Vector<Long> endNoteOffsets = new Vector<>();
   public ElementLoader fieldResolver;
   private String pendingName;
   protected long lastPos;
   private int cellCursor = 251;
   protected Hashtable<String, String> attrValues;
   protected DoorsRecord container;
   public DoorsRecord bodyContainer;
   private boolean fixedWidth;
   private HashMap<TextStyle, String> attrNames;
   private int depth2;
   private DoorsRecord attrSource;
   private boolean bookmarksEnabled;
   private Hashtable<String, Bookmark> bookmarkList = new Hashtable<>();
   public int docType;

   // Writes the queued text into the story selected by the current state, then clears the queue.
   protected void endBlockFlush() {
      // While depth2 is positive the text goes to attrSource, whatever fieldState is.
      if (this.depth2 > 0) {
         this.lastPos = this.flushQueuedText(this.attrSource, this.cellCursor, this.lastPos);
         this.currentPosition = this.lastPos;
         ++this.cellCursor;
      } else {
         switch(this.fieldState) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.lastPos = this.flushQueuedText(this.container, this.defaultHeightA, this.lastPos);
            this.currentPosition = this.lastPos;
            ++this.defaultHeightA;
            this.builder.reset();
            return;
         // No break after case 4's return: when fixedWidth is set, case 5 prepends a title run and
         // a hidden marker, then falls through into case 6 so the same flush writes them into the
         // body container.
         case 5:
            if (this.fixedWidth) {
               this.fixedWidth = false;
               // Both inserts go to index 0, so the later basePath run ends up first, followed by
               // the hidden marker and then the queued text; modelList gets matching inserts in
               // the same order so each string keeps its attribute set.
               this.builder.stringList.insertElementAt(ExportConstants.HIDDEN_MARK, 0);
               // counter is raised once per inserted string so it stays equal to the number of
               // entries added to stringList.
               ++this.builder.counter;
               SimpleAttributeSet hiddenAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
               this.docModel.setCommentHidden(hiddenAttrs, true);
               this.builder.modelList.insertElementAt(hiddenAttrs, 0);
               this.builder.stringList.insertElementAt(this.basePath, 0);
               ++this.builder.counter;
               SimpleAttributeSet titleAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
               if (this.docType == 34) {
                  this.docModel.setBold(titleAttrs, true);
               } else {
                  this.docModel.setBasedStyle(titleAttrs, this.docModel.getStyleIndexByID(106));
               }

               this.builder.modelList.insertElementAt(titleAttrs, 0);
            }
         // Case 6 advances bodyEndIndex and records the new position in defaultMask; cases 0 to 4
         // advance defaultHeightA instead, and depth2 > 0 bypasses the switch to advance
         // cellCursor.
         case 6:
            this.lastPos = this.flushQueuedText(this.bodyContainer, this.bodyEndIndex, this.lastPos);
            this.currentPosition = this.lastPos;
            this.defaultMask = this.currentPosition;
            ++this.bodyEndIndex;
            break;
         // Unknown states discard the queued text without writing it.
         default:
            this.builder.reset();
            return;
         }
      }

      this.builder.reset();
   }

   protected void finishStyles() {
      // The closing END_MARK run is queued on a copy of currentAttributes so that later edits to
      // the live set cannot alter it.
      this.docModel.setBasedStyle(this.builder.primaryModel, 0);
      this.markField(this.currentAttributes.copy(), ExportConstants.END_MARK);
      this.endBlockFlush();
   }

   protected void loadNotes() {
      this.setReadMode(3);

      // elementList and footNoteOffsets are read by the same index, so both must hold at least
      // footNoteCount entries.
      for(int index = 0; index < this.footNoteCount; ++index) {
         this.loadBody(this.elementList.get(index));
         // A note is created only when loading its body moved defaultHeightA past activeLevel; an
         // empty body leaves the counters equal and stores nothing at that index.
         if (this.activeLevel < this.defaultHeightA) {
            int position = this.document.createPosition(this.footNoteOffsets.get(index), true);
            Paragraph note = WpTextUtils.createFootnote(this.document, this.activeLevel, this.defaultHeightA, position);
            this.container.setObject(104, index, note);
            // activeLevel catches up with defaultHeightA so the next note's range starts where
            // this one ended.
            this.activeLevel = this.defaultHeightA;
         }
      }

   }

   protected void loadEndNotes() {
      this.setReadMode(4);

      // elementList2 and endNoteOffsets must likewise hold at least endNoteCount entries.
      for(int index = 0; index < this.endNoteCount; ++index) {
         this.loadBody(this.elementList2.get(index));
         if (this.activeLevel < this.defaultHeightA) {
            int position = this.document.createPosition(this.endNoteOffsets.get(index), true);
            Paragraph note = WpTextUtils.createEndnote(this.document, this.activeLevel, this.defaultHeightA, position);
            this.container.setObject(105, index, note);
            this.activeLevel = this.defaultHeightA;
         }
      }

   }

   protected void applyFieldNames() {
      if (this.attrNames != null) {
         int count = this.attrNames.size();
         // The keys are copied to an array first, so the loop reads a fixed snapshot of the map.
         TextStyle[] styles = this.attrNames.keySet().toArray(new TextStyle[count]);

         for(int index = 0; index < count; ++index) {
            String value = this.attrNames.get(styles[index]);
            if (StyleParser.hasText(value)) {
               value = this.fieldResolver.loadText(value);
               // Styles whose text resolves to nothing keep their type and only get the
               // placeholder character below.
               if (StyleParser.hasText(value)) {
                  styles[index].setType((byte)23);
                  styles[index].setDynamic(true);
                  styles[index].setPath(value);
                  styles[index].setGrouped(true);
               }

               char[] chars = styles[index].getChars();
               // A style with a null or empty char array gets a single 'l' as its text.
               if (chars == null || chars.length == 0) {
                  styles[index].setChars(new char[]{'l'});
               }
            }
         }
      }

   }

   protected void loadBookmarks() {
      try {
         Element element = this.getUserDataXml();
         if (element == null) {
            return;
         }

         List children = element.elements();
         if (children == null) {
            return;
         }

         int childCount = children.size();
         for(int i = 0; i < childCount; ++i) {
            element = (Element)children.get(i);
            if (element != null && "用户数据_6301".equals(element.getName())) {
               List relations = element.elements();
               if (relations != null) {
                  int relationCount = relations.size();
                  for(int j = 0; j < relationCount; ++j) {
                     element = (Element)relations.get(j);
                     if (element != null && "关系_6302".equals(element.getName())) {
                        Element sub = element.element("UOF_6309");
                        if (sub != null) {
                           String key = sub.attributeValue("用户数据引用_630A");
                           if (StyleParser.hasText(key)) {
                              Bookmark bookmark = new Bookmark();
                              bookmark.setType(8);
                              sub = element.element("限制_6303");
                              if (sub != null) {
                                 bookmark.setHide(!ValueParser.isTrue(sub.attributeValue("可否显示_6304")));
                                 bookmark.setReadonly(!ValueParser.isTrue(sub.attributeValue("可否编辑_6305")));
                                 bookmark.setPrint(ValueParser.isTrue(sub.attributeValue("可否打印_6306")));
                              }

                              String name = element.attributeValue("名称_630D");
                              if (!StyleParser.hasText(name)) {
                                 sub = element.element("用户XML_6307");
                                 if (sub != null) {
                                    String nodePath = sub.attributeValue("节点路径_6308");
                                    if (StyleParser.hasText(nodePath)) {
                                       // The substring keeps the leading "/" of the last segment;
                                       // with no "/" lastIndexOf gives -1 and substring(-1)
                                       // throws, which the outer catch logs.
                                       name = nodePath.substring(nodePath.lastIndexOf("/"));
                                    }
                                 }
                              }

                              // If there is neither a name nor a node path, name is still null
                              // here and the call throws, ending all bookmark loading through the
                              // catch.
                              if (!name.startsWith("@")) {
                                 name = "@" + name;
                              }

                              this.bookmarksEnabled = true;
                              bookmark.setName(name);
                              // A repeated reference key replaces the earlier bookmark.
                              this.bookmarkList.put(key, bookmark);
                           }
                        }
                     }
                  }
               }
            }
         }

         // The second pass only fills in field contents for bookmarks already registered in the
         // first pass; keys not found there are skipped.
         element = this.findElement("用户数据集/用户数据/关系/UOF");
         if (element == null) {
            return;
         }

         children = element.elements("公文域内容列表_F032");
         int count = children.size();

         for(int i = 0; i < count; ++i) {
            element = (Element)children.get(i);
            if (element != null) {
               String key = element.attributeValue("公文域引用标识_F033");
               if (StyleParser.hasText(key)) {
                  Bookmark bookmark = this.bookmarkList.get(key);
                  if (bookmark != null) {
                     List items = element.elements("公文域内容_F034");
                     int itemCount = items.size();
                     String[] texts = new String[itemCount];

                     for(int k = 0; k < itemCount; ++k) {
                        element = (Element)items.get(k);
                        // A null entry in items would throw here and end loading through the
                        // catch.
                        texts[k] = element.getText();
                     }

                     bookmark.setDocFieldList(this.document, texts);
                  }
               }
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   public void pushContext() {
      // The previous set is saved and work continues on a copy, so changes inside the context are
      // dropped by popContext.
      this.contextStack.push(this.currentAttributes);
      this.currentAttributes = this.currentAttributes.copy();
   }

   public void popContext() {
      // A pop with nothing saved leaves currentAttributes as it is.
      if (this.contextStack.size() > 0) {
         this.currentAttributes = this.contextStack.pop();
      }
   }
}
