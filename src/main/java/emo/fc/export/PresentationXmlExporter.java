package emo.fc.export;

import emo.commonkit.media.sound.SoundPlayer;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.TitleSlide;
import emo.simpletext.control.ContentTypeUtil;
import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import emo.style2.NamedIndexList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.IdentityHashMap;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Exports a PresentationModel as UOF 1.0 presentation XML (uof:演示文稿): the common rules (unit,
 * page setup, page layouts, zoom, slide show settings), the masters with their colour schemes and
 * the slides with their shapes, backgrounds, transitions and notes. It is the writing side of
 * SlideshowParser; shapes and their text go through the shared ShapeExporter (mode 2) and are
 * spooled to the object.xml temporary file like the other UOF writers do.
 */
public class PresentationXmlExporter extends AbstractUofWriter {

   /** The fill attribute key of a page background, as SlideshowParser reads it back. */
   private static final int BACKGROUND_FILL_KEY = 268435479;

   /** The eight colours of a colour scheme, in scheme slot order (UOF 1.0 names and locIDs). */
   private static final String[] SCHEME_COLOR_NAMES = {"背景色", "文本和线条", "阴影", "标题文本", "填充", "强调",
         "强调和超级链接", "强调和尾随超级链接"};
   private static final String[] SCHEME_COLOR_IDS = {"p0009", "p0010", "p0011", "p0012", "p0013", "p0014",
         "p0015", "p0016"};

   private PresentationModel model;

   /** The identifier written for each master page, for the slides' master references. */
   private IdentityHashMap<ShapeGroup2, String> masterIds = new IdentityHashMap<>();

   /** The distinct slide layouts written in the page layout set, in the order of their ids. */
   private Vector<LayoutInfo> layouts = new Vector<>();

   private int masterCount;

   private int schemeCount;

   public PresentationXmlExporter(PresentationModel model) {
      super(2, model.getModel().getOwner());
      this.model = model;
      // The slides' shape text lives in the text editor document of the main sheet (kind 14), the
      // document SlideshowParser writes it into (wpDocumentCopy) and the page objects read.
      this.context = ContentTypeUtil.getManager().getTextEditor(model.getModel().getMainSheet(), 14).getDocument();
      this.styleManager = this.context.getAttributeStyleManager();
      this.attrSet = this.context.getSysSheet();
      this.document2 = this.context.getAuxSheet();
      this.docHandle = this.docContext.getRecordCache();
   }

   @Override
   public void finish() {
      try {
         String objectPath = FileUtil2.createTempPathInFcDir("object.xml");
         FileOutputStream output = new FileOutputStream(new File(objectPath));
         this.xmlWriter.setOutputStream(output);
         this.initLinkLists();
         this.applyBookmarks();
         this.initDataStructures();

         Element presentation = XmlElementUtil.addChildElement(this.bodyElement, "演示文稿", "u0048");
         Element rules = XmlElementUtil.addChildElement(presentation, "公用处理规则", "p0000");
         this.writeCommonRules(rules);

         Element body = XmlElementUtil.addChildElement(presentation, "主体", "p0034");
         Element masters = XmlElementUtil.addChildElement(body, "母版集", "p0035");
         this.writeMasters(masters);
         Element slides = XmlElementUtil.addChildElement(body, "幻灯片集", "p0039");
         this.writeSlides(slides);

         if (this.isEncrypted) {
            // As the other writers do, the object set points at the object.xml temp file.
            this.objectSetElement.addText("#RefFile@noEncode" + objectPath);
         }

         this.writeNumbering();
         this.writeFontTable();
         if (this.extensionParent.elements().size() > 0) {
            this.bodyElement.add(this.extensionParent);
         }

         if (this.bookmarkParent != null && this.bookmarkParent.elements().size() == 0) {
            this.bookmarkParent.detach();
         }
         if (this.autoNumRoot.elements().size() == 0) {
            this.autoNumRoot.detach();
         }
         if (this.linkSetElement.elements().size() == 0) {
            this.linkSetElement.detach();
         }
         if (!this.isEncrypted && this.objectSetElement.elements().size() == 0) {
            this.objectSetElement.detach();
         }

         output.close();
         this.xmlWriter.close();
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }
   }

