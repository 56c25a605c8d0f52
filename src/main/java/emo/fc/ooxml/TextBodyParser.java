package emo.fc.ooxml;

import emo.style2.ShapeStyle;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.LinkHandler;
import emo.commonkit.format.NumberParser2;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.para.FileUtil2;
import emo.fc.oox.anim.ComposeBuilder;
import emo.fc.export.ColorUtil;
import emo.fc.oox.drawing.DrawingMlConverter;
import emo.fc.util.ValueUtil;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.resource.strings.hyperlink.HyperlinkText;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.TextObject;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

public class TextBodyParser {
   private ComposeBuilder writer;
   private Vector<Element> pendingElements;
   private Element hyperlinkClick = null;
   private Element hyperlinkMouseOver = null;
   private int shapeType;
   private STAttrStyleManager styleManager;
   private RelationResolver relations;
   private ArrayList<String> fontNames = null;
   private DoorsRecord context;
   private OoxmlDocument importContext;
   private boolean textFitted;

   public TextBodyParser(int shapeType, OoxmlDocument context) {
      this.shapeType = shapeType;
      this.importContext = context;
   }

   private float getSpacing(Node node) {
      float ret = Float.MIN_VALUE;
      Node child = emo.fc.html.StyleParser.getChildByName(node, "spcPct");
      if (child != null && child.getNodeType() == 1) {
         Element para = (Element)child;
         String attr = para.attributeValue("val");
         if (emo.fc.html.StyleParser.hasText(attr)) {
            ret = NumberParser2.parseFloat(attr, 100000.0F) / 100000.0F;
         }
      } else {
         child = emo.fc.html.StyleParser.getChildByName(node, "spcPts");
         if (child != null && child.getNodeType() == 1) {
            Element para = (Element)child;
            String attr = para.attributeValue("val");
            if (emo.fc.html.StyleParser.hasText(attr)) {
               ret = NumberParser2.parseFloat(attr, 4400.0F) / 100.0F;
               if (ret > 526.0F) {
                  ret = 526.0F;
               }

               ret = -Math.abs(ret);
            }
         }
      }

      return ret;
   }

   private SimpleAttributeSet inheritFontStyle(SimpleAttributeSet src, SimpleAttributeSet old) {
      if (old == null) {
         return null;
      } else if (src == null) {
         return old;
      } else {
         old = (SimpleAttributeSet)old.clone();
         if (AttributeTextBuilder.hasAttribute(src, -304)) {
            this.styleManager.setFontSize(old, this.styleManager.getFontSize(src));
            this.styleManager.setFontSizeComplexText(old, this.styleManager.getFontSize(src));
         }

         if (AttributeTextBuilder.hasAttribute(src, 106)) {
            this.styleManager.setLatinName(old, this.styleManager.getLatinName(src));
         }

         if (AttributeTextBuilder.hasAttribute(src, 107)) {
            this.styleManager.setAsiaName(old, this.styleManager.getAsiaName(src));
         }

         if (AttributeTextBuilder.hasAttribute(src, 108)) {
            this.styleManager.setComplexTextName(old, this.styleManager.getComplexTextName(src));
         }

         if (AttributeTextBuilder.hasAttribute(src, 109)) {
            this.styleManager.setReplaceFontName(old, this.styleManager.getReplaceFontName(src));
         }

         if (AttributeTextBuilder.hasAttribute(src, -303)) {
            this.styleManager.setFontColor(old, this.styleManager.getFontColor(src));
         }

         if (AttributeTextBuilder.hasAttribute(src, -7)) {
            this.styleManager.setFontColorScheme(old, this.styleManager.getFontColorScheme(src));
         }

         return old;
      }
   }

   // removes the control characters below U+0015
   private String stripControlChars(String value) {
      int len = value.length();
      int pos = -1;

      for(int i = 0; i < len; ++i) {
         char ch = value.charAt(i);
         if (ch < 21) {
            pos = i;
            break;
         }
      }

      if (pos == -1) {
         return value;
      } else {
         char[] cs = new char[len];
         if (pos > 0) {
            value.getChars(0, pos, cs, 0);
         }

         for(int i = pos + 1; i < len; ++i) {
            char ch = value.charAt(i);
            if (ch > 20) {
               cs[pos] = value.charAt(i);
               ++pos;
            }
         }

         return new String(cs, 0, pos);
      }
   }

   private void recordPosition(long start) {
      long end = this.writer.getTextLength();
      if (this.hyperlinkClick != null || this.hyperlinkMouseOver != null) {
         if (this.pendingElements == null) {
            this.pendingElements = new Vector();
            this.writer.resetOffsetList();
         }

         int count = this.pendingElements.size() - 1;
         if (count > 0) {
            Element iter1 = (Element)this.pendingElements.get(count);
            Element iter2 = (Element)this.pendingElements.get(count - 1);
            long insertAt = (Long)this.writer.getOffsetList().get(count);
            if (insertAt == start && this.isSameElement(iter2, this.hyperlinkClick) && this.isSameElement(iter1, this.hyperlinkMouseOver)) {
               this.writer.getOffsetList().remove(count);
            } else {
               this.pendingElements.add(this.hyperlinkClick);
               this.pendingElements.add(this.hyperlinkMouseOver);
               this.writer.getOffsetList().add(start);
            }
         } else {
            this.pendingElements.add(this.hyperlinkClick);
            this.pendingElements.add(this.hyperlinkMouseOver);
            this.writer.getOffsetList().add(start);
         }

         this.writer.getOffsetList().add(end);
      }

   }

   private void parseRun(Element node, SimpleAttributeSet paINS, boolean istXType, EditableObject iter) throws CloneNotSupportedException {
      this.hyperlinkClick = null;
      this.hyperlinkMouseOver = null;
      long cpos = (long)this.writer.getTextLength();
      String nodeName = node.getName();
      this.writer.setFieldAttrs(null);
      Node sub = null;
      if ("endParaRPr".equalsIgnoreCase(nodeName)) {
         sub = node;
      } else {
         sub = emo.fc.html.StyleParser.getChildByName(node, "rPr");
      }

      if (sub != null && sub.getNodeType() == 1) {
         if (paINS == null) {
            paINS = new SimpleAttributeSet();
         }

         if (this.shapeType == 27 && iter != null && this.importContext.colorMap != null) {
            com.android.a.a.g cv = this.importContext.colorMap.get(iter.getObjectId());
            if (cv != null) {
               this.styleManager.setFontColor(paINS, cv);
               this.styleManager.setFontColorScheme(paINS, -1);
            }
         }

         Element runProps = (Element)sub;
         this.parseRunProperties(runProps, paINS);
         this.importContext.getStyleParser().writeCellStyle(runProps, this.styleManager, paINS, this.relations);
         this.writer.setFieldAttrs(paINS);
      } else if (paINS != null) {
         this.writer.setFieldAttrs(paINS);
      }

      Node subnode = emo.fc.html.StyleParser.getChildByName(node, "t");
      if (subnode != null && subnode.getNodeType() == 1) {
         String text = ((Element)subnode).getText();
         this.writer.appendText(text.toCharArray(), false, false);
      }

      if ("br".equalsIgnoreCase(nodeName)) {
         this.writer.appendText(new char[]{'\u000b'}, false, false);
      } else if ("endParaRPr".equalsIgnoreCase(nodeName)) {
         this.writer.appendText(this.writer.text, false, istXType);
      }

      this.recordPosition(cpos);
   }

