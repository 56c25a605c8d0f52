package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.para.FileUtil2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.SAXParseException;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class BlockView {
	protected PresentationModel slideModel;

    protected DoorsRecord bodyStore;

    protected DoorsRecord doc;

    public WPDocument bodyDocument;

    public int anchorRow;

    public int currentIndex;

    public int bodyStart;

    public ComposeElement composeElement;

    protected char[] lineSeparators;

    protected Vector<String> names;

    protected short flags;

    private AttributeSet cssStyle;

    private StringTokenizer tokenizer;

    private ShapeReader elementProcessor;

    private Node firstNode;

    private Node prevMoveNode;

    private Node clickNode;

    private Node fourthNode;

    private int pageCount;

    private ShapeGroup2 currentLayout;

    private HashMap<String, Integer> colorIndexMap;

    private IntHashtable2 slideIdMap;

    private int anchorPos;

    private Vector<String> classList;

    private IntHashtable2 composeTable;

    private AttributeStyleManager attrManager;

    private WPDocument document;

    private boolean hasOffset;

    private TextObject textObject;

    private int composeCount;

    private int composeIndex;

    private boolean adjustOffset;

    private int lengthValue;

    private HashMap<String, ComposeElement> composeByName;

    private IntArrayList bookmarkIds;

    private HashMap<String, IntArrayList> bookmarkMap;

    private int baseFontSize2;

    private String currentFontName;

    private boolean flagNumbered;

    private boolean collapseOutline;

    private int colCount;

    private void applyParagraphStyle(SimpleAttributeSet var1, boolean var2) {
      float var7;
      float var9;
      if (this.flagNumbered
         && !AttributeTextBuilder.hasAttribute(var1, -10, this.hasOffset ? this.bodyDocument : this.document)) {
         this.attrManager.setHideBulletNumber(var1, true);
         this.attrManager.setBNIndex(var1, -2);
      }

      // line spacing, space before and space after, separated by blanks
      String var3 = (String)this.cssStyle.getAttribute("mso-line-spacing");
      if (var3 != null) {
         this.tokenizer = new StringTokenizer(var3, " ");
         if (this.tokenizer.countTokens() == 3) {
            float var5 = NumberParser2.parseFloat((String)this.tokenizer.nextElement(), 100.0F);
            float var4;
            if (var5 < 0.0F) {
               var4 = Math.abs(var5) / 8.0F;
               if (var4 > 383.0F) {
                  var4 = 383.0F;
               }

               this.attrManager.setParaLineSpaceType(var1, 4);
               this.attrManager.setParaLineSpaceValue(var1, var4);
            } else if (var5 == 100.0F) {
               this.attrManager.setParaLineSpaceType(var1, 0);
            } else if (var5 == 150.0F) {
               this.attrManager.setParaLineSpaceType(var1, 1);
            } else if (var5 == 200.0F) {
               this.attrManager.setParaLineSpaceType(var1, 2);
            } else {
               this.attrManager.setParaLineSpaceType(var1, 5);
               var7 = var5 / 100.0F;
               this.attrManager.setParaLineSpaceValue(var1, var7);
            }

            var4 = NumberParser2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (var4 < 0.0F) {
               var4 = Math.abs(var4);
               this.attrManager.setParaBeforeSpace(var1, var4 / 8.0F);
            } else {
               this.attrManager.setParaBeforeSpaceByChar(var1, var4 / 100.0F);
            }

            var4 = NumberParser2.parseFloat((String)this.tokenizer.nextElement(), 0.0F);
            if (var4 < 0.0F) {
               var4 = Math.abs(var4);
               this.attrManager.setParaAfterSpace(var1, var4 / 8.0F);
            } else {
               this.attrManager.setParaAfterSpaceByChar(var1, var4 / 100.0F);
            }
         }
      }

      String var11 = (String)this.cssStyle.getAttribute("mso-margin-left-alt");
      String var8 = (String)this.cssStyle.getAttribute("mso-text-indent-alt");
      if (var11 != null || var8 != null) {
         int var10 = this.attrManager.getParaSpecialIndentType(var1);
         var9 = this.attrManager.getParaLeftIndent(var1);
         float var6;
         float var12;
         // current margin and first-line position, used where the style gives no value
         if (var10 == 0) {
            var7 = var9;
            var12 = var9;
         } else if (var10 == 1) {
            var7 = var9;
            var12 = var9 + this.attrManager.getParaSpecialIndentValue(var1);
         } else {
            var7 = var9 + this.attrManager.getParaSpecialIndentValue(var1);
            var12 = var9;
         }

         if (var11 != null) {
            if (!var11.endsWith("") && !var11.endsWith("")) {
               var6 = NumberParser2.parseMeasure(var11);
            } else {
               var6 = StyleParser.parseCssFloat(var11) * MeasureUtil.pixelsPerPoint;
            }

            var6 /= 8.0F;
         } else {
            var6 = var7;
         }

         float var13;
         if (var8 != null) {
            if (!var8.endsWith("") && !var8.endsWith("")) {
               var13 = NumberParser2.parseMeasure(var8);
            } else {
               var13 = StyleParser.parseCssFloat(var8) * MeasureUtil.pixelsPerPoint;
            }

            var13 /= 8.0F;
         } else {
            var13 = var12;
         }

         if (var13 > var6) {
            this.attrManager.setParaLeftIndent(var1, var6);
            this.attrManager.setParaSpecialIndentType(var1, 1);
            this.attrManager.setParaSpecialIndentValue(var1, var13 - var6);
         } else {
            this.attrManager.setParaLeftIndent(var1, var13);
            this.attrManager.setParaSpecialIndentType(var1, 2);
            this.attrManager.setParaSpecialIndentValue(var1, var6 - var13);
         }
      }

      String var14 = (String)this.cssStyle.getAttribute("text-align");
      if (var14 != null) {
         this.attrManager.setParaAlignType(var1, parseHorizontalAlign(var14));
      }

      String var15 = (String)this.cssStyle.getAttribute("text-justify");
      if ("distribute-all-lines".equals(var15)) {
         this.attrManager.setParaAlignType(var1, 4);
      }

      var14 = (String)this.cssStyle.getAttribute("mso-char-wrap");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setControlStartEndChar(var1, "1".equals(var14));
      }

      var14 = (String)this.cssStyle.getAttribute("mso-word-wrap");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setAllowEnglishNewLineInWord(var1, "0".equals(var14));
      }

      var14 = (String)this.cssStyle.getAttribute("mso-kinsoku-overflow");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setAllowPunctuationOverflow(var1, "1".equals(var14));
      }

      var14 = (String)this.cssStyle.getAttribute("mso-vertical-align-special");
      if (StyleParser.hasText(var14)) {
         this.attrManager.setChineseAlignType(var1, parseVerticalAlign(var14));
      }
   }

   private void setBulletType(String var1, String var2) {
      if (!StyleParser.hasText(var2)) {
         var2 = "";
      }

      int var3 = 0;
      if (PresetTables.transitionEffects[0].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 1;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 2;
         }
      } else if (PresetTables.transitionEffects[1].equals(var1)) {
         if (PresetTables.transitionDirections[10].equals(var2)) {
            var3 = 3;
         } else if (PresetTables.transitionDirections[11].equals(var2)) {
            var3 = 4;
         }
      } else if (PresetTables.transitionEffects[2].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 5;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 6;
         }
      } else if (PresetTables.transitionEffects[3].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 7;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 8;
         }
      } else if (PresetTables.transitionEffects[4].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 9;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 10;
         } else if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 11;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 12;
         } else if (PresetTables.transitionDirections[6].equals(var2)) {
            var3 = 13;
         } else if (PresetTables.transitionDirections[4].equals(var2)) {
            var3 = 14;
         } else if (PresetTables.transitionDirections[7].equals(var2)) {
            var3 = 15;
         } else if (PresetTables.transitionDirections[5].equals(var2)) {
            var3 = 16;
         }
      } else if (PresetTables.transitionEffects[5].equals(var1)) {
         if (PresetTables.transitionDirections[12].equals(var2)) {
            var3 = 18;
         } else {
            var3 = 17;
         }
      } else if (PresetTables.transitionEffects[6].equals(var1)) {
         var3 = 19;
      } else if (PresetTables.transitionEffects[7].equals(var1)) {
         var3 = 20;
      } else if (PresetTables.transitionEffects[8].equals(var1)) {
         var3 = 21;
      } else if (PresetTables.transitionEffects[9].equals(var1)) {
         var3 = 22;
      } else if (PresetTables.transitionEffects[10].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 23;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 24;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 25;
         } else if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 26;
         }
      } else if (PresetTables.transitionEffects[11].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 27;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 28;
         }
      } else if (PresetTables.transitionEffects[12].equals(var1)) {
         var3 = 29;
      } else if (PresetTables.transitionEffects[13].equals(var1)) {
         var3 = 30;
      } else if (PresetTables.transitionEffects[14].equals(var1)) {
         var3 = 31;
      } else if (PresetTables.transitionEffects[15].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 32;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 34;
         }
      } else if (PresetTables.transitionEffects[16].equals(var1)) {
         if (PresetTables.transitionDirections[8].equals(var2)) {
            var3 = 33;
         } else if (PresetTables.transitionDirections[9].equals(var2)) {
            var3 = 35;
         }
      } else if (PresetTables.transitionEffects[17].equals(var1)) {
         if (PresetTables.transitionDirections[6].equals(var2)) {
            var3 = 36;
         } else if (PresetTables.transitionDirections[4].equals(var2)) {
            var3 = 37;
         }

         if (PresetTables.transitionDirections[7].equals(var2)) {
            var3 = 38;
         } else if (PresetTables.transitionDirections[5].equals(var2)) {
            var3 = 39;
         }
      } else if (PresetTables.transitionEffects[18].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 40;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 41;
         }

         if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 42;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 43;
         }

         if (PresetTables.transitionDirections[6].equals(var2)) {
            var3 = 44;
         } else if (PresetTables.transitionDirections[4].equals(var2)) {
            var3 = 45;
         }

         if (PresetTables.transitionDirections[7].equals(var2)) {
            var3 = 46;
         } else if (PresetTables.transitionDirections[5].equals(var2)) {
            var3 = 47;
         }
      } else if (PresetTables.transitionEffects[19].equals(var1)) {
         var3 = 48;
      } else if (PresetTables.transitionEffects[20].equals(var1)) {
         int var4 = NumberParser2.parseInt(var2, 1);
         if (var4 == 1) {
            var3 = 49;
         } else if (var4 == 2) {
            var3 = 50;
         } else if (var4 == 3) {
            var3 = 51;
         } else if (var4 == 4) {
            var3 = 52;
         } else if (var4 == 8) {
            var3 = 53;
         }
      } else if (PresetTables.transitionEffects[21].equals(var1)) {
         if (PresetTables.transitionDirections[3].equals(var2)) {
            var3 = 54;
         } else if (PresetTables.transitionDirections[0].equals(var2)) {
            var3 = 55;
         }

         if (PresetTables.transitionDirections[2].equals(var2)) {
            var3 = 56;
         } else if (PresetTables.transitionDirections[1].equals(var2)) {
            var3 = 57;
         }
      } else if (PresetTables.transitionEffects[22].equals(var1)) {
         var3 = 58;
      }

      this.currentLayout.setFillMode(var3);
   }

   private void readColorSchemes(Element var1) {
      Element var2 = (Element)StyleParser.getChildByName(var1, "SCHEMES");
      if (var2 == null) {
         this.currentLayout.setBorderStyles(new ColorScheme[0]);
      } else {
         List var3 = var2.content();
         if (var3 == null) {
            this.currentLayout.setBorderStyles(new ColorScheme[0]);
         } else {
            int var4 = var3.size();
            ColorScheme[] var5 = new ColorScheme[var4];

            ColorScheme var8;
            for(int var6 = 0; var6 < var4; ++var6) {
               Element var7 = (Element)var3.get(var6);
               String var10 = var7.getName();
               if (StyleParser.hasText(var10) && "COLORSCHEME".equals(var10)) {
                  var10 = var7.attributeValue("colors", true);
                  if (StyleParser.hasText(var10)) {
                     var8 = this.parseColorList(var10);
                     var5[var6] = var8;
                  }
               }
            }

            this.currentLayout.setBorderStyles(var5);
         }
      }
   }

   private void applyCustomLevel(Node var1) {
      try {
         if (this.isElementNode(var1)) {
            Element var3 = (Element)var1;
            if (var3.attributeCount() > 0) {
               String var2 = var3.attributeValue("level");
               if (StyleParser.hasText(var2) && "levelCustom".equals(var2)) {
                  SimpleAttributeSet var5 = new SimpleAttributeSet(this.bodyDocument.getAttributes(null));
                  this.attrManager.setFirstCharCustom(var5, true);
                  String var4 = var3.attributeValue("leading");
                  if (var4 != null) {
                     this.attrManager.setStartPunctuation(var5, var4);
                  } else {
                     this.attrManager.setStartPunctuation(var5, "");
                  }

                  if ((var2 = var3.attributeValue("following")) != null) {
                     this.attrManager.setEndPunctuation(var5, var2);
                  } else {
                     this.attrManager.setEndPunctuation(var5, "");
                  }

                  this.bodyDocument.setDocAttributes(var5);
               }
            }
         }
      } catch (Exception var6) {
         ShapeUtil.logException(var6);
      }

   }

   private void updateFontIndex(boolean var1) {
      if (this.bookmarkMap != null) {
         this.bookmarkIds = this.bookmarkMap.get(this.currentFontName);
         if (this.bookmarkIds != null) {
            IntArrayList var2 = this.bookmarkIds;
            int var3 = this.lengthValue;
            byte var4;
            if (var1) {
               var4 = 4;
            } else {
               var4 = -1;
            }

            this.baseFontSize2 = var2.at(var3 + var4);
         }
      }

   }

   private void updateEditingRange() {
      if (this.hasOffset) {
         if (!this.adjustOffset && this.bodyStart <= this.anchorPos) {
            this.appendText(new char[0]);
            this.appendText(this.lineSeparators);
         }
      } else if (this.currentIndex <= this.anchorRow) {
         this.appendText(new char[0]);
         this.appendText(this.lineSeparators);
      }

      if (this.hasOffset) {
         ComposeElement var1;
         if (this.adjustOffset) {
            var1 = (ComposeElement)this.bodyStore.getObject(200, this.composeIndex);
         } else {
            var1 = (ComposeElement)WpTextUtils.createElement(this.bodyDocument, null, this.anchorPos, this.bodyStart);
            this.bodyStore.setObject(200, this.composeCount++, var1);
         }

         this.composeElement = var1;
      } else {
         this.composeElement = createComposeElement(this.document, this.doc, this.anchorRow, this.currentIndex);
         this.anchorRow = this.currentIndex;
      }

      this.textObject.setEditingRange(this.composeElement, null);
   }

   private void readSlideLayout(Element var1) throws IOException, CloneNotSupportedException, SAXParseException {
      if (this.colorIndexMap.size() != 0) {
         String var2 = var1.attributeValue("", true);
         if (StyleParser.hasText(var2)) {
            int var3 = NumberParser2.toInt(var2);
            this.currentLayout = new Slide();
            this.currentLayout.setModel(this.slideModel);
            this.currentLayout.setDocument(this.doc);
            this.currentLayout.setOpenIndex(this.pageCount);
            this.bodyStore.setObject(104, this.pageCount, this.currentLayout);
            if (this.slideIdMap == null) {
               this.slideIdMap = new IntHashtable2(67);
            }

            this.slideIdMap.put(var3, Integer.valueOf(this.pageCount));
            if (this.composeTable != null) {
               Object var4 = this.composeTable.get(var3);
               if (var4 != null) {
                  this.bodyStore.setObject(105, this.pageCount, var4);
                  if (this.composeByName != null) {
                     Object var5 = this.composeByName.get(var2);
                     if (var5 != null) {
                        ((Slide)this.currentLayout).setComposeElement((ComposeElement)var5);
                        ((Slide)this.currentLayout).setHidden2(true);
                     }
                  }

                  if (this.classList != null && this.classList.contains(var2)) {
                     ((Slide)this.currentLayout).setHidden2(false);
                  } else {
                     ((Slide)this.currentLayout).setHidden2(true);
                  }
               }
            }

            ++this.pageCount;
            var2 = var1.attributeValue("Layout", true);
            this.applyLayout(var2, var1.attributeValue("slots", true));
            if ("".equals(var1.attributeValue("collapseoutline", true))) {
               this.collapseOutline = true;
            }

            if ("".equals(var1.attributeValue("omitmastershapes", true))) {
               ((Slide)this.currentLayout).setOmitMasterShapes(true);
            }

            Element var7 = (Element)StyleParser.getChildByName(var1, "HEADERSFOOTERS");
            if (var7 != null) {
               this.applyHeaderFooter(var7, this.currentLayout);
            }

            this.importTextBlock(var2, var1);
            this.elementProcessor.clearCache();
            if (this.collapseOutline) {
               this.collapseOutline = false;
            }

         }
      }
   }

   private void readPresentationSize(Node var1) {
      try {
         boolean var13 = false;
         if (this.isElementNode(var1)) {
            Element var3 = (Element)var1;
            if (StyleParser.isNotEmpty(var3.content())) {
               String var2 = var3.attributeValue("sizeof", true);
               String var4 = var3.attributeValue("slidesizex", true);
               int var6;
               int var7;
               if (StyleParser.hasText(var4)) {
                  var7 = NumberParser2.parseInt(var4, 576);
                  this.slideModel.setSlideWidth(var7 * 125);
               } else {
                  var7 = 5760;
               }

               String var5 = var3.attributeValue("slidesizey", true);
               if (StyleParser.hasText(var5)) {
                  var6 = NumberParser2.parseInt(var5, 576);
                  this.slideModel.setSlideHeight(var6 * 125);
               } else {
                  var6 = 4320;
               }

               this.colCount = DocConvertUtil.mapPaperSizeCode(var7, var6, -1, var2);
               var4 = var3.attributeValue("firstslidenumber", true);
               if (StyleParser.hasText(var4)) {
                  var6 = NumberParser2.parseInt(var4, 1);
                  if (var6 > 9999) {
                     var6 = 9999;
                  } else if (var6 < 0) {
                     var6 = 0;
                  }

                  this.slideModel.setFirstSlideNumber(var6);
               }

               var4 = var3.attributeValue("gridspacingx", true);
               double var8;
               if (StyleParser.hasText(var4)) {
                  var8 = NumberParser2.parseDouble(var4, 29030.0D);
                  this.slideModel.setGridSpacing((float)var8 / 232240.0F);
               } else {
                  var4 = var3.attributeValue("gridspacingy", true);
                  if (StyleParser.hasText(var4)) {
                     var8 = NumberParser2.parseDouble(var4, 29030.0D);
                     this.slideModel.setGridSpacing((float)var8 / 232240.0F);
                  }
               }

               var4 = var3.attributeValue("notessizex", true);
               float var11 = 25.4F;
               float var10 = var11;
               if (StyleParser.hasText(var4)) {
                  var10 = NumberParser2.parseFloat(var4, 25.4F);
               }

               var4 = var3.attributeValue("notessizey", true);
               float var12 = 25.4F;
               if (StyleParser.hasText(var4)) {
                  var12 = NumberParser2.parseFloat(var4, 25.4F);
               }

               if (var10 > var12) {
                  this.slideModel.setNotesLandscape(true);
               }

               var4 = var3.attributeValue("omittitleplace", true);
               boolean var14 = var13;
               if (StyleParser.hasText(var4)) {
                  var14 = var13;
                  if (FileUtil2.parseBooleanFlag(var4, false)) {
                     var14 = true;
                  }
               }

               if (var14) {
                  this.slideModel.setShowTitlePlaceholder(false);
               }
            }
         }
      } catch (Exception var15) {
      }

   }

   private boolean isSameHyperlink(boolean var1) {
      Element var2;
      Element var3;
      if (var1) {
         var2 = (Element)this.firstNode;
         var3 = (Element)this.clickNode;
      } else {
         var2 = (Element)this.prevMoveNode;
         var3 = (Element)this.fourthNode;
      }

      String var4;
      String var5;
      if (var2 == null) {
         var4 = "";
      } else {
         var4 = var2.attributeValue("jump", true);
      }

      if (!StyleParser.hasText(var4)) {
         var4 = "";
      }

      if (var3 == null) {
         var5 = "";
      } else {
         var5 = var3.attributeValue("jump", true);
      }

      if (!StyleParser.hasText(var5)) {
         var5 = "";
      }

      if (var4.equals(var5) && var4.length() > 0) {
         return true;
      }

      if (var2 == null) {
         var4 = "";
      } else {
         var4 = var2.attributeValue("hyperlinktype", true);
      }

      if (!StyleParser.hasText(var4)) {
         var4 = "";
      }

      if (var3 == null) {
         var5 = "";
      } else {
         var5 = var3.attributeValue("hyperlinktype", true);
      }

      if (!StyleParser.hasText(var5)) {
         var5 = "";
      }

      // same link type: the targets decide
      if (var4.equals(var5) && var4.length() > 0) {
         return this.isSameAttribute(var2, var3, "href");
      }

      if (var2 == null) {
         var4 = "";
      } else {
         var4 = var2.attributeValue("action", true);
      }

      if (!StyleParser.hasText(var4)) {
         var4 = "";
      }

      if (var3 == null) {
         var5 = "";
      } else {
         var5 = var3.attributeValue("action", true);
      }

      if (!StyleParser.hasText(var5)) {
         var5 = "";
      }

      if (var4.equals(var5) && var4.length() > 0) {
         return this.isSameAttribute(var2, var3, "href");
      }

      return this.isSameAttribute(var2, var3, "customshow");
   }

   private short[] parseTabStops(String var1) {
      short[] var4 = null;
      this.tokenizer = new StringTokenizer(var1, " ");
      int var2 = this.tokenizer.countTokens();
      int var3 = 0;

      // alignment words set the type of the tab positions that follow them
      for(int var5 = 0; var5 < var2; ++var5) {
         String var6 = this.tokenizer.nextToken();
         if (StyleParser.hasText(var6)) {
            float var7;
            if (!var6.endsWith("") && !var6.endsWith("")) {
               if ("left".equalsIgnoreCase(var6)) {
                  var3 = 0;
               } else if ("center".equalsIgnoreCase(var6)) {
                  var3 = 1;
               } else if ("right".equalsIgnoreCase(var6)) {
                  var3 = 2;
               } else if ("Decimal".equalsIgnoreCase(var6)) {
                  var3 = 3;
               }
            } else {
               var7 = StyleParser.parseCssFloat(var6);
               if (var7 != -1.0F) {
                  var4 = AttributeTextBuilder.appendAttributes(var4, var7, var3, -1);
               }
            }
         }
      }

      return var4;
   }
}