   /**
    * The unit, page setup, page layouts, zoom and slide show settings, in the order
    * SlideshowParser.readStyles looks for them.
    */
   private void writeCommonRules(Element rules) {
      // ShapeExporter writes the anchors in points (pixels / pixelsPerPoint).
      XmlElementUtil.addText(XmlElementUtil.addChildElement(rules, "度量单位", "p0055"), "pt");

      Element pageSetups = XmlElementUtil.addChildElement(rules, "页面设置集", "p0001");
      Element pageSetup = XmlElementUtil.addChildElementWithAttr(pageSetups, "页面设置", "p0002", "标识符 名称");
      XmlElementUtil.addAttribute(pageSetup, "p", "标识符", ColorUtil.makeId(UofConstants.idAttributeNames[11], 0));
      XmlElementUtil.addAttribute(pageSetup, "p", "名称", UofConstants.idAttributeNames[11]);
      // The model keeps the slide size in thousandths of a point (readPageSize stores value * 1000).
      Element paper = XmlElementUtil.addChildElementWithAttr(pageSetup, "纸张", "p0003", "宽度 高度 纸型");
      XmlElementUtil.addAttribute(paper, "p", "宽度", Float.toString(this.model.getSlideWidth() / 1000.0F));
      XmlElementUtil.addAttribute(paper, "p", "高度", Float.toString(this.model.getSlideHeight() / 1000.0F));
      // choice: locID p0005, the one SlideshowParser.readPageSize reads the orientation from
      XmlElementUtil.addText(XmlElementUtil.addChildElement(pageSetup, "纸张方向", "p0005"),
            this.model.isLandscape() ? "landscape" : "portrait");

      Element layoutSet = XmlElementUtil.addChildElement(rules, "页面版式集", "p0017");
      this.writeLayouts(layoutSet);
      if (layoutSet.elements().size() == 0) {
         layoutSet.detach();
      }

      // readZoom turns fit-to-window off when it reads a zoom of 10 to 200.
      int zoom = this.model.getSlideZoom();
      if (!this.model.isSlideFitWindow() && zoom >= 10 && zoom <= 200) {
         XmlElementUtil.addText(XmlElementUtil.addChildElement(rules, "显示比例", "p0020"), Integer.toString(zoom));
      }

      this.writeSlideShowSettings(XmlElementUtil.addChildElement(rules, "放映设置", "p0021"));
   }

   /**
    * One page layout (页面版式) per distinct slide layout: its 布局 type and one anchor per
    * placeholder slot, the u0064 children readLayoutInfo reads the 占位符 names from.
    */
   private void writeLayouts(Element layoutSet) {
      int count = this.model.getSlideCount();
      for (int i = 0; i < count; i++) {
         Slide slide = this.model.getSlideByIndex(i);
         LayoutInfo layout = slide == null ? null : slide.getFillStyle();
         if (layout == null || this.layouts.contains(layout)) {
            continue;
         }
         this.layouts.addElement(layout);
         Element layoutElement = XmlElementUtil.addChildElementWithAttr(layoutSet, "页面版式", "p0018", "标识符 名称");
         String id = "layout" + (this.layouts.size() - 1);
         XmlElementUtil.addAttribute(layoutElement, "p", "标识符", id);
         XmlElementUtil.addAttribute(layoutElement, "p", "名称", id);
         String typeName = getLayoutName(layout.getLayoutType());
         if (typeName != null) {
            Element kind = XmlElementUtil.addChildElementWithAttr(layoutElement, "布局", "p0129", "类型");
            XmlElementUtil.addAttribute(kind, "p", "类型", typeName);
         }
         this.shapeExporter.exportOleObjects(this.model, slide, 2, layoutElement);
      }
   }

   /**
    * The layout name of a layout type; the inverse of SlideshowParser.getMarkType. Types it does
    * not map give null.
    */
   private static String getLayoutName(int type) {
      switch (type) {
         case 0:
            return UofConstants.slideLayouts[1];
         case 1:
            return UofConstants.slideLayouts[2];
         case 8:
            return UofConstants.slideLayouts[3];
         case 18:
            return UofConstants.slideLayouts[4];
         case 17:
            return UofConstants.slideLayouts[5];
         case 15:
            return UofConstants.slideLayouts[6];
         case 9:
            return UofConstants.slideLayouts[7];
         case 10:
            return UofConstants.slideLayouts[8];
         case 11:
            return UofConstants.slideLayouts[9];
         case 13:
            return UofConstants.slideLayouts[10];
         case 14:
            return UofConstants.slideLayouts[11];
         case 7:
            return UofConstants.slideLayouts[0];
         default:
            return null;
      }
   }