   private void parseParagraph(Element node, Vector<SimpleAttributeSet> fixedATTR, boolean istXType, int numField, EditableObject iter, Element lastrPr) throws CloneNotSupportedException {
      this.writer.beginElement();
      List<Node> children = node.content();
      boolean hasText = false;
      if (children != null) {
         Node subnode = emo.fc.html.StyleParser.getChildByName(node, "pPr");
         SimpleAttributeSet temattrs = null;
         boolean hasObject = false;
         if (subnode != null && subnode.getNodeType() == 1) {
            Element pNode = (Element)subnode;
            String level = pNode.attributeValue("lvl");
            if (fixedATTR != null && fixedATTR.size() > 0) {
               int idx = 0;
               if (emo.fc.html.StyleParser.hasText(level)) {
                  idx = NumberParser2.parseInt(level, 0);
               }

               if (idx < fixedATTR.size()) {
                  temattrs = (SimpleAttributeSet)fixedATTR.get(idx);
               }
            }

            SimpleAttributeSet paTR = null;
            if (temattrs == null) {
               paTR = new SimpleAttributeSet();
            } else {
               paTR = (SimpleAttributeSet)temattrs.clone();
            }

            this.parseParagraphProperties(pNode, paTR, false);
            if (emo.fc.html.StyleParser.getChildByName(subnode, "defRPr") != null) {
               temattrs = this.inheritFontStyle(paTR, temattrs);
            }

            this.writer.setParaAttrs(paTR);
            hasObject = true;
         } else if (fixedATTR != null && fixedATTR.size() > 0) {
            temattrs = (SimpleAttributeSet)fixedATTR.get(0);
            if (temattrs != null) {
               if (this.importContext.changed) {
                  this.styleManager.setParaAlignType(temattrs, 1);
               }

               this.writer.setParaAttrs(temattrs);
            }
         }

         if (lastrPr != null && this.writer.getParaAttrs() != null) {
            this.importContext.getStyleParser().read3DProps(lastrPr, this.writer.getParaAttrs(), this.styleManager);
         }

         int childLen = children.size();

         for(int i = 0; i < childLen; ++i) {
            Node scNode = (Node)children.get(i);
            if (scNode.getNodeType() == 1) {
               Element pNode = (Element)scNode;
               String nodeName = pNode.getName();
               if ("r".equalsIgnoreCase(nodeName) || "br".equalsIgnoreCase(nodeName)) {
                  SimpleAttributeSet run = null;
                  if (temattrs != null) {
                     run = (SimpleAttributeSet)temattrs.clone();
                     run.removeAttr(-307);
                  }

                  this.parseRun(pNode, run, false, iter);
               } else if ("endParaRPr".equalsIgnoreCase(nodeName)) {
                  SimpleAttributeSet fieldAttrs = null;
                  if (temattrs != null) {
                     fieldAttrs = (SimpleAttributeSet)temattrs.clone();
                     fieldAttrs.removeAttr(-307);
                  }

                  if (istXType && (childLen == 1 || childLen == 2 && hasObject) && numField > 0) {
                     this.parseRunProperties(pNode, fieldAttrs);
                     this.writer.setFieldAttrs(fieldAttrs);
                     hasObject = false;
                     this.writer.setFieldType(numField);
                  }

                  this.parseRun(pNode, fieldAttrs, istXType, iter);
                  hasText = true;
               } else if ("fld".equalsIgnoreCase(nodeName)) {
                  SimpleAttributeSet rPr = null;
                  if (temattrs != null) {
                     rPr = (SimpleAttributeSet)temattrs.clone();
                     rPr.removeAttr(-307);
                  }

                  String type = pNode.attributeValue("type");
                  // choice: the gate is the flag PptImporter.parsePart sets per part just before its shapes' text bodies are parsed here (hasDatePlaceholder = the layout built on demand holds a dt placeholder); enabled had no writer but this one-shot clear
                  if (this.importContext != null && this.importContext.hasDatePlaceholder && emo.fc.html.StyleParser.hasText(type) && type.equalsIgnoreCase("datetimeFigureOut")) {
                     this.parseRunProperties(pNode, rPr);
                     this.writer.setFieldAttrs(rPr);
                     this.writer.setFieldType(numField);
                     this.importContext.hasDatePlaceholder = false;
                  } else {
                     this.parseField(pNode, rPr);
                  }
               }
            }
         }
      }

      if (!hasText) {
         if (this.writer.getOffsetList() != null && this.writer.getOffsetList().size() > 0) {
            long offset = (Long)this.writer.getOffsetList().lastElement();
            if (offset == (long)this.writer.getTextLength()) {
               this.writer.getOffsetList().remove(this.writer.getOffsetList().size() - 1);
               this.writer.getOffsetList().add((long)(this.writer.getTextLength() + 1));
            }
         }

         this.writer.appendText(this.writer.text, false, false);
      }

      this.writer.commitParagraph();
      this.writer.endElement();
   }

   private boolean isSameElement(Element iter1, Element iter2) {
      if (iter1 != null && iter2 != null) {
         int acount = iter1.attributeCount();
         int bcount = iter2.attributeCount();
         if (acount != bcount) {
            return false;
         } else {
            for(int i = 0; i < acount; ++i) {
               Attribute atta = iter1.attribute(i);
               Attribute attb = iter2.attribute(i);
               String anamne = atta.getQualifiedName();
               String bnamne = attb.getQualifiedName();
               if (!anamne.equals(bnamne) || !atta.getValue().equalsIgnoreCase(attb.getValue())) {
                  return false;
               }
            }

            List<Node> childrena = iter1.content();
            List<Node> childrenb = iter2.content();
            if (childrena != null && childrenb != null) {
               int aLen = childrena.size();
               int bLen = childrenb.size();
               if (aLen != bLen) {
                  return false;
               } else {
                  for(int i = 0; i < aLen; ++i) {
                     Node scNode = (Node)childrena.get(i);
                     Node tcNode = (Node)childrenb.get(i);
                     if (scNode.getNodeType() == 1 && tcNode.getNodeType() == 1 && !this.isSameElement((Element)scNode, (Element)tcNode)) {
                        return false;
                     }
                  }

                  return true;
               }
            } else {
               return childrena == childrenb;
            }
         }
      } else {
         return iter1 == iter2;
      }
   }

   private HashMap<String, String> parseAction(String hyperlink) {
      if (!emo.fc.html.StyleParser.hasText(hyperlink)) {
         return null;
      } else {
         try {
            hyperlink = this.stripControlChars(hyperlink);
            if (hyperlink.regionMatches(true, 0, "ppaction://", 0, "ppaction://".length())) {
               HashMap<String, String> attrs = new HashMap();
               String subStr = hyperlink.substring("ppaction://".length());
               int si = subStr.indexOf(63);
               if (si == -1) {
                  attrs.put("type=", subStr);
                  return attrs;
               } else {
                  attrs.put("type=", subStr.substring(0, si));
                  if (si == subStr.length() - 1) {
                     return attrs;
                  } else {
                     subStr = subStr.substring(si + 1);
                     StringTokenizer st = new StringTokenizer(subStr, "&");
                     String str;

                     while(st.hasMoreTokens()) {
                        subStr = st.nextToken();
                        si = subStr.indexOf(61);
                        if (si != -1) {
                           str = subStr.substring(0, si);
                           attrs.put(str, subStr.substring(si + 1));
                        }
                     }

                     return attrs;
                  }
               }
            }
         } catch (Exception e) {
            ShapeUtil.logException(e);
         }

         return null;
      }
   }

   private void parseField(Element node, SimpleAttributeSet rPr) throws CloneNotSupportedException {
      this.hyperlinkClick = null;
      this.hyperlinkMouseOver = null;
      this.writer.setFieldAttrs(null);
      Node sub = emo.fc.html.StyleParser.getChildByName(node, "rPr");
      if (sub != null && sub.getNodeType() == 1) {
         if (rPr == null) {
            rPr = new SimpleAttributeSet();
         }

         this.parseRunProperties((Element)sub, rPr);
         this.writer.setFieldAttrs(rPr);
      } else if (rPr != null) {
         this.writer.setFieldAttrs(rPr);
      }

      boolean istXType = false;
      int numType = 1;
      long start = (long)this.writer.getTextLength();
      String type = node.attributeValue("type");
      if (emo.fc.html.StyleParser.hasText(type)) {
         if (type.equalsIgnoreCase("datetimeFigureOut")) {
            numType = 1;
            istXType = true;
         } else if (type.equalsIgnoreCase("slidenum")) {
            this.writer.insertDocInfoField(3);
            this.recordPosition(start);
            return;
         }

         if (type.startsWith("datetime")) {
            istXType = true;

            try {
               numType = Integer.parseInt(type.substring("datetime".length()));
            } catch (NumberFormatException e) {
               // keeps the default format 1
            }
         }
      }

      if (istXType) {
         int lang = this.styleManager.getLanguageMark(rPr);
         this.writer.insertNumberField(lang, numType);
      } else {
         Node subnode = emo.fc.html.StyleParser.getChildByName(node, "t");
         if (subnode != null && subnode.getNodeType() == 1) {
            String text = ((Element)subnode).getText();
            this.writer.appendText(text.toCharArray(), false, false);
         }
      }

      this.recordPosition(start);
   }

   private short[] parseTabStops(Element tabs) {
      List<Node> children = tabs.content();
      short[] tabArray = null;
      if (children != null) {
         int len = children.size();
         int type = 0;

         for(int i = 0; i < len; ++i) {
            Node scNode = (Node)children.get(i);
            if (scNode.getNodeType() == 1) {
               Element pNode = (Element)scNode;
               String nodeName = pNode.getName();
               if ("tab".equalsIgnoreCase(nodeName)) {
                  type = 0;
                  String algn = pNode.attributeValue("algn");
                  if (emo.fc.html.StyleParser.hasText(algn)) {
                     if ("ctr".equalsIgnoreCase(algn)) {
                        type = 1;
                     } else if ("r".equalsIgnoreCase(algn)) {
                        type = 2;
                     } else if ("dec".equalsIgnoreCase(algn)) {
                        type = 3;
                     }
                  }

                  String pos = pNode.attributeValue("pos");
                  if (emo.fc.html.StyleParser.hasText(pos)) {
                     float result = NumberParser2.parseFloat(pos, 0.0F) / 12700.0F;
                     if (result != -1.0F) {
                        tabArray = AttributeTextBuilder.appendAttributes(tabArray, result, type, -1);
                     }
                  }
               }
            }
         }
      }

      return tabArray;
   }

   private int toAlignType(String oAlign) {
      if (this.importContext.changed) {
         return 1;
      } else if ("r".equals(oAlign)) {
         return 2;
      } else if ("ctr".equals(oAlign)) {
         return 1;
      } else if (!"just".equals(oAlign) && !"justlow".equals(oAlign)) {
         return "dist".equals(oAlign) || "thaidist".equals(oAlign) ? 4 : 0;
      } else {
         return 3;
      }
   }

   private int toVerticalAnchor(String algn) {
      if ("ctr".equals(algn)) {
         return 1;
      } else if ("t".equals(algn)) {
         return 0;
      } else if ("b".equals(algn)) {
         return 3;
      } else {
         return "auto".equals(algn) ? 4 : 2;
      }
   }