   /**
    * The custom shows, the slide range, the show order and the three show flags, as
    * readSlideShowSettings reads them.
    */
   private void writeSlideShowSettings(Element settings) {
      NamedIndexList[] shows = this.model.getTextStyleCache().getItems();
      int showCount = shows == null ? 0 : shows.length;
      for (int i = 0; i < showCount; i++) {
         NamedIndexList show = shows[i];
         int[] indices = show == null ? null : show.getIndices();
         if (indices == null || indices.length == 0) {
            continue;
         }
         StringBuilder text = new StringBuilder();
         for (int j = 0; j < indices.length; j++) {
            if (j > 0) {
               text.append(' ');
            }
            text.append(indices[j]);
         }
         Element list = XmlElementUtil.addChildElementWithAttr(settings, "幻灯片序列", "p0022", "标识符 名称 自定义");
         XmlElementUtil.addAttribute(list, "p", "标识符", ColorUtil.makeId(UofConstants.idAttributeNames[3], i));
         XmlElementUtil.addAttribute(list, "p", "名称", show.getName());
         XmlElementUtil.addAttribute(list, "p", "自定义", "true");
         XmlElementUtil.addText(list, text.toString());
      }

      String showRef = null;
      int showType = this.model.getSlideShowType();
      if (showType == 1) {
         // The range is written as a non-custom list of its first and last slide ids; the
         // model keeps it relative to the first slide number (getFirstIndex).
         int first = this.model.getFirstSlideIndex() - this.model.getFirstIndex();
         int last = this.model.getLastSlideIndex() - this.model.getFirstIndex();
         showRef = ColorUtil.makeId(UofConstants.idAttributeNames[7], 0);
         Element range = XmlElementUtil.addChildElementWithAttr(settings, "幻灯片序列", "p0022", "标识符 名称 自定义");
         XmlElementUtil.addAttribute(range, "p", "标识符", showRef);
         XmlElementUtil.addAttribute(range, "p", "名称", showRef);
         XmlElementUtil.addAttribute(range, "p", "自定义", "false");
         XmlElementUtil.addText(range, ColorUtil.makeId(UofConstants.idAttributeNames[0], first) + " "
               + ColorUtil.makeId(UofConstants.idAttributeNames[0], last));
      } else if (showType == 2 && this.model.getListIndex() < showCount) {
         showRef = ColorUtil.makeId(UofConstants.idAttributeNames[3], this.model.getListIndex());
      }
      if (showRef != null) {
         Element order = XmlElementUtil.addChildElementWithAttr(settings, "放映顺序", "p0023", "名称 序列引用");
         XmlElementUtil.addAttribute(order, "p", "序列引用", showRef);
      }

      XmlElementUtil.addText(XmlElementUtil.addChildElement(settings, "循环放映", "p0025"),
            Boolean.toString(this.model.isAutoFitWidth()));
      // choice: the reader pairs, readSlideShowSettings sets setAutoFitHeight(manual != true) and setLockedFlag(animation != true)
      XmlElementUtil.addText(XmlElementUtil.addChildElement(settings, "手动方式", "p0027"),
            Boolean.toString(!this.model.isAutoFitHeight()));
      XmlElementUtil.addText(XmlElementUtil.addChildElement(settings, "放映动画", "p0030"),
            Boolean.toString(!this.model.isLocked()));
   }

   /**
    * The slide masters, each followed by its title masters (readSlideNode takes a title master
    * only right after its slide master), then the handout and notes masters.
    */
   private void writeMasters(Element masters) {
      MasterPage[] pages = this.model.getSlideElements();
      for (int i = 0; i < pages.length; i++) {
         if (!(pages[i] instanceof MasterSlide)) {
            continue;
         }
         this.writeMaster(masters, pages[i], UofConstants.presentationViewTypes[0], pages[i].getName());
         for (int j = 0; j < pages.length; j++) {
            if (pages[j] instanceof TitleSlide && pages[j].getMaster() == pages[i]) {
               this.writeMaster(masters, pages[j], UofConstants.presentationViewTypes[1], pages[j].getName());
            }
         }
      }
      SelectableShapes handout = this.model.loadMasterNote();
      if (handout != null) {
         this.writeMaster(masters, handout, UofConstants.presentationViewTypes[2], null);
      }
      BackgroundSettings notes = this.model.loadMasterSlide();
      if (notes != null) {
         this.writeMaster(masters, notes, UofConstants.presentationViewTypes[3], null);
      }
   }