   public ShapeStyle createHyperlink(Element hLink, int aType) {
      ShapeStyle hlink = new ShapeStyle(this.context, aType);
      String rId = hLink.attributeValue("id");
      // holds the action first and then the target that is handed on with the link
      String type = hLink.attributeValue("action");
      int actionType = 0;
      int subJump = 2;
      HashMap<String, String> action = this.parseAction(type);
      if (action == null) {
         if (emo.fc.html.StyleParser.hasText(rId) && this.relations != null && this.relations.hasRelationships()) {
            type = this.resolveTarget(this.relations, rId);
            subJump = 8;
         } else {
            subJump = 9;
         }

         actionType = 1;
      } else {
         type = (String)action.get("type=");
         if ("hlinkshowjump".equalsIgnoreCase(type)) {
            type = (String)action.get("jump");
            if ("nextslide".equalsIgnoreCase(type)) {
               subJump = 0;
            } else if ("previousslide".equalsIgnoreCase(type)) {
               subJump = 1;
            } else if ("firstslide".equalsIgnoreCase(type)) {
               subJump = 2;
            } else if ("lastslide".equalsIgnoreCase(type)) {
               subJump = 3;
            } else if ("endshow".equalsIgnoreCase(type)) {
               subJump = 5;
            } else if ("lastslideviewed".equalsIgnoreCase(type)) {
               subJump = 4;
            } else {
               subJump = -1;
            }

            if (subJump != -1) {
               type = null;
               actionType = 1;
            } else {
               actionType = -1;
            }
         } else if ("customshow".equalsIgnoreCase(type)) {
            subJump = 6;
            type = (String)action.get("id");
            actionType = 1;
         } else if ("media".equalsIgnoreCase(type)) {
            type = HyperlinkText.mediaActionText;
            subJump = -1;
            actionType = 4;
         } else if ("ole".equalsIgnoreCase(type)) {
            type = HyperlinkText.mediaActionText;
            subJump = -1;
            actionType = 4;
         } else if (!"noaction".equalsIgnoreCase(type) && emo.fc.html.StyleParser.hasText(rId) && this.relations != null && this.relations.hasRelationships()) {
            if ("hlinksldjump".equalsIgnoreCase(type)) {
               type = this.resolveTarget(this.relations, rId);
               subJump = 7;
               actionType = 1;
            } else if ("hlinkfile".equalsIgnoreCase(type)) {
               type = this.resolveTarget(this.relations, rId);
               type = type.replaceAll("%20", " ");
               subJump = 9;
               actionType = 1;
            } else if ("hlinkpres".equalsIgnoreCase(type)) {
               type = this.resolveTarget(this.relations, rId);
               type = type.replaceAll("%20", " ");
               subJump = 9;
               actionType = 1;
            } else if ("program".equalsIgnoreCase(type)) {
               type = this.resolveTarget(this.relations, rId);
               subJump = -1;
               actionType = 2;
            } else {
               subJump = -1;
               actionType = -1;
            }
         } else {
            subJump = -1;
         }
      }

      String hintStr = hLink.attributeValue("tooltip");
      String sound = hLink.attributeValue("endSnd");
      int soundType;
      if (ValueUtil.isFalseValue(sound)) {
         soundType = 1;
      } else {
         soundType = -1;
         Node sndnode = emo.fc.html.StyleParser.getChildByName(hLink, "snd");
         if (sndnode != null) {
            sound = ((Element)sndnode).attributeValue("embed");
            if (emo.fc.html.StyleParser.hasText(sound)) {
               sound = this.resolveTarget(this.relations, sound);
               if (emo.fc.html.StyleParser.hasText(sound)) {
                  sound = sound.replace('/', '\\');
                  soundType = 21;
               }
            }
         }
      }

      String clickState = hLink.attributeValue("highlightClick");
      if (ValueUtil.isFalseValue(clickState)) {
         hlink.setHidden(true);
      }

      DocConvertUtil.applyHyperlink(this.context, hlink, actionType, subJump, type, soundType, sound, hintStr);
      return hlink;
   }

   public String resolveTarget(RelationResolver ref, String r_id) {
      if (emo.fc.html.StyleParser.hasText(r_id) && ref != null && ref.hasRelationships()) {
         String type = ref.getTypeById(r_id);
         String url;
         if ("External".equalsIgnoreCase(type)) {
            url = LinkHandler.normalizeUrl(ref.getTargetById(r_id), DocumentRegistry.getBasePath());
         } else {
            url = this.importContext.resolveTargetPath(ref, r_id, null, 0);
         }

         return url;
      } else {
         return null;
      }
   }

   public String readTypeface(Element node) {
      String typeName = node.attributeValue("typeface");
      if (emo.fc.html.StyleParser.hasText(typeName)) {
         if (typeName.startsWith("+")) {
            typeName = this.importContext.getAuxHelper().getThemeFont(typeName);
         }

         if (emo.fc.html.StyleParser.hasText(typeName)) {
            if (this.fontNames == null) {
               this.fontNames = new ArrayList();
            }

            if (!this.fontNames.contains(typeName)) {
               this.fontNames.add(typeName);
               String strMap = node.attributeValue("charset");
               int charSet = 0;
               if (emo.fc.html.StyleParser.hasText(strMap)) {
                  charSet = NumberParser2.parseInt(strMap, 0);
               }

               strMap = node.attributeValue("pitchFamily");
               int pitch = 0;
               int tech = 0;
               if (emo.fc.html.StyleParser.hasText(strMap)) {
                  tech = NumberParser2.parseInt(strMap, 0);
               }

               DocConvertUtil.mapFontName(typeName, charSet, pitch, tech, this.context);
            }
         }
      }

      return typeName;
   }

   public Vector<SimpleAttributeSet> parseTextBody(EditableObject temObj, Element node, DoorsRecord context, RelationResolver temref, boolean pTbltextstl, Vector<SimpleAttributeSet> fixedATTR, boolean isPlaceOHText, int canMove) throws CloneNotSupportedException {
      boolean isOK = this.writer.prepare(temObj, context, pTbltextstl);
      if (!isOK) {
         return null;
      } else {
         this.relations = temref;
         Vector<SimpleAttributeSet> pTemattr = fixedATTR == null ? null : (Vector)fixedATTR.clone();
         List<Node> children = node.content();
         if (children != null) {
            Node subnode = emo.fc.html.StyleParser.getChildByName(node, "lstStyle");
            if (subnode != null && subnode.getNodeType() == 1) {
               pTemattr = this.parseListStyles((Element)subnode, pTemattr);
            }

            subnode = emo.fc.html.StyleParser.getChildByName(node, "bodyPr");
            if (subnode != null && subnode.getNodeType() == 1) {
               subnode = emo.fc.html.StyleParser.getChildByName(subnode, "normAutofit");
               if (subnode != null && subnode.getNodeType() == 1) {
                  Element pNode = (Element)subnode;
                  String defaultValue = pNode.attributeValue("fontScale");
                  if (emo.fc.html.StyleParser.hasText(defaultValue)) {
                     float value = NumberParser2.parseFloat(defaultValue, -1.0F) / 100000.0F;
                     this.writer.setFontScale(value);
                  }

                  defaultValue = pNode.attributeValue("lnSpcReduction");
                  if (emo.fc.html.StyleParser.hasText(defaultValue)) {
                     float value = NumberParser2.parseFloat(defaultValue, -1.0F) / 100000.0F;
                     this.writer.setLineSpacing(value);
                  }
               }
            }

            int manyW = 0;
            int type;
            if (temObj != null && (canMove == 0 || canMove == 1 || canMove == 3 || canMove == 2)) {
               type = temObj.getPlaceholderType();
               if (type == 8) {
                  manyW = 1;
               } else if (type == 6) {
                  manyW = 2;
               } else if (type == 9) {
                  manyW = 4;
               }
            }

            if (temObj != null && canMove == 4 && (temObj.getPlaceholderType() == 0 || temObj.getPlaceholderType() == -1) && temObj.getContentType() == 1 && temObj.getContent() instanceof TextObject) {
               this.textFitted = true;
            }

            type = children.size();
            Element bodyPr = null;

            for(int i = 0; i < type; ++i) {
               Node scNode = (Node)children.get(i);
               if (scNode.getNodeType() == 1) {
                  Element pNode = (Element)scNode;
                  String nodeName = pNode.getName();
                  if ("p".equalsIgnoreCase(nodeName)) {
                     this.parseParagraph(pNode, pTemattr, i == type - 1, manyW, temObj, bodyPr);
                  } else if ("bodyPr".equalsIgnoreCase(nodeName) && temObj != null && pNode != null) {
                     temObj.setGroupIndex(DrawingMlConverter.readBodyProperties(temObj, pNode, isPlaceOHText, this.shapeType, this.importContext.dirty, this.importContext.elementCache)); // choice: readBodyProperties is the bodyPr reader (one job with parseBodyProperties); it reads the shape's text box row from getCheckedState and answers the new row, which setGroupIndex stores (as the first-commit DiagramLoader bodyPr step)
                     bodyPr = pNode;
                  }
               }
            }

            this.textFitted = false;
            boolean enableDel = this.shapeType == 27 && temObj != null || this.shapeType == 29 && temObj != null && (temObj.getPlaceholderType() == 0 || temObj.getPlaceholderType() == -1);
            if (enableDel && temObj.getContentType() == 1 && temObj.getContent() instanceof TextObject) {
               type = children.size();
               int count = 0;
               boolean isSmall = true;

               for(int i = 0; i < type && isSmall; ++i) {
                  Node scNode = (Node)children.get(i);
                  if (scNode.getNodeType() == 1) {
                     Element pNode = (Element)scNode;
                     String nodeName = pNode.getName();
                     if ("p".equalsIgnoreCase(nodeName)) {
                        ++count;
                        if (count > 1) {
                           isSmall = false;
                           break;
                        }

                        List<Node> runS = pNode.content();
                        if (runS != null) {
                           int runC = runS.size();

                           for(int rIdx = 0; rIdx < runC; ++rIdx) {
                              Node rcNode = (Node)runS.get(rIdx);
                              if (rcNode.getNodeType() == 1) {
                                 Element rNode = (Element)rcNode;
                                 String rName = rNode.getName();
                                 if ("r".equalsIgnoreCase(rName) || "fld".equalsIgnoreCase(rName)) {
                                    isSmall = false;
                                    break;
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               if (isSmall) {
                  temObj.getRecord().removeObject(48, temObj.getDataIndex());
                  temObj.setEditor((SolidObjectEditor)null);
               }
            }
         }

         if (this.pendingElements != null) {
            int size = this.pendingElements.size();
            if (size > 0) {
               for(int i = 0; i < size; ++i) {
                  Element temElement = (Element)this.pendingElements.get(i);
                  Vector iter2;
                  if (this.shapeType == 29) {
                     if (temElement != null) {
                        iter2 = this.writer.getClickActions();
                        iter2.add(this.createHyperlink(temElement, i % 2 == 0 ? 0 : 1));
                     } else {
                        this.writer.getClickActions().add((ShapeStyle) null);
                     }
                  } else if (temElement != null) {
                     iter2 = this.writer.getHyperLinks();
                     iter2.add(DrawingMlConverter.createLink(29, temElement, this.relations, this.context));
                  } else {
                     this.writer.getHyperLinks().add((emo.commonkit.link.FileLink) null);
                  }
               }

               this.pendingElements.clear();
            }
         }

         this.writer.finishElement();
         return pTemattr;
      }
   }

   public Vector<SimpleAttributeSet> parseListStyles(Element node, Vector<SimpleAttributeSet> lstAttr) throws CloneNotSupportedException {
      List<Node> children = node.content();
      if (children != null) {
         Node subnode = emo.fc.html.StyleParser.getChildByName(node, "defPPr");
         SimpleAttributeSet temAttr = null;
         if (subnode != null && subnode.getNodeType() == 1) {
            Element pNode = (Element)subnode;
            temAttr = new SimpleAttributeSet();
            this.parseParagraphProperties(pNode, temAttr, false);
         }

         int len = children.size();
         int level = -1;

         for(int i = 0; i < len; ++i) {
            Node scNode = (Node)children.get(i);
            if (scNode.getNodeType() == 1) {
               Element pNode = (Element)scNode;
               String name = pNode.getName();
               if ("lvl1pPr".equalsIgnoreCase(name)) {
                  level = 0;
               } else if ("lvl2pPr".equalsIgnoreCase(name)) {
                  level = 1;
               } else if ("lvl3pPr".equalsIgnoreCase(name)) {
                  level = 2;
               } else if ("lvl4pPr".equalsIgnoreCase(name)) {
                  level = 3;
               } else if ("lvl5pPr".equalsIgnoreCase(name)) {
                  level = 4;
               } else if ("lvl6pPr".equalsIgnoreCase(name)) {
                  level = 5;
               } else if ("lvl7pPr".equalsIgnoreCase(name)) {
                  level = 6;
               } else if ("lvl8pPr".equalsIgnoreCase(name)) {
                  level = 7;
               } else if ("lvl9pPr".equalsIgnoreCase(name)) {
                  level = 8;
               } else {
                  level = -1;
               }

               if (level != -1) {
                  SimpleAttributeSet temattr = null;
                  if (lstAttr == null) {
                     lstAttr = new Vector(9);

                     for(int def = 0; def <= 8; ++def) {
                        lstAttr.add((SimpleAttributeSet) null);
                     }
                  } else if (lstAttr.size() > level) {
                     temattr = (SimpleAttributeSet)lstAttr.get(level);
                  }

                  SimpleAttributeSet paTR;
                  if (temattr == null) {
                     if (temAttr == null) {
                        paTR = new SimpleAttributeSet();
                     } else {
                        paTR = (SimpleAttributeSet)temAttr.clone();
                     }
                  } else {
                     paTR = (SimpleAttributeSet)temattr.clone();
                  }

                  this.parseParagraphProperties(pNode, paTR, false);
                  if (level < lstAttr.size()) {
                     lstAttr.remove(level);
                     lstAttr.add(level, paTR);
                  }
               }
            }
         }
      }

      return lstAttr;
   }

   public Element parseParagraphProperties(Element node, SimpleAttributeSet paTR, boolean isDefParm) throws CloneNotSupportedException {
      String des = node.attributeValue("lvl");
      if (!isDefParm && emo.fc.html.StyleParser.hasText(des)) {
         int level = NumberParser2.parseInt(des, 0);
         if (level > 7) {
            level = 7;
         }

         this.styleManager.setBasedStyle(paTR, this.writer.getBaseStyle() + level);
      } else if (!AttributeTextBuilder.hasAttribute(paTR, -307) && !isDefParm) {
         this.styleManager.setBasedStyle(paTR, this.writer.getBaseStyle());
      }

      des = node.attributeValue("algn");
      if (emo.fc.html.StyleParser.hasText(des)) {
         this.styleManager.setParaAlignType(paTR, this.toAlignType(des));
      }

      if (!isDefParm) {
         des = node.attributeValue("defTabSz");
         if (emo.fc.html.StyleParser.hasText(des)) {
            float value = NumberParser2.parseFloat(des, 0.0F) / 12700.0F;
            this.styleManager.setDocTab(paTR, value);
         }
      }

      des = node.attributeValue("fontAlgn");
      if (emo.fc.html.StyleParser.hasText(des)) {
         this.styleManager.setChineseAlignType(paTR, this.toVerticalAnchor(des));
      }

      des = node.attributeValue("eaLnBrk");
      if (emo.fc.html.StyleParser.hasText(des)) {
         this.styleManager.setControlStartEndChar(paTR, ValueUtil.isFalseValue(des));
      }

      des = node.attributeValue("latinLnBrk");
      if (emo.fc.html.StyleParser.hasText(des)) {
         this.styleManager.setAllowEnglishNewLineInWord(paTR, ValueUtil.isFalseValue(des));
      }

      des = node.attributeValue("hangingPunct");
      if (emo.fc.html.StyleParser.hasText(des)) {
         this.styleManager.setAllowPunctuationOverflow(paTR, ValueUtil.isFalseValue(des));
      } else if (isDefParm || this.shapeType == 27) {
         this.styleManager.setAllowPunctuationOverflow(paTR, true);
      }

      String str1 = node.attributeValue("marL");
      String str2 = node.attributeValue("indent");
      if (emo.fc.html.StyleParser.hasText(str1) || emo.fc.html.StyleParser.hasText(str2)) {
         float marL = 0.0F;
         float indent = 0.0F;
         int type = this.styleManager.getParaSpecialIndentType(paTR);
         if (type == 0) {
            marL = this.styleManager.getParaLeftIndent(paTR);
            indent = 0.0F;
         } else if (type == 1) {
            marL = this.styleManager.getParaLeftIndent(paTR);
            indent = this.styleManager.getParaSpecialIndentValue(paTR);
         } else {
            marL = this.styleManager.getParaLeftIndent(paTR);
            indent = -this.styleManager.getParaSpecialIndentValue(paTR);
            marL -= indent;
         }

         if (emo.fc.html.StyleParser.hasText(str1)) {
            marL = NumberParser2.parseFloat(str1, 0.0F) / 12700.0F;
         }

         if (emo.fc.html.StyleParser.hasText(str2)) {
            indent = NumberParser2.parseFloat(str2, 0.0F) / 12700.0F;
         }

         float left = marL + indent;
         if (indent > 0.0F) {
            this.styleManager.setParaLeftIndent(paTR, marL);
            this.styleManager.setParaSpecialIndentType(paTR, 1);
            this.styleManager.setParaSpecialIndentValue(paTR, indent);
         } else {
            this.styleManager.setParaLeftIndent(paTR, left);
            this.styleManager.setParaSpecialIndentType(paTR, 2);
            this.styleManager.setParaSpecialIndentValue(paTR, -indent);
         }
      }

      Element lastNode = null;
      List<Node> children = node.content();
      Node scNode;
      Element pNode;
      float res;
      if (children != null) {
         this.writer.clearBullet();
         int len = children.size();
         boolean needList = false;
         boolean needAutoNum = false;
         boolean needSkip = false;
         boolean needCheck = false;

         for(int i = 0; i < len; ++i) {
            scNode = (Node)children.get(i);
            if (scNode.getNodeType() == 1) {
               pNode = (Element)scNode;
               String name = pNode.getName();
               if ("lnSpc".equalsIgnoreCase(name)) {
                  res = this.getSpacing(scNode);
                  if (res != Float.MIN_VALUE) {
                     if (res > 0.0F) {
                        if (res == 1.0F) {
                           this.styleManager.setParaLineSpaceType(paTR, 0);
                        } else if (res == 1.5F) {
                           this.styleManager.setParaLineSpaceType(paTR, 1);
                        } else if (res == 2.0F) {
                           this.styleManager.setParaLineSpaceType(paTR, 2);
                        } else {
                           this.styleManager.setParaLineSpaceType(paTR, 5);
                           this.styleManager.setParaLineSpaceValue(paTR, res);
                        }
                     } else {
                        this.styleManager.setParaLineSpaceType(paTR, 4);
                        this.styleManager.setParaLineSpaceValue(paTR, Math.abs(res));
                     }
                  }
               } else if ("spcBef".equalsIgnoreCase(name)) {
                  res = this.getSpacing(scNode);
                  if (res != Float.MIN_VALUE) {
                     if (res > 0.0F) {
                        this.styleManager.setParaBeforeSpaceByChar(paTR, res);
                     } else {
                        this.styleManager.setParaBeforeSpace(paTR, Math.abs(res));
                     }
                  }
               } else if ("spcAft".equalsIgnoreCase(name)) {
                  res = this.getSpacing(scNode);
                  if (res != Float.MIN_VALUE) {
                     if (res > 0.0F) {
                        this.styleManager.setParaAfterSpaceByChar(paTR, res);
                     } else {
                        this.styleManager.setParaAfterSpace(paTR, Math.abs(res));
                     }
                  }
               } else if ("defRPr".equalsIgnoreCase(name)) {
                  this.parseRunProperties(pNode, paTR);
                  this.importContext.getStyleParser().writeCellStyle(pNode, this.styleManager, paTR, this.relations);
                  lastNode = pNode;
               } else if ("tabLst".equalsIgnoreCase(name)) {
                  short[] tabStops = this.parseTabStops(pNode);
                  if (tabStops != null) {
                     this.styleManager.setTabset(paTR, tabStops);
                  }
               } else if ("buNone".equalsIgnoreCase(name)) {
                  needSkip = true;
                  if (!needList) {
                     needList = true;
                  }
               } else if ("buAutoNum".equalsIgnoreCase(name)) {
                  if (!needList) {
                     needList = true;
                  }

                  if (this.styleManager.isHideBulletNumber(paTR)) {
                     this.styleManager.setHideBulletNumber(paTR, false);
                  }

                  String pType = pNode.attributeValue("type");
                  if (emo.fc.html.StyleParser.hasText(pType)) {
                     this.writer.initBulletNumber(paTR);
                     DocConvertUtil.setBulletByName(this.writer.getBulletNumber(), pType);
                     String num = pNode.attributeValue("startAt");
                     int start = 1;
                     if (emo.fc.html.StyleParser.hasText(num)) {
                        start = NumberParser2.parseInt(num, 0);
                     }

                     this.writer.getBulletNumber().setLevel(start);
                     needAutoNum = true;
                  }

                  needCheck = true;
               } else {
                  if ("buChar".equalsIgnoreCase(name)) {
                     if (!needList) {
                        needList = true;
                     }

                     if (this.styleManager.isHideBulletNumber(paTR)) {
                        this.styleManager.setHideBulletNumber(paTR, false);
                     }

                     String bulletChar = pNode.attributeValue("char");
                     if (emo.fc.html.StyleParser.hasText(bulletChar)) {
                        this.writer.initBulletNumber(paTR);
                        char ch = bulletChar.charAt(0);
                        char[] chars = new char[]{ch};
                        DocConvertUtil.setBulletChars(this.writer.getBulletNumber(), chars);
                        needAutoNum = true;
                     }
                     continue;
                  }

                  if ("buBlip".equalsIgnoreCase(name)) {
                     if (!needList) {
                        needList = true;
                     }

                     if (this.styleManager.isHideBulletNumber(paTR)) {
                        this.styleManager.setHideBulletNumber(paTR, false);
                     }

                     Node resNode = emo.fc.html.StyleParser.getChildByName(scNode, "blip");
                     if (resNode != null) {
                        String embedId = ((Element)resNode).attributeValue("embed");
                        if (emo.fc.html.StyleParser.hasText(embedId)) {
                           String picturePath = this.importContext.resolveTargetPath(this.relations, embedId, null, 0); // the blip embed id resolved by id, as the hyperlink ids above are
                           if (emo.fc.html.StyleParser.hasText(picturePath)) {
                              this.writer.initBulletNumber(paTR);
                              DocConvertUtil.resetBulletByName(this.writer.getBulletNumber(), picturePath);
                           }

                           needAutoNum = true;
                        }
                     }
                  } else if ("buFontTx".equalsIgnoreCase(name)) {
                     this.writer.initBulletNumber(paTR);
                     this.writer.getBulletAttrs().removeAttr(106);
                  } else {
                     SimpleAttributeSet temAttr;
                     if ("buClrTx".equalsIgnoreCase(name)) {
                        this.writer.initBulletNumber(paTR);
                        this.writer.getBulletAttrs().removeAttr(-303);
                        temAttr = this.writer.getBulletAttrs();
                        temAttr.removeAttr(-7);
                     } else if ("buClr".equalsIgnoreCase(name)) {
                        this.writer.initBulletNumber(paTR);
                        this.importContext.getRelationshipHelper().parseColor(pNode, null, -1);
                        if (this.importContext.getRelationshipHelper().getSchemeIndex() != -1) {
                           this.styleManager.setFontColorScheme(this.writer.getBulletAttrs(), this.importContext.getRelationshipHelper().getSchemeIndex());
                           temAttr = this.writer.getBulletAttrs();
                           temAttr.removeAttr(-303);
                        } else {
                           this.styleManager.setFontColor(this.writer.getBulletAttrs(), this.importContext.getRelationshipHelper().getColor());
                           temAttr = this.writer.getBulletAttrs();
                           temAttr.removeAttr(-7);
                        }
                     } else if ("buSzTx".equalsIgnoreCase(name)) {
                        this.writer.initBulletNumber(paTR);
                        this.writer.getBulletNumber().setSizePercent(100);
                     } else {
                        String sScale;
                        if ("buSzPct".equalsIgnoreCase(name)) {
                           sScale = pNode.attributeValue("val");
                           if (emo.fc.html.StyleParser.hasText(sScale)) {
                              this.writer.initBulletNumber(paTR);
                              int scale = NumberParser2.parseInt(sScale, 100000);
                              this.writer.getBulletNumber().setSizePercent(scale / 1000);
                           }
                        } else if ("buSzPts".equalsIgnoreCase(name)) {
                           sScale = pNode.attributeValue("val");
                           if (emo.fc.html.StyleParser.hasText(sScale)) {
                              this.writer.initBulletNumber(paTR);
                              if (this.writer.getBulletNumber().getSizePercent() != -1) {
                                 this.writer.getBulletNumber().setSizePercent(-1);
                              }

                              float siz = NumberParser2.parseInt(sScale, 2400) / 100.0F;
                              this.styleManager.setFontSize(this.writer.getBulletAttrs(), siz);
                           }
                        } else {
                           continue;
                        }
                     }
                  }

                  needCheck = true;
               }
            }
         }

         if ((!this.textFitted || needAutoNum || !needCheck) && !needSkip || this.styleManager.isHideBulletNumber(paTR)) {
            if (!needList && isDefParm) {
               this.styleManager.setHideBulletNumber(paTR, true);
            }
         } else {
            this.styleManager.setHideBulletNumber(paTR, true);
         }

         if (!this.styleManager.isHideBulletNumber(paTR)) {
            scNode = emo.fc.html.StyleParser.getChildByName(node, "buFont");
            if (scNode != null && scNode.getNodeType() == 1) {
               pNode = (Element)scNode;
               des = this.readTypeface(pNode);
               if (emo.fc.html.StyleParser.hasText(des)) {
                  this.writer.initBulletNumber(paTR);
                  char[] bChars = this.writer.getBulletNumber().getBulletChars();
                  if (bChars != null && bChars.length > 0) {
                     DocConvertUtil.setFontNameForChar(bChars[0], (AttributeStyleManager)this.styleManager, des, this.writer.getBulletAttrs());
                  }
               }
            }

            if (this.writer.getBulletNumber() != null) {
               if (this.writer.getBulletNumber().getNumberType() != -1 && this.writer.getBulletNumber().getNumberType() != 23) {
                  this.writer.getBulletNumber().setUseBulletFont(false);
                  this.writer.getBulletAttrs().removeAttr(106);
               }

               this.writer.setupBulletList(paTR, this.writer.getBulletNumber(), this.writer.getBulletAttrs());
            }
         }
      }

      return lastNode;
   }

   public void reset() {
      if (this.pendingElements != null) {
         this.pendingElements.clear();
         this.pendingElements = null;
      }

      this.hyperlinkClick = null;
      this.hyperlinkMouseOver = null;
      if (this.fontNames != null) {
         this.fontNames.clear();
         this.fontNames = null;
      }

      this.relations = null;
      if (this.writer != null) {
         this.writer.release();
         this.writer = null;
      }

   }

   public void attach(DoorsRecord record, WPDocument document, ComposeBuilder builder) {
      this.context = record;
      if (builder == null) {
         builder = new ComposeBuilder(document, record, this.shapeType);
      } else {
         ((ComposeBuilder)builder).init(document, record);
      }

      this.styleManager = document.getAttributeStyleManager();
      this.writer = (ComposeBuilder)builder;
   }

   public void setRelations(RelationResolver temref) {
      this.relations = temref;
   }

   public void parseRunProperties(Element node, SimpleAttributeSet charTR) throws CloneNotSupportedException {
      boolean popSup = false;
      String des = node.attributeValue("lang");
      boolean hasLang = false;
      if (emo.fc.html.StyleParser.hasText(des)) {
         hasLang = true;
         this.importContext.getAuxHelper().saveFonts();
         this.importContext.getAuxHelper().setLanguages(des, node.attributeValue("altLang"));
         int lang = FileUtil2.localeToLcid(des);
         if (lang > -1) {
            this.styleManager.setLanguageMark(charTR, lang);
            if (lang == 1033) {
               this.styleManager.setFarEastScript(charTR, false);
            }
         }
      }

      des = node.attributeValue("sz");
      if (des != null) {
         int size = NumberParser2.parseInt(des, -1);
         if (size != -1) {
            size = FileUtil2.clamp(size, 100, 163800);
            float fontSize = (float)size / 100.0F;
            this.styleManager.setFontSize(charTR, fontSize);
            this.styleManager.setFontSizeComplexText(charTR, fontSize);
         }
      }

      des = node.attributeValue("b");
      if (des != null) {
         if (ValueUtil.isFalseValue(des)) {
            this.styleManager.setBold(charTR, true);
         } else {
            this.styleManager.setBold(charTR, false);
         }
      }

      des = node.attributeValue("i");
      if (des != null) {
         if (ValueUtil.isFalseValue(des)) {
            this.styleManager.setItalic(charTR, true);
         } else {
            this.styleManager.setItalic(charTR, false);
         }
      }

      des = node.attributeValue("u");
      if (des != null) {
         int undeline = ColorUtil.indexOf(OoxConstants.TEXT_UNDERLINE_TYPES, des, true);
         if (undeline != -1) {
            this.styleManager.setUnderlineType(charTR, undeline);
         }
      }

      des = node.attributeValue("strike");
      if (des != null) {
         int type = ColorUtil.indexOf(OoxConstants.STRIKE_TYPES, des, true);
         if (type != -1) {
            this.styleManager.setStrikeType(charTR, type);
         }
      }

      des = node.attributeValue("kern");
      if (des != null) {
         int size = NumberParser2.parseInt(des, 0);
         size = size == 0 ? 0 : FileUtil2.clamp(size, 100, 158400);
         this.styleManager.setAutoSpaceFontSize(charTR, (float)size / 100.0F);
      }

      des = node.attributeValue("cap");
      if (des != null) {
         int type = ColorUtil.indexOf(OoxConstants.CAPS_TYPES, des, true);
         if (type != -1) {
            this.styleManager.setCapsType(charTR, type);
         }
      }

      des = node.attributeValue("spc");
      if (des != null) {
         int size = NumberParser2.parseInt(des, 0);
         size = FileUtil2.clamp(size, -158400, 158400);
         AttributeTextBuilder.setAttrValue(charTR, -293, size);
      }

      des = node.attributeValue("baseline");
      if (des != null) {
         int size = NumberParser2.parseInt(des, 0);
         if (size > 0) {
            this.styleManager.setScriptType(charTR, 1);
         } else if (size < 0) {
            this.styleManager.setScriptType(charTR, 2);
         } else {
            this.styleManager.setScriptType(charTR, 0);
         }
      }

      List<Node> children = node.content();
      if (children != null) {
         int cLen = children.size();

         for(int i = 0; i < cLen; ++i) {
            Node scNode = (Node)children.get(i);
            if (scNode.getNodeType() == 1) {
               String nodeName = scNode.getName();
               Element pNode = (Element)scNode;
               if ("solidFill".equalsIgnoreCase(nodeName)) {
                  this.importContext.getRelationshipHelper().parseColor(pNode, null, -1);
                  if (this.importContext.getRelationshipHelper().getSchemeIndex() >= 0) {
                     this.styleManager.setFontColorScheme(charTR, this.importContext.getRelationshipHelper().getSchemeIndex());
                  } else {
                     com.android.a.a.g cv = this.importContext.getRelationshipHelper().getColor();
                     this.styleManager.setFontColor(charTR, cv);
                     this.styleManager.setFontColorScheme(charTR, -1);
                  }
               } else if ("ln".equalsIgnoreCase(nodeName)) {
                  pNode = (Element)emo.fc.html.StyleParser.getChildByName(pNode, "solidFill");
                  if (pNode != null) {
                     ThemeColorParser acv = this.importContext.getRelationshipHelper();
                     acv.parseColor(pNode, null, -1);
                     com.android.a.a.g cv = acv.getColor();
                     int alph = acv.getAlpha();
                     FillAttrKit.setStyleInt526(charTR, 1);
                     FillAttrKit.setStyleColor527(charTR, cv);
                     FillAttrKit.setStyleFloat528(charTR, (float)alph);
                  }
               } else if ("uFill".equalsIgnoreCase(nodeName)) {
                  scNode = emo.fc.html.StyleParser.getChildByName(scNode, "solidFill");
                  if (scNode != null) {
                     this.importContext.getRelationshipHelper().parseColor((Element)scNode, null, -1);
                     if (this.importContext.getRelationshipHelper().getSchemeIndex() != -1) {
                        this.styleManager.setUnderlineColorScheme(charTR, this.importContext.getRelationshipHelper().getSchemeIndex());
                     } else {
                        this.styleManager.setUnderlineColor(charTR, this.importContext.getRelationshipHelper().getColor());
                     }
                  }
               } else if ("latin".equalsIgnoreCase(nodeName)) {
                  des = this.readTypeface(pNode);
                  if (emo.fc.html.StyleParser.hasText(des)) {
                     this.styleManager.setLatinName(charTR, des);
                  }
               } else if ("ea".equalsIgnoreCase(nodeName)) {
                  des = this.readTypeface(pNode);
                  if (emo.fc.html.StyleParser.hasText(des)) {
                     this.styleManager.setAsiaName(charTR, des);
                  } else {
                     popSup = true;
                  }
               } else if ("cs".equalsIgnoreCase(nodeName)) {
                  des = this.readTypeface(pNode);
                  if (emo.fc.html.StyleParser.hasText(des)) {
                     this.styleManager.setComplexTextName(charTR, des);
                  }
               } else if ("sym".equalsIgnoreCase(nodeName)) {
                  des = this.readTypeface(pNode);
                  if (emo.fc.html.StyleParser.hasText(des)) {
                     this.styleManager.setReplaceFontName(charTR, des);
                  }
               } else if ("hlinkClick".equalsIgnoreCase(nodeName)) {
                  this.hyperlinkClick = (Element)pNode.clone();
               } else if ("hlinkMouseOver".equalsIgnoreCase(nodeName)) {
                  this.hyperlinkMouseOver = (Element)pNode.clone();
               }
            }
         }

         if (popSup) {
            this.styleManager.setAsiaName(charTR, this.styleManager.getLatinName(charTR));
         }
      }

      if (hasLang) {
         this.importContext.getAuxHelper().restoreFonts();
      }

   }
}