   private void writeMaster(Element masters, ShapeGroup2 page, String type, String name) {
      Element master = XmlElementUtil.addChildElementWithAttr(masters, "母版", "p0036",
            "标识符 名称 类型 页面设置引用 配色方案引用 页面版式引用 文本式样引用");
      String id = ColorUtil.makeId(UofConstants.idAttributeNames[1], this.masterCount++);
      this.masterIds.put(page, id);
      XmlElementUtil.addAttribute(master, "p", "标识符", id);
      XmlElementUtil.addAttribute(master, "p", "名称", name);
      XmlElementUtil.addAttribute(master, "p", "类型", type);
      XmlElementUtil.addAttribute(master, "p", "页面设置引用", ColorUtil.makeId(UofConstants.idAttributeNames[11], 0));
      XmlElementUtil.addAttribute(master, "p", "配色方案引用", this.writeColorSchemes(master, page));
      this.writePage(master, page);
   }

   /**
    * The master's colour scheme set (readSlideNode reads it from inside the master): its
    * standard schemes, then its own scheme when it is none of them. Returns the id of the
    * master's own scheme, or null when it has none.
    */
   private String writeColorSchemes(Element master, ShapeGroup2 page) {
      Element schemes = XmlElementUtil.addChildElement(master, "配色方案集", "p0007");
      ColorScheme own = page.getColorScheme();
      String ownId = null;
      ColorScheme[] standard = page instanceof MasterPage ? page.getBorderStyles() : null;
      if (standard != null) {
         for (int i = 0; i < standard.length; i++) {
            if (standard[i] == null) {
               continue;
            }
            String id = this.writeColorScheme(schemes, standard[i], 0);
            if (ownId == null && standard[i].equals(own)) {
               ownId = id;
            }
         }
      }
      if (own != null && ownId == null) {
         ownId = this.writeColorScheme(schemes, own, 1);
      }
      if (schemes.elements().size() == 0) {
         schemes.detach();
      }
      return ownId;
   }

   /** One scheme with its eight colours (p0009 to p0016, the slots readColorSchemeColors fills). */
   private String writeColorScheme(Element schemes, ColorScheme scheme, int kind) {
      String id = ColorUtil.makeId(UofConstants.idAttributeNames[4], this.schemeCount++);
      Element element = XmlElementUtil.addChildElementWithAttr(schemes, "配色方案", "p0008", "标识符 名称 类型");
      XmlElementUtil.addAttribute(element, "p", "标识符", id);
      XmlElementUtil.addAttribute(element, "p", "名称", UofConstants.idAttributeNames[8 + kind]);
      XmlElementUtil.addAttribute(element, "p", "类型", UofConstants.colorSchemeTypes[kind]);
      for (int i = 0; i < SCHEME_COLOR_NAMES.length; i++) {
         com.android.a.a.g color = scheme.getColor(i);
         if (color != null) {
            XmlElementUtil.addText(XmlElementUtil.addChildElement(element, SCHEME_COLOR_NAMES[i], SCHEME_COLOR_IDS[i]),
                  ColorUtil.toColorString(color));
         }
      }
      return id;
   }

   /**
    * The slides: master and layout references, show flags, shapes (anchors under the slide),
    * background, transition and notes, as readSlideInfo and readMasterPage read them.
    */
   private void writeSlides(Element slides) {
      BackgroundSettings notesMaster = this.model.loadMasterSlide();
      int count = this.model.getSlideCount();
      for (int i = 0; i < count; i++) {
         Slide slide = this.model.getSlideByIndex(i);
         if (slide == null) {
            continue;
         }
         Element element = XmlElementUtil.addChildElementWithAttr(slides, "幻灯片", "p0040",
               "名称 标识符 母版引用 配色方案引用 页面版式引用 显示 显示背景 显示背景对象");
         XmlElementUtil.addAttribute(element, "p", "名称", slide.getName());
         // Hyperlinks to a slide name it "slideId" + its index (AbstractUofWriter.resolveFieldResult).
         XmlElementUtil.addAttribute(element, "p", "标识符", ColorUtil.makeId(UofConstants.idAttributeNames[0], i));
         XmlElementUtil.addAttribute(element, "p", "母版引用", this.masterIds.get(slide.getMaster()));
         LayoutInfo layout = slide.getFillStyle();
         int layoutIndex = layout == null ? -1 : this.layouts.indexOf(layout);
         if (layoutIndex >= 0) {
            XmlElementUtil.addAttribute(element, "p", "页面版式引用", "layout" + layoutIndex);
         }
         XmlElementUtil.addAttribute(element, "p", "显示", Boolean.toString(!slide.isHidden()));
         XmlElementUtil.addAttribute(element, "p", "显示背景对象", Boolean.toString(!slide.isSkipMaster()));
         this.writePage(element, slide);
         this.writeTransition(element, slide);

         SlidePlaceholder notes = slide.getPlaceholder();
         if (notes != null) {
            Element notesElement = XmlElementUtil.addChildElementWithAttr(element, "幻灯片备注", "p0054", "备注母版引用");
            XmlElementUtil.addAttribute(notesElement, "p", "备注母版引用", notesMaster == null ? null : this.masterIds.get(notesMaster));
            this.writePage(notesElement, notes);
         }
      }
   }

   /** The page's shapes (anchors under element, shapes in the object set) and its background. */
   private void writePage(Element element, ShapeGroup2 page) {
      this.shapeExporter.exportPage(page, 2, element);
      Element background = XmlElementUtil.addChildElement(element, "背景", "p0057");
      // The page keeps its background fill under attribute 19 (getScrollY), which readMasterPage
      // sets with setShapeType from the fill it reads.
      if (!this.shapeExporter.writeColorFill(page.getDocument7(), BACKGROUND_FILL_KEY, page.getScrollY(), background)
            || background.elements().size() == 0) {
         background.detach();
      }
   }

   /** The slide transition: effect, speed, sound and advance, as readEffectAttributes reads it. */
   private void writeTransition(Element element, Slide slide) {
      Element transition = XmlElementUtil.addChildElementWithAttr(element, "切换", "p0058", "效果 速度");
      int effect = slide.getFillMode();
      if (effect >= 0 && effect < UofConstants.transitionEffectNames.length) {
         XmlElementUtil.addAttribute(transition, "p", "效果", UofConstants.transitionEffectNames[effect]);
      }
      int speed = slide.getRotationStep();
      if (speed >= 0 && speed < UofConstants.transitionSpeeds.length) {
         XmlElementUtil.addAttribute(transition, "p", "速度", UofConstants.transitionSpeeds[speed]);
      }

      String soundName = null;
      String soundRef = null;
      int sound = slide.getShadowOffset(); // key -240: past the built-in sounds, the index in the document's sound list
      if (sound > 0 && sound < UofConstants.soundNames.length && UofConstants.soundNames[sound].length() > 0) {
         soundName = UofConstants.soundNames[sound];
      } else if (sound >= SoundPlayer.sources.length) {
         String[] paths = this.model.getSoundPaths();
         int index = sound - SoundPlayer.sources.length;
         if (paths != null && index < paths.length && paths[index] != null) {
            // readEffectAttributes resolves the custom sound as an other-object reference.
            soundRef = this.shapeExporter.writeExternalRef(null, paths[index], false);
         }
      }
      if (soundName != null || soundRef != null) {
         Element soundElement = XmlElementUtil.addChildElementWithAttr(transition, "声音", "p0061", "预定义声音 自定义声音 是否循环播放");
         XmlElementUtil.addAttribute(soundElement, "p", "预定义声音", soundName);
         XmlElementUtil.addAttribute(soundElement, "p", "自定义声音", soundRef);
         // choice: the reader pair, readEffectAttributes gives the third sound attribute (loop) to setLoopSound
         XmlElementUtil.addAttribute(soundElement, "p", "是否循环播放", Boolean.toString(slide.isLoopSound()));
      }

      Element advance = XmlElementUtil.addChildElement(transition, "方式", "p0062");
      // choice: the reader pair, readEffectAttributes sets advance on click (key -234) from 单击鼠标
      XmlElementUtil.addText(XmlElementUtil.addChildElement(advance, "单击鼠标", "p0065"), Boolean.toString(slide.isVisibleFlag()));
      if (slide.isShadowed()) {
         // The model keeps milliseconds; the file has seconds (readEffectAttributes multiplies by 1000).
         XmlElementUtil.addText(XmlElementUtil.addChildElement(advance, "时间间隔", "p0066"),
               Float.toString(slide.getLineMode() / 1000.0F));
      }
   }
}
