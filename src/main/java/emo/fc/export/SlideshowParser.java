/*
 * Imports a presentation from a parsed XML tree into the slide binder, its data store and a
 * PresentationModel. finishLayout first creates the binder, store, model and text documents.
 * loadDocument then registers path handlers, so the style section goes to readStyles, each master
 * element to readSlideNode and each slide element to readSlideInfo as the parse reaches their end
 * tags. Masters and slides place their anchors, read text styles, transitions and animation build
 * groups, and pass state to one another through fields such as baseLevel, objectsById,
 * slideIndexById, lastSequence and the scratch list attrNames3. finishDocument and onParseComplete
 * finish the import: they read template font tables, playback and show settings, resolve jump
 * links and custom show bounds, add a default master when none was read, and clear the parser's
 * maps.
 */
package emo.fc.export;

import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import app.shape.edit.OverlayPainter;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ObjectReader;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.html.ShapeReader;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.ObjectSetting;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.TitleSlide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import emo.style2.NamedIndexList;
import app.wp.control.TextObject;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import org.dom4j.Element;
import orge.dom4j.ElementHandler;
import org.dom4j.ElementPath;

/**
 * Extends the importer base and relies on its fields: dataStore, bodyTree, document2, attrManager
 * and workbookHolder are filled here in finishLayout, while converter, indexMap, indexToParagraph,
 * idToName, hiddenIndex and rangeList are read as the base provides them. Most methods write
 * straight into pageModel or into fixed binder rows (100 to 105) and data store rows (30, 50, 81).
 */
public class SlideshowParser extends AbstractDocumentImporter {

    /**
     * True only while processChildAndDetach or parseShading walks style entries, and returned by
     * isSupported; each of those methods sets it back to false when its loop ends.
     */
    private boolean parsingStyles;
    /**
     * Created in finishLayout and stored at binder slot (100, 0); nearly every read method writes
     * settings into it, and onParseComplete sets it to null near its end, so no read method may
     * run after that call.
     */
    private PresentationModel pageModel;
    /**
     * Colour schemes keyed by their identifier attribute. readSlideNode replaces the whole map
     * with a new one whenever a master element carries a p0007 list, and readTextStyle resolves a
     * master's 配色方案引用 attribute against whatever map is current.
     */
    private HashMap<String, ColorScheme> colorSchemes;
    /**
     * Schemes from the latest p0008 list whose type attribute equals colorSchemeTypes[0], kept in
     * document order; applyColorSchemes copies them onto each type-0 master as its border styles.
     */
    private Vector<ColorScheme> defaultColorSchemes;
    /**
     * First and last slide identifier of the show entry whose show-all attribute is "false" and
     * whose text holds exactly two items; readSlideInfo compares every slide identifier against
     * both entries.
     */
    private String[] customShowRange;
    /**
     * Slide position that matched customShowRange[0], or -1; onParseComplete adds the model's
     * first slide number before storing it as the show start.
     */
    private int startIndex;
    /** The next build-list slot of the data store; advanced once per build group that has effects. */
    private int buildListIndex; // choice: the slots start at 0
    /**
     * Slide position that matched customShowRange[1], or -1; it becomes the show end in the same
     * way as startIndex.
     */
    private int endIndex;

    /**
     * Position of the next slide. readSlideInfo uses it as the row-104 slot, the slideIndexById
     * value, the open index and the page slot in row 105, then advances it by one per slide.
     */
    private int slideCounter;
    /**
     * Master pages of types 0 and 1 keyed by their 标识符 attribute, filled by readSlideNode;
     * readMasterPage looks up a slide's 母版引用 attribute here and falls back to the model's first
     * master when the lookup misses.
     */
    private HashMap<String, ObjectSetting> objectsById;
    /**
     * Distinct media paths in registration order. A path's position is the index registerColorName
     * returns, and onParseComplete passes the list to setSlideNames, so the sound indices stored
     * while reading keep pointing at the right path.
     */
    private Vector<String> colorNames2;
    /**
     * Scratch list of attribute names for the element currently read. Each effect reader
     * overwrites it from attrList before indexing into it, and sets it to null when the list has
     * the wrong length; no value survives between readers.
     */
    private String[] attrNames3;
    /**
     * Slide identifier to slide position, filled by readSlideInfo; onParseComplete uses it to
     * resolve jump link targets and readBookmarks to resolve up004 entries.
     */
    private HashMap<String, Integer> slideIndexById;

    /**
     * The type-3 page from the master section. applyChildEffects inherits its scheme index for
     * type-5 pages, and readMasterPage links each new row-105 page to it.
     */
    private BackgroundSettings lastSequence;
    /**
     * Set once a type-0 master is read, or once onParseComplete adds the fallback master, so the
     * fallback master is created at most once.
     */
    private boolean hasDefaultMaster;
    /**
     * Next free slot in binder row 101, shared by type-0 masters, type-1 title masters and the
     * fallback master added by onParseComplete.
     */
    private int nextSlideIndex;
    /**
     * Row-101 slot of the last type-0 master that has not yet received a type-1 title master, or
     * -1 when there is none; a type-1 element read while it is -1 is skipped.
     */
    private int pendingIndex;
    /**
     * Number of type-0 masters read so far; the Nth master gets the style level block that starts
     * at N times 18.
     */
    private int shapeCounter;
    /**
     * First paragraph-style level of the page being read; applyEffectType, applyChildEffects and
     * parseShading add fixed offsets to it. Example: the second master sets it to 36, so a type-16
     * placeholder on that master is styled at level 37.
     */
    private int baseLevel;
    /**
     * p0018 layout elements keyed by the value of their first listed attribute, filled by
     * readStyleIndexList and looked up by readLayoutInfo.
     */
    private HashMap<String, Element> styleElements;
    /**
     * p0132 text style presets keyed by their 标识符 attribute, filled by readStyles; readTextStyle
     * hands the preset a type-0 master names to parseShading.
     */
    private HashMap<String, Element> textStyleElements;
    /**
     * Whether pushContext(0) has been issued. It is pushed at most once per parse, by whichever
     * styling step needs it first, and popped by restoreState in onParseComplete.
     */
    private boolean animationsStarted;
    /**
     * Attribute sets that carry a font colour scheme index, keyed by the w0027 key;
     * processChildAndDetach and parseShading start a style from the set of the same name, so the
     * colour index is kept beneath the parsed attributes.
     */
    private HashMap<String, SimpleAttributeSet> fontColorSchemes;
    /**
     * The p0140 playback element kept by readStyles; readTransition reads it from onParseComplete,
     * once all masters and slides exist.
     */
    private Element playbackElement;
    /**
     * The three motion-path flags from the most recent readMediaSettings call, in the order lock,
     * reverse and relative; null until the first call.
     */
    private boolean[] motionPathFlags;
    /**
     * True only while the master handler runs readSlideNode; during that time applyStyledEffect
     * enables field types for placeholder types 6 to 9.
     */
    private boolean insideTiming;
    /** The style list key of the style table being collected (see nameToStyle). */
    private String styleTableKey;

    public SlideshowParser() {
        super(2);
    }

    /**
     * Applies presentation playback settings from the p0140 element. p0141 and p0142 each carry an
     * attrList that must hold exactly five names, read as boolean flags in fixed order, plus child
     * texts for delay, media path, header and footer; a list of any other length skips the flags
     * but still reads those texts. An exception anywhere ends the method quietly, and settings
     * already applied stay.
     */
    private void readTransition(Element rootElement) {
        Element element, child;
        String[] p;
        String s;
        boolean flag;
        try {
            element = XmlElementUtil.findChildByLocId(rootElement, "p0141");
            if (element != null) {
                // Position, not attribute name, gives each value its meaning: the first listed
                // attribute drives auto play, the second play across slides, and so on. An absent
                // or empty value leaves the default that finishLayout set.
                p = ColorUtil.splitList(element.attributeValue("attrList"));
                if (p.length == 5) {
                    s = element.attributeValue(p[0]);
                    if (StyleParser.hasText(s)) {
                        flag = ColorUtil.isTrue(s);
                        this.pageModel.setAutoPlay(flag);
                    }
                    s = element.attributeValue(p[1]);
                    if (StyleParser.hasText(s)) {
                        flag = ColorUtil.isTrue(s);
                        this.pageModel.setPlayAcrossSlides(flag);
                    }
                    s = element.attributeValue(p[2]);
                    if (StyleParser.hasText(s)) {
                        flag = ColorUtil.isTrue(s);
                        this.pageModel.setRewindAfterPlay(flag);
                    }
                    s = element.attributeValue(p[3]);
                    if (StyleParser.hasText(s)) {
                        flag = ColorUtil.isTrue(s);
                        this.pageModel.setHideMediaIcon(flag);
                    }
                    s = element.attributeValue(p[4]);
                    if (StyleParser.hasText(s)) {
                        flag = ColorUtil.isTrue(s);
                        // The fifth flag is stored inverted: a true value turns media looping off
                        // and a false value turns it on.
                        this.pageModel.setLoopMedia(!flag);
                    }
                }
                child = XmlElementUtil.findChildByLocId(element, "p0161");
                if (child != null) {
                    // Empty text is skipped, so the delay keeps its earlier value rather than
                    // becoming zero.
                    s = child.getText();
                    if (s != null && s.length() > 0) {
                        this.pageModel
                                .setMediaDelay(ColorUtil.parseSeconds(s)); // choice: the media delay is a time in seconds
                    }
                }
                child = XmlElementUtil.findChildByLocId(element, "p0162");
                if (child != null) {
                    s = child.getText();
                    if (s != null && s.length() > 0) {
                        this.pageModel
                                .setMediaPath(s);
                    }
                }
            }
            // The second block is read only when the model has a link id. getNotesMaster() supplies the
            // settings object the five flags and texts are written into.
            if (this.pageModel.loadMasterSlide() != null) {
                child = XmlElementUtil.findChildByLocId(rootElement, "p0142");
                if (child != null) {
                    p = ColorUtil.splitList(child.attributeValue("attrList"));
                    BackgroundSettings musicSettings = this.pageModel.loadMasterSlide(); // choice: the first-commit twin SlideXmlLoader.endCurrentItem writes the header/footer/number flags onto getNotesMaster(); reset() only resets the index and returns the host
                    if (p.length == 5) {
                        // Same positional scheme as p0141: each of the five listed attributes sets
                        // one flag on the settings object, and an empty value leaves that flag as
                        // it was.
                        s = child.attributeValue(p[0]);
                        if (StyleParser.hasText(s)) {
                            flag = ColorUtil.isTrue(s);
                            musicSettings.setHeaderVisible(flag);
                        }
                        s = child.attributeValue(p[1]);
                        if (StyleParser.hasText(s)) {
                            flag = ColorUtil.isTrue(s);
                            musicSettings.setClosed(flag);
                        }
                        s = child.attributeValue(p[2]);
                        if (StyleParser.hasText(s)) {
                            flag = ColorUtil.isTrue(s);
                            musicSettings.setShowSlideImage(flag);
                        }
                        s = child.attributeValue(p[3]);
                        if (StyleParser.hasText(s)) {
                            flag = ColorUtil.isTrue(s);
                            musicSettings.setEnabled(flag);
                        }
                        s = child.attributeValue(p[4]);
                        if (StyleParser.hasText(s)) {
                            flag = ColorUtil.isTrue(s);
                            musicSettings.setRenderable(flag);
                        }
                    }
                    // Header and footer texts are read even when attrList does not hold five
                    // names; empty texts leave the stored text unchanged.
                    element = XmlElementUtil.findChildByLocId(child, "p0163");
                    if (element != null) {
                        s = element.getText();
                        if (s != null && s.length() > 0) {
                            musicSettings.setHeaderText(s);
                        }
                    }
                    element = XmlElementUtil.findChildByLocId(child, "p0164");
                    if (element != null) {
                        s = element.getText();
                        if (s != null && s.length() > 0) {
                            musicSettings.setFooterText(s);
                        }
                    }
                }
            }
        } catch (Exception localException63) {
        }
    }

    /**
     * Reads one p0043 effect into effectData and returns the shape it animates, or null. attrList
     * must name exactly two attributes, a trigger shape reference and a target shape reference. A
     * target that is empty or not in converter.shapesById yields null, and readBuildGroup then
     * drops the effect. Children are dispatched by locID in document order, so a later child can
     * overwrite what an earlier one set, for example the p0067 speed replaced by an effect speed
     * under p0069.
     */
    private EditableObject readEffect(Element effectElement, TextAnimation effectData, ShapeGroup2 group) {
        EditableObject effectObject;
        String[] attrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
        this.attrNames3 = attrList;
        if (this.attrNames3.length == 2) {
            String objRef = effectElement.attributeValue(this.attrNames3[0]);
            Integer objectId;
            // A trigger counts only when its reference resolves through hiddenIndex; the shape
            // number found there becomes the trigger shape with trigger type 2. An empty
            // reference, a missing map or an unknown reference store -1 and type 0.
            if ((StyleParser.hasText(objRef)) && (this.hiddenIndex != null)
                    && ((objectId = this.hiddenIndex.get(objRef)) != null)) {
                effectData.setTriggerShape(objectId.intValue());
                effectData.setTriggerType(2);
            } else {
                effectData.setTriggerShape(-1);
                effectData.setTriggerType(0);
            }
            String targetRef = effectElement.attributeValue(this.attrNames3[1]);
            if ((targetRef == null) || (targetRef.length() <= 0)) {
                // An effect without a target is dropped here; trigger values already written stay
                // on the effectData object that is then discarded.
                return null;
            }
            effectObject = this.converter.shapesById.get(targetRef);
            if (effectObject != null) {
                effectData.setTargetId(effectObject.getId());
                List timingChildren = effectElement.elements();
                int childCount = timingChildren.size();
                for (int i = 0; i < childCount; i++) {
                    Element timingNode = (Element) timingChildren.get(i);
                    String childNodeId = timingNode.attributeValue("locID");
                    if ("p0067".equals(childNodeId)) {
                        readEffectProperties(timingNode, effectData);
                    } else if ("p0068".equals(childNodeId)) {
                        readBuildParams(timingNode, effectData, group);
                    } else if ("p0069".equals(childNodeId)) {
                        readEffectBehaviors(timingNode, effectData, effectObject);
                    } else if ("p0143".equals(childNodeId)) {
                        readMediaSettings(timingNode, effectData);
                    }
                }
            }
            return effectObject;
        }
        // A list that does not name exactly two attributes clears the shared name list and drops
        // the effect.
        this.attrNames3 = null;
        return null;
    }

    /**
     * Gives a paragraph style level to an object that has no usable g0002 text, chosen by
     * placeholder type. Type 0 (only for object type 7 or text shapes) and types 6 to 9 use fixed
     * level 1, types 5 and 12 without content use level 10, and the rest are offsets from
     * baseLevel: with baseLevel 18, type 2 gets 28, type 16 gets 19 and type 1 gets 27. Types not
     * listed, such as 4 or 11, get no call. The boolean passed on is true only for types 15 and
     * 13, the two that need context 0.
     */
    private void applyEffectType(EditableObject editableObject, int effectContentId) {
        int contentType = editableObject.getPlaceholderType();
        if (((contentType == 0) && ((editableObject.getObjectType() == 7) || (ShapeHelper.isTextShape(editableObject))))
                || (contentType == 6) || (contentType == 8) || (contentType == 7) || (contentType == 9)) {
            insertObjectElement(editableObject, 1, false, effectContentId);
        } else if (((contentType == 5) || (contentType == 12)) && (editableObject.getContent() == null)) {
            insertObjectElement(editableObject, 10, false, effectContentId);
        } else {
            if ((contentType == 14) || (contentType == 2) || (contentType == 18)) {
                insertObjectElement(editableObject, this.baseLevel + 10, false, effectContentId);
            } else if ((contentType == 16) || (contentType == 10)) {
                insertObjectElement(editableObject, this.baseLevel + 1, false, effectContentId);
            } else if (contentType == 15) {
                // Opens context 0 on first need; later calls find animationsStarted set and reuse
                // it, and onParseComplete closes it once.
                if (!this.animationsStarted) {
                    pushContext(0);
                    this.animationsStarted = true;
                }
                insertObjectElement(editableObject, this.baseLevel, true, effectContentId);
            } else if (contentType == 3) {
                insertObjectElement(editableObject, this.baseLevel, false, effectContentId);
            } else if (contentType == 13) {
                if (!this.animationsStarted) {
                    pushContext(0);
                    this.animationsStarted = true;
                }
                insertObjectElement(editableObject, this.baseLevel + 9, true, effectContentId);
            } else if (contentType == 1) {
                insertObjectElement(editableObject, this.baseLevel + 9, false, effectContentId);
            }
        }
    }

    /**
     * Reads an effect's timing from the first five listed attributes: start mode, delay, speed,
     * repeat and rewind; extra names are ignored, and a shorter list clears attrNames3 and reads
     * nothing. Start mode 'with previous' gives 1, 'after previous' 2 and any other text 0, stored
     * through setDirection. An absent or empty value leaves that property of the effect unchanged.
     */
    private void readEffectProperties(Element element, TextAnimation content) {
        String speed = null;
        String[] arrayOfString = ColorUtil.splitList(element.attributeValue("attrList"));
        this.attrNames3 = arrayOfString;
        if (this.attrNames3.length >= 5) {
            String triggerId = element.attributeValue(this.attrNames3[0]);
            if (((triggerId != null) && (triggerId.length() > 0))) {
                int triggerType = 0;
                if ("with previous".equals(triggerId)) {
                    triggerType = 1;
                } else if ("after previous".equals(triggerId)) {
                    triggerType = 2;
                }
                content.setDirection(triggerType);
            }
            String delayStr = element.attributeValue(this.attrNames3[1]);
            if ((delayStr != null) && (delayStr.length() > 0)) {
                content.setDelay(ColorUtil.parseSeconds(delayStr));
            }
            speed = element.attributeValue(this.attrNames3[2]);
            if ((speed != null) && (speed.length() > 0)) {
                // Unlike getSpeed, an unknown name here gives 2, the code of 'medium'; for example
                // 'fast' gives 3 and 'Fast' gives 2 because matching is case-sensitive.
                int speed2 = 2;
                if ("very slow".equals(speed)) {
                    speed2 = 0;
                } else if ("slow".equals(speed)) {
                    speed2 = 1;
                } else if ("fast".equals(speed)) {
                    speed2 = 3;
                } else if ("very fast".equals(speed)) {
                    speed2 = 4;
                }
                content.setSpeed(speed2);
            }
            triggerId = element.attributeValue(this.attrNames3[3]);
            if ((triggerId != null) && (triggerId.length() > 0)) {
                // Repeat counts map by exact text: '2', '3', '4', '5' and '10' give 1 to 5, the
                // two 'until' phrases give 6 and 7, and anything else, such as '1' or '6', gives
                // 0.
                int repeatType = 0;
                if ("2".equals(triggerId)) {
                    repeatType = 1;
                } else if ("3".equals(triggerId)) {
                    repeatType = 2;
                } else if ("4".equals(triggerId)) {
                    repeatType = 3;
                } else if ("5".equals(triggerId)) {
                    repeatType = 4;
                } else if ("10".equals(triggerId)) {
                    repeatType = 5;
                } else if ("until next click".equals(triggerId)) {
                    repeatType = 6;
                } else if ("until end of slide".equals(triggerId)) {
                    repeatType = 7;
                }
                content.setRepeatType(repeatType);
            }
            speed = element.attributeValue(this.attrNames3[4]);
            if ((speed != null) && (speed.length() > 0)) {
                // Only the exact lowercase text 'true' turns rewind on; any other non-empty value
                // turns it off.
                boolean reverse = "true".equals(speed);
                content.setRewind(reverse);
            }
        } else {
            this.attrNames3 = null;
        }
    }

    /**
     * Dispatches each child of the p0069 element to the reader of its effect category: p0073 sets
     * category 0, p0074 category 2, p0075 category 1, and p0133 builds a motion path in category
     * 3. Unknown children are skipped. Every branch calls setEffect, so with several children the
     * last one read decides the effect type.
     */
    private void readEffectBehaviors(Element element, TextAnimation content, EditableObject object) {
        Element effectOption;
        String optionId;
        List children = element.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            effectOption = (Element) children.get(i);
            optionId = effectOption.attributeValue("locID");
            if ("p0073".equals(optionId)) {
                readEffectOptions(effectOption, content);
            } else if ("p0074".equals(optionId)) {
                readDirectionOptions(effectOption, content);
            } else if ("p0075".equals(optionId)) {
                readEmphasisOptions(effectOption, content);
            } else {
                if ("p0133".equals(optionId)) {
                    // A motion path needs exactly one listed attribute, the path's shape kind;
                    // with any other count only the category is set and no path shape is made or
                    // linked.
                    content.setEffect(3, 0);
                    this.attrNames3 = ColorUtil.splitList(effectOption.attributeValue("attrList"));
                    if (this.attrNames3.length == 1) {
                        String shapeKind = effectOption.attributeValue(this.attrNames3[0]);
                        EditableObject motionPath = OverlayPainter
                                .createTextShape(this.dataStore, shapeKind, 1, 1, null, -1);
                        ShapeRecordReader.applyDefaults(motionPath, this.getReaderHelper()); // choice: the new path shape takes the file context's default attribute rows, as the first-commit twin ShapeRecordParser motion-path passage (link(shape, context) then registerObject) does; the importer's FileContext is getReaderHelper, as ShapeLoader.applyDefaultStyle reads it
                        ShapeUtil.applyDefaultOthers(motionPath); // choice: at this step the twin SlideXmlLoader.loadMotionPath first called initShape, joined to applyDefaultOthers tree-wide
                        // The flags come from the most recent readMediaSettings call, which may
                        // belong to this effect or an earlier one depending on document order;
                        // before the first such call the array is null and the flags are not set.
                        if ((this.motionPathFlags != null) && (this.motionPathFlags.length == 3)) {
                            motionPath.setLocked(this.motionPathFlags[0]); // choice: the motion path lock flag, setLocked as the twin loader SlideXmlLoader.loadMotionPath sets it on the path
                            motionPath.setReversePath(this.motionPathFlags[1]);
                            motionPath.setRelativePath(this.motionPathFlags[2]);
                        }
                        // Set after the defaults are applied, so the path always ends with angle 0
                        // whatever the default rows hold.
                        motionPath.setAngle(0.0F);
                        object.addChild(motionPath); // choice: the path becomes a child shape (table 49 id, read back by getSubObject(getPathObjectId) and removed by removeSubObject in PresentationController)
                        content.setPathObjectId(motionPath.getId());
                    }
                }
            }
        }
    }

    /**
     * Applies styled effects to every leaf of a group, depth first. key is the group's identifier
     * in converter.groupMemberIds; each member identifier is resolved through shapesById, nested
     * groups recurse with their own identifier, and leaves go to applyStyledEffect with the same
     * scope. Members not found in shapesById are skipped. Precondition: when the map is non-empty
     * it must hold an entry for key, since the member list is used directly.
     */
    private void addChildEffects(String key, int scope) {
        if (this.converter.groupMemberIds != null && this.converter.groupMemberIds.size() > 0) {
            ArrayList<String> childKeys = this.converter.groupMemberIds.get(key);
            int count = childKeys.size();
            for (int i = 0; i < count; i++) {
                String childKey = childKeys.get(i);
                EditableObject child = this.converter.shapesById.get(childKey);
                if (child != null) {
                    if (child.isGroup()) {
                        addChildEffects(childKey, scope);
                    } else {
                        applyStyledEffect(child, childKey, scope);
                    }
                }
            }
        }
    }

    /**
     * Places every u0064 anchor child on the page group through converter.applySlideShape, then
     * styles the group's shapes with applyChildEffects. Styling runs once after all anchors are
     * placed, so it sees every shape of the page; a page with no u0064 child is still styled.
     */
    private void readBackgroundSettings(Element element, ShapeGroup2 group) {
        List children = element.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if ("u0064".equals(child.attributeValue("locID"))) {
                this.converter.applySlideShape(child, group); // choice: the u0064 anchor (图形引用, x/y坐标, 占位符, as ShapeExporter writes it) placed on the slide group; applySlideShape reads exactly those and was uncalled
            }
        }
        applyChildEffects(group);
    }

    /**
     * Reads an effect's media and motion-path options from children keyed by locID. A new flag
     * array is made on every call, so any motion-path flag whose child is absent becomes false.
     * The p0145 to p0147 texts are compared case-insensitively with 'true', and any other text,
     * including empty, stores false.
     */
    private void readMediaSettings(Element element, TextAnimation content) {
        this.motionPathFlags = new boolean[3];
        List children = element.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element mediaElement = (Element) children.get(i);
            String mediaId = mediaElement.attributeValue("locID");
            if ("p0144".equals(mediaId)) {
                content.setLevel(ColorUtil.parseLevel(mediaElement.getText()));
            } else if ("p0145".equals(mediaId)) {
                if ("true".equalsIgnoreCase(mediaElement.getText())) {
                    content.setBoolAttrE(true); // choice: the hide-while-not-playing flag; the PPT reader sets it from the fHide bit, the PPT writer writes it as time-node property 18 (HideWhenStopped)
                } else {
                    content.setBoolAttrE(false); // choice: the hide-while-not-playing flag; the PPT reader sets it from the fHide bit, the PPT writer writes it as time-node property 18 (HideWhenStopped)
                }
            } else if ("p0146".equals(mediaId)) {
                if ("true".equalsIgnoreCase(mediaElement.getText())) {
                    content.setRewindWhenDone(true);
                } else {
                    content.setRewindWhenDone(false);
                }
            } else if ("p0147".equals(mediaId)) {
                if ("true".equalsIgnoreCase(mediaElement.getText())) {
                    content.setLoopUntilStopped(true);
                } else {
                    content.setLoopUntilStopped(false);
                }
            } else if ("p0158".equals(mediaId)) {
                this.motionPathFlags[0] = ColorUtil.parseBoolOr(mediaElement.getText(), false);
            } else if ("p0159".equals(mediaId)) {
                this.motionPathFlags[1] = ColorUtil.parseBoolOr(mediaElement.getText(), false);
            } else if ("p0160".equals(mediaId)) {
                this.motionPathFlags[2] = ColorUtil.parseBoolOr(mediaElement.getText(), false);
            }
        }
    }

    /**
     * Reads after-effect, text build and sound options of an effect from the children of p0068,
     * each child on its own. A sound matched by built-in name returns from the whole method, so
     * children placed after that sound child are not read.
     */
    private void readBuildParams(Element element, TextAnimation content, ShapeGroup2 group) {
        List children = element.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element buildElement = (Element) children.get(i);
            String buildId = buildElement.attributeValue("locID");
            // The after-effect code restarts at 3 for each child. Examples: p0165 with a colour
            // text gives 1 and stores the dim colour, p0165 empty gives 2, p0137 'true' keeps 3,
            // p0137 anything else gives 2, p0138 'true' gives 4, and any other first child gives
            // 2.
            int afterEffect = 3;
            if ("p0070".equals(buildId)) {
                List afterChildren = buildElement.elements();
                // Only the first child of p0070 counts; a p0070 without children leaves the
                // after-effect unset.
                if (afterChildren != null && afterChildren.size() > 0) {
                    Element afterElement = (Element) afterChildren.get(0);
                    String afterId = afterElement.attributeValue("locID");
                    if ("p0165".equals(afterId)) {
                        String text = afterElement.getText();
                        if (text != null && text.length() > 0) {
                            content.setDimColorValue(ColorUtil.parseColor(text).d());
                            afterEffect = 1;
                        } else {
                            afterEffect = 2;
                        }
                    } else if ("p0137".equals(afterId)) {
                        String text = afterElement.getText();
                        if (text == null || text.length() <= 0 || !"true".equals(text)) {
                            afterEffect = 2;
                        }
                    } else if ("p0138".equals(afterId)) {
                        String text = afterElement.getText();
                        if (text != null && text.length() > 0 && "true".equals(text)) {
                            afterEffect = 4;
                        } else {
                            afterEffect = 2;
                        }
                    } else {
                        afterEffect = 2;
                    }
                    content.setAfterAnimation(afterEffect);
                }
            } else if ("p0071".equals(buildId)) {
                String[] textAttrs = ColorUtil.splitList(buildElement.attributeValue("attrList"));
                this.attrNames3 = textAttrs;
                // Needs at least four names: unit, delay, reverse and shape flag. Unit 'by word'
                // gives 1, 'by letter' 2 and any other text 0.
                if (textAttrs.length >= 4) {
                    String unit = buildElement.attributeValue(textAttrs[0]);
                    if (unit != null && unit.length() > 0) {
                        int textUnit;
                        if ("by word".equals(unit)) {
                            textUnit = 1;
                        } else if ("by letter".equals(unit)) {
                            textUnit = 2;
                        } else {
                            textUnit = 0;
                        }
                        content.setWordMode(textUnit);
                    }
                    String delay = buildElement.attributeValue(this.attrNames3[1]);
                    if (delay != null && delay.length() > 0) {
                        // Any non-empty delay turns the text delay on; the value is parsed as
                        // seconds and stored through setWordDelayPercent.
                        content.setTextDelayEnabled(true);
                        content.setWordDelayPercent(ColorUtil.parseSeconds(delay));
                    }
                    String reverse = buildElement.attributeValue(this.attrNames3[2]);
                    if (reverse != null && reverse.length() > 0) {
                        content.setReverseOrder("true".equals(reverse));
                    }
                    String animateShape = buildElement.attributeValue(this.attrNames3[3]);
                    if (animateShape != null && animateShape.length() > 0 && "true".equals(animateShape)) {
                        // Only 'true' sets the flag; any other value leaves it as it was rather
                        // than clearing it.
                        content.setAnimateBackground(true);
                    }
                } else {
                    this.attrNames3 = null;
                }
            } else if ("p0061".equals(buildId)) {
                String[] soundAttrs = ColorUtil.splitList(buildElement.attributeValue("attrList"));
                // The first attribute is a built-in sound name, matched case-insensitively; its
                // position in soundNames becomes the sound id.
                String soundName = buildElement.attributeValue(soundAttrs[0]);
                for (int j = 0; j < UofConstants.soundNames.length; j++) {
                    if (UofConstants.soundNames[j].equalsIgnoreCase(soundName)) {
                        content.setSoundId(j);
                        return;
                    }
                }
                // Without a name match, the second attribute is a file reference; its registered
                // path index becomes the custom sound and the sound id is set to -1. Example: if
                // one other path was registered earlier, a new path here gets index 1. A reference
                // that resolves to no path changes nothing.
                int soundIndex = registerColorName(buildElement, buildElement.attributeValue(soundAttrs[1]));
                if (soundIndex >= 0) {
                    content.setCustomSound(soundIndex);
                    content.setSoundId(-1);
                }
            }
        }
    }

    /**
     * Builds a page's animation group from its p0043 children, keeping document order by inserting
     * each effect at the current end. Effects whose target cannot be resolved are left out. An
     * empty result stores nothing and leaves the page without a link id. Example: the first page
     * with effects gets row 0 and link id 0, the next such page row 1.
     */
    private void readBuildGroup(Element element, ShapeGroup2 group) {
        Vector vector = new Vector<>();
        List children = element.elements();
        ShapeGroup animations = new ShapeGroup(this.dataStore);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element effectElement = (Element) children.get(i);
            if ("p0043".equals(effectElement.attributeValue("locID"))) {
                TextAnimation effectData = new TextAnimation(this.dataStore);
                EditableObject effectObject = readEffect(effectElement, effectData, group);
                if (effectObject != null) {
                    animations.insertShapeAt(effectObject.getId(), effectData, animations.shapeCount(), false);
                }
            }
        }
        if (animations.shapeCount() > 0) {
            vector.add(animations);
            // The stored row is an array holding just this one group.
            Object[] os = vector.toArray();
            this.dataStore.setRow(this.buildListIndex, os);
            group.setLinkId(this.buildListIndex); // choice: the row of the page's animation groups is its link id (16070), which GroupEditor.getGroup reads; first-commit twins BlockView.2:610 and ColorRegistry.2:214 (setRow, setLinkId, index++)
            this.buildListIndex++;
        }
    }

    /**
     * Reads category-0 effects; each child locID picks a subtype and may carry a speed and a
     * direction. p0080 to p0089 give the even subtypes 0 to 18 and p0090 to p0098 the odd subtypes
     * 1 to 17, so p0085 gives 10 and p0093 gives 7. Speed names go through getSpeed. Direction
     * names are matched per subtype; an unlisted name keeps the local direction.
     */
    private void readEffectOptions(Element element, TextAnimation content) {
        // Shared by all children of this element, so an unrecognised direction name repeats the
        // last recognised one, or 0 if there was none.
        int direction = 0;
        List children = element.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element effectElement = (Element) children.get(i);
            String effectId = effectElement.attributeValue("locID");
            String[] effectAttrList;
            String speed;
            String dir;
            if ("p0080".equals(effectId)) {
                content.setEffect(0, 0);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                // For this subtype setDirection runs even without a direction value, storing the
                // current local direction; most other subtypes set it only when a value is
                // present.
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("horizontal".equals(dir)) {
                            direction = 0;
                        } else if ("vertical".equals(dir)) {
                            direction = 1;
                        }
                    }
                    content.setDirection(direction);
                }
            } else if ("p0081".equals(effectId)) {
                content.setEffect(0, 2);
            } else if ("p0082".equals(effectId)) {
                content.setEffect(0, 4);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("in".equals(dir)) {
                            direction = 0;
                        } else if ("out".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0083".equals(effectId)) {
                content.setEffect(0, 6);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        // Only 'left down' gives 0; the three other corners all give 1.
                        if ("left down".equals(dir)) {
                            direction = 0;
                        } else if (("left up".equals(dir))
                                || ("right down".equals(dir))
                                || ("right up".equals(dir))) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0084".equals(effectId)) {
                content.setEffect(0, 8);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        // The digits 1, 2, 3, 4 and 8 map to 0 through 4; for example '8' gives 4,
                        // and any other digit keeps the previous direction.
                        if ("1".equals(dir)) {
                            direction = 0;
                        } else if ("2".equals(dir)) {
                            direction = 1;
                        } else if ("3".equals(dir)) {
                            direction = 2;
                        } else if ("4".equals(dir)) {
                            direction = 3;
                        } else if ("8".equals(dir)) {
                            direction = 4;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0085".equals(effectId)) {
                content.setEffect(0, 10);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("across".equals(dir)) {
                            direction = 0;
                        } else if ("down".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0086".equals(effectId)) {
                content.setEffect(0, 12);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 1) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                }
            } else if ("p0087".equals(effectId)) {
                content.setEffect(0, 14);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("in".equals(dir)) {
                            direction = 0;
                        } else if ("out".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0088".equals(effectId)) {
                content.setEffect(0, 16);
            } else if ("p0089".equals(effectId)) {
                content.setEffect(0, 18);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("in".equals(dir)) {
                            direction = 0;
                        } else if ("out".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0090".equals(effectId)) {
                content.setEffect(0, 1);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("from bottom".equals(dir)) {
                            direction = 0;
                        } else if ("from left".equals(dir)) {
                            direction = 1;
                        } else if ("from right".equals(dir)) {
                            direction = 2;
                        } else if ("from top".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0091".equals(effectId)) {
                content.setEffect(0, 3);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        // Eight directions: the four sides give 0 to 3, then the corners 4 to 7,
                        // for example 'from top-left' gives 6.
                        if ("from bottom".equals(dir)) {
                            direction = 0;
                        } else if ("from left".equals(dir)) {
                            direction = 1;
                        } else if ("from right".equals(dir)) {
                            direction = 2;
                        } else if ("from top".equals(dir)) {
                            direction = 3;
                        } else if ("from bottom-left".equals(dir)) {
                            direction = 4;
                        } else if ("from bottom-right".equals(dir)) {
                            direction = 5;
                        } else if ("from top-left".equals(dir)) {
                            direction = 6;
                        } else if ("from top-right".equals(dir)) {
                            direction = 7;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0092".equals(effectId)) {
                content.setEffect(0, 5);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("from bottom".equals(dir)) {
                            direction = 0;
                        } else if ("from left".equals(dir)) {
                            direction = 1;
                        } else if ("from right".equals(dir)) {
                            direction = 2;
                        } else if ("from top".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0093".equals(effectId)) {
                content.setEffect(0, 7);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("in".equals(dir)) {
                            direction = 0;
                        } else if ("out".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0094".equals(effectId)) {
                content.setEffect(0, 9);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        // Axis and sense combine into one code: horizontal in 0, vertical in 1,
                        // horizontal out 2, vertical out 3.
                        if ("horizontal in".equals(dir)) {
                            direction = 0;
                        } else if ("vertical in".equals(dir)) {
                            direction = 1;
                        } else if ("horizontal out".equals(dir)) {
                            direction = 2;
                        } else if ("vertical out".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0095".equals(effectId)) {
                content.setEffect(0, 11);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("from bottom".equals(dir)) {
                            direction = 0;
                        } else if ("from left".equals(dir)) {
                            direction = 1;
                        } else if ("from right".equals(dir)) {
                            direction = 2;
                        } else if ("from top".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0096".equals(effectId)) {
                content.setEffect(0, 13);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 1) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                }
            } else if ("p0097".equals(effectId)) {
                content.setEffect(0, 15);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 2) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                    dir = effectElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("horizontal".equals(dir)) {
                            direction = 0;
                        } else if ("vertical".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0098".equals(effectId)) {
                content.setEffect(0, 17);
                effectAttrList = ColorUtil.splitList(effectElement.attributeValue("attrList"));
                this.attrNames3 = effectAttrList;
                if (this.attrNames3.length == 1) {
                    speed = effectElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        content.setSpeed(getSpeed(speed));
                    }
                }
            }
        }
    }

    /**
     * Reads category-2 effects with the same layout as readEffectOptions: p0100 to p0109 give the
     * even subtypes 0 to 18 and p0110 to p0118 the odd subtypes 1 to 17, so p0104 gives 8. Some
     * subtypes use the 'to' forms of the direction names. As in readEffectOptions, the local
     * direction carries over between children when a name is not recognised.
     */
    private void readDirectionOptions(Element element, TextAnimation content) {
        int direction = 0;
        List children = element.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element directionElement = (Element) children.get(i);
            String directionId = directionElement.attributeValue("locID");
            if ("p0100".equals(directionId)) {
                content.setEffect(2, 0);
                String[] directionAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                this.attrNames3 = directionAttrList;
                if (this.attrNames3.length == 2) {
                    String speed = directionElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        int speedCode = getSpeed(speed);
                        content.setSpeed(speedCode);
                    }
                    String dir = directionElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("horizontal".equals(dir)) {
                            direction = 0;
                        } else if ("vertical".equals(dir)) {
                            direction = 1;
                        }
                    }
                    content.setDirection(direction);
                }
            } else if ("p0101".equals(directionId)) {
                content.setEffect(2, 2);
                String[] dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                this.attrNames3 = dirAttrList;
                if (this.attrNames3.length == 2) {
                    String speed = directionElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        int speedCode = getSpeed(speed);
                        content.setSpeed(speedCode);
                    }
                    String dir = directionElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        // Eight target directions: sides 0 to 3, then corners 4 to 7, for example
                        // 'to bottom-right' gives 5.
                        if ("to bottom".equals(dir)) {
                            direction = 0;
                        } else if ("to left".equals(dir)) {
                            direction = 1;
                        } else if ("to right".equals(dir)) {
                            direction = 2;
                        } else if ("to top".equals(dir)) {
                            direction = 3;
                        } else if ("to bottom-left".equals(dir)) {
                            direction = 4;
                        } else if ("to bottom-right".equals(dir)) {
                            direction = 5;
                        } else if ("to top-left".equals(dir)) {
                            direction = 6;
                        } else if ("to top-right".equals(dir)) {
                            direction = 7;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0102".equals(directionId)) {
                content.setEffect(2, 4);
                String[] dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                this.attrNames3 = dirAttrList;
                if (this.attrNames3.length == 2) {
                    String speed = directionElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        int speedCode = getSpeed(speed);
                        content.setSpeed(speedCode);
                    }
                    String dir = directionElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("to bottom".equals(dir)) {
                            direction = 0;
                        } else if ("to left".equals(dir)) {
                            direction = 1;
                        } else if ("to right".equals(dir)) {
                            direction = 2;
                        } else if ("to top".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0103".equals(directionId)) {
                content.setEffect(2, 6);
                String[] dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                this.attrNames3 = dirAttrList;
                if (this.attrNames3.length == 2) {
                    String speed = directionElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        int speedCode = getSpeed(speed);
                        content.setSpeed(speedCode);
                    }
                    String dir = directionElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("in".equals(dir)) {
                            direction = 0;
                        } else if ("out".equals(dir)) {
                            direction = 1;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0104".equals(directionId)) {
                content.setEffect(2, 8);
                String[] dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                this.attrNames3 = dirAttrList;
                if (this.attrNames3.length == 2) {
                    String speed = directionElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        int speedCode = getSpeed(speed);
                        content.setSpeed(speedCode);
                    }
                    String dir = directionElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("horizontal in".equals(dir)) {
                            direction = 0;
                        } else if ("vertical in".equals(dir)) {
                            direction = 1;
                        } else if ("horizontal out".equals(dir)) {
                            direction = 2;
                        } else if ("vertical out".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else if ("p0105".equals(directionId)) {
                content.setEffect(2, 10);
                String[] dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                this.attrNames3 = dirAttrList;
                if (this.attrNames3.length == 2) {
                    String speed = directionElement.attributeValue(this.attrNames3[0]);
                    if ((speed != null) && (speed.length() > 0)) {
                        int speedCode = getSpeed(speed);
                        content.setSpeed(speedCode);
                    }
                    String dir = directionElement.attributeValue(this.attrNames3[1]);
                    if ((dir != null) && (dir.length() > 0)) {
                        if ("to bottom".equals(dir)) {
                            direction = 0;
                        } else if ("to left".equals(dir)) {
                            direction = 1;
                        } else if ("to right".equals(dir)) {
                            direction = 2;
                        } else if ("to top".equals(dir)) {
                            direction = 3;
                        }
                        content.setDirection(direction);
                    }
                }
            } else {
                String[] dirAttrList;
                String dir;
                if ("p0106".equals(directionId)) {
                    content.setEffect(2, 12);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 1) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                    }
                } else if ("p0107".equals(directionId)) {
                    content.setEffect(2, 14);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            if ("horizontal".equals(dir)) {
                                direction = 0;
                            } else if ("vertical".equals(dir)) {
                                direction = 1;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0108".equals(directionId)) {
                    content.setEffect(2, 16);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 1) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                    }
                } else if ("p0109".equals(directionId)) {
                    content.setEffect(2, 18);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            if ("in".equals(dir)) {
                                direction = 0;
                            } else if ("out".equals(dir)) {
                                direction = 1;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0110".equals(directionId)) {
                    content.setEffect(2, 1);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            if ("from bottom".equals(dir)) {
                                direction = 0;
                            } else if ("from left".equals(dir)) {
                                direction = 1;
                            } else if ("from right".equals(dir)) {
                                direction = 2;
                            } else if ("from top".equals(dir)) {
                                direction = 3;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0111".equals(directionId)) {
                    content.setEffect(2, 3);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            if ("in".equals(dir)) {
                                direction = 0;
                            } else if ("out".equals(dir)) {
                                direction = 1;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0112".equals(directionId)) {
                    content.setEffect(2, 5);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            // Only 'left down' gives 0; every other listed corner gives 1.
                            if ("left down".equals(dir)) {
                                direction = 0;
                            } else if (("left up".equals(dir))
                                    || ("right down".equals(dir))
                                    || ("right up".equals(dir))) {
                                direction = 1;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0113".equals(directionId)) {
                    content.setEffect(2, 7);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            // The digits 1, 2, 3, 4 and 8 map to 0 through 4; other digits keep
                            // the previous direction.
                            if ("1".equals(dir)) {
                                direction = 0;
                            } else if ("2".equals(dir)) {
                                direction = 1;
                            } else if ("3".equals(dir)) {
                                direction = 2;
                            } else if ("4".equals(dir)) {
                                direction = 3;
                            } else if ("8".equals(dir)) {
                                direction = 4;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0114".equals(directionId)) {
                    content.setEffect(2, 9);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            if ("across".equals(dir)) {
                                direction = 0;
                            } else if ("down".equals(dir)) {
                                direction = 1;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0115".equals(directionId)) {
                    content.setEffect(2, 11);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 1) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                    }
                } else if ("p0116".equals(directionId)) {
                    content.setEffect(2, 13);
                    dirAttrList = ColorUtil.splitList(directionElement.attributeValue("attrList"));
                    this.attrNames3 = dirAttrList;
                    if (this.attrNames3.length == 2) {
                        String speed = directionElement.attributeValue(this.attrNames3[0]);
                        if ((speed != null) && (speed.length() > 0)) {
                            int speedCode = getSpeed(speed);
                            content.setSpeed(speedCode);
                        }
                        dir = directionElement.attributeValue(this.attrNames3[1]);
                        if ((dir != null) && (dir.length() > 0)) {
                            if ("in".equals(dir)) {
                                direction = 0;
                            } else if ("out".equals(dir)) {
                                direction = 1;
                            }
                            content.setDirection(direction);
                        }
                    }
                } else if ("p0117".equals(directionId)) {
                    // These two subtypes read no attributes, so speed and direction keep their
                    // earlier values.
                    content.setEffect(2, 15);
                } else if ("p0118".equals(directionId)) {
                    content.setEffect(2, 17);
                }
            }
        }
    }

    /**
     * Reads category-1 effects; p0120 to p0127 give subtypes 0, 2, 6, 8, 1, 3, 5 and 7. Each needs
     * an exact attribute count and stores its extra values in the preset index, the float value or
     * the colour value, depending on subtype. A custom value always sets the preset index to -1,
     * so when both a preset name and a custom value are given, the custom one wins.
     */
    private void readEmphasisOptions(Element element, TextAnimation content) {
        int direction = 0;
        List children = element.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element emphasisElement = (Element) children.get(i);
            String emphasisId = emphasisElement.attributeValue("locID");
            if ("p0120".equals(emphasisId)) {
                content.setEffect(1, 0);
                String[] grayscaleAttrs = ColorUtil
                        .splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = grayscaleAttrs;
                // Four names: speed, scale axis, preset size and custom size.
                if (this.attrNames3.length == 4) {
                    String repeat = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((repeat != null) && (repeat.length() > 0)) {
                        int repeatCode = getSpeed(repeat);
                        content.setSpeed(repeatCode);
                    }
                    String directionValue = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((directionValue != null) && (directionValue.length() > 0)) {
                        if ("horizontal".equals(directionValue)) {
                            direction = 0;
                        } else if ("vertical".equals(directionValue)) {
                            direction = 1;
                        } else if ("both".equals(directionValue)) {
                            direction = 2;
                        }
                    }
                    // The axis is stored even when its attribute is missing, as 0 or the value
                    // carried over from an earlier child.
                    content.setScaleAxis(direction);
                    String scale = emphasisElement.attributeValue(this.attrNames3[2]);
                    if ((scale != null) && (scale.length() > 0)) {
                        // Preset names give index 0 to 3 with factors 0.25, 0.5, 1.5 and 4.0; an
                        // unknown name keeps index 0 and factor 0.25.
                        int scaleTimes = 0;
                        float scaleFactor = 0.25F;
                        // choice: the preset scale names (tiny, smaller, larger, huge) are UofConstants.fontSizeRelatives
                        if (UofConstants.fontSizeRelatives[0].equals(scale)) {
                            scaleTimes = 0;
                            scaleFactor = 0.25F;
                        } else if (UofConstants.fontSizeRelatives[1].equals(scale)) {
                            scaleTimes = 1;
                            scaleFactor = 0.5F;
                        } else if (UofConstants.fontSizeRelatives[2].equals(scale)) {
                            scaleTimes = 2;
                            scaleFactor = 1.5F;
                        } else if (UofConstants.fontSizeRelatives[3].equals(scale)) {
                            scaleTimes = 3;
                            scaleFactor = 4.0F;
                        }
                        content.setPresetIndex(scaleTimes);
                        content.setFloatAttrC(scaleFactor);
                    }
                    String customScale = emphasisElement.attributeValue(this.attrNames3[3]);
                    if ((customScale != null) && (customScale.length() > 0)) {
                        content.setPresetIndex(-1);
                        // The custom size is a factor, with 1.5 passed as the parse fallback.
                        // Example: '1.23456' becomes 123.456, is rounded half up (mode 4) to
                        // 123.46, and is stored as 1.2346.
                        float times = ColorUtil.parseFloat(customScale, 1.5F);
                        times *= 100.0F;
                        // round the percentage to two decimals
                        BigDecimal data = new BigDecimal(times);
                        data = data.setScale(2, 4);
                        times = data.floatValue();
                        content.setFloatAttrC(times / 100.0F);
                    }
                }
            } else if ("p0121".equals(emphasisId)) {
                content.setEffect(1, 2);
                String[] blinkAttrs = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = blinkAttrs;
                if (this.attrNames3.length == 2) {
                    String directionValue = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((directionValue != null) && (directionValue.length() > 0)) {
                        int directionValue2 = getSpeed(directionValue);
                        content.setSpeed(directionValue2);
                    }
                    String blinkTimes = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((blinkTimes != null) && (blinkTimes.length() > 0)) {
                        content.setColorValue(ColorUtil.parseColor(blinkTimes).d());
                    }
                }
            } else if ("p0122".equals(emphasisId)) {
                content.setEffect(1, 6);
                String[] brushAttrs2 = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = brushAttrs2;
                if (this.attrNames3.length == 2) {
                    String fontName = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((fontName != null) && (fontName.length() > 0)) {
                        // The first attribute is stored as the effect text as read.
                        content.setText(fontName);
                    }
                    String durationValue = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((durationValue != null) && (durationValue.length() > 0)) {
                        content.setSpeed(getTimeCode(durationValue)); // choice: getTimeCode gives the duration code 0..5 (5.0/3.0/2.0/1.0/0.5 s, until ...) that setSpeed turns back into those seconds, as SlideXmlLoader.mapTiming's twin
                    }
                }
            } else if ("p0123".equals(emphasisId)) {
                content.setEffect(1, 8);
                String[] spinAttrs = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = spinAttrs;
                if (this.attrNames3.length == 4) {
                    String repeatCount = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((repeatCount != null) && (repeatCount.length() > 0)) {
                        content.setSpeed(getSpeed(repeatCount));
                    }
                    String clockwise = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((clockwise != null) && (clockwise.length() > 0)) {
                        // Only the exact text 'true' gives spin direction 0; any other non-empty
                        // value gives 1.
                        if ("true".equals(clockwise)) {
                            content.setSpinDirection(0);
                        } else {
                            content.setSpinDirection(1);
                        }
                    }
                    String spinValue = emphasisElement.attributeValue(this.attrNames3[2]);
                    if ((spinValue != null) && (spinValue.length() > 0)) {
                        // Preset spins: quarter gives level 0 with 90, half 180, full 360 and two
                        // spins 720, the last three at level 1; an unknown name falls back to
                        // level 0 with 90.
                        int spinAmount = 90;
                        int spinLevel = 1;
                        if ("quarter spin".equals(spinValue)) {
                            spinLevel = 0;
                        } else if ("half spin".equals(spinValue)) {
                            spinAmount = 180;
                        } else if ("full spin".equals(spinValue)) {
                            spinAmount = 360;
                        } else if ("two spins".equals(spinValue)) {
                            spinAmount = 720;
                        } else {
                            spinLevel = 0;
                        }
                        content.setPresetIndex(spinLevel);
                        content.setFloatAttrC((float) spinAmount);
                    }
                    String turnTimes = emphasisElement.attributeValue(this.attrNames3[3]);
                    if ((turnTimes != null) && (turnTimes.length() > 0)) {
                        content.setPresetIndex(-1);
                        // A custom angle replaces the preset and is stored as parsed, with 360
                        // passed as the fallback to parseFloat.
                        float times = ColorUtil.parseFloat(turnTimes, 360.0F);
                        content.setFloatAttrC(times);
                    }
                }
            } else if ("p0124".equals(emphasisId)) {
                content.setEffect(1, 1);
                String[] teeterAttrs = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = teeterAttrs;
                if (this.attrNames3.length == 2) {
                    String repeat = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((repeat != null) && (repeat.length() > 0)) {
                        int repeatCode = getSpeed(repeat);
                        content.setSpeed(repeatCode);
                    }
                    String teereTimes = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((teereTimes != null) && (teereTimes.length() > 0)) {
                        content.setColorValue(ColorUtil.parseColor(teereTimes).d());
                    }
                }
            } else if ("p0125".equals(emphasisId)) {
                content.setEffect(1, 3);
                String[] emphasisAttrs2 = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = emphasisAttrs2;
                if (this.attrNames3.length == 3) {
                    String repeatCount = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((repeatCount != null) && (repeatCount.length() > 0)) {
                        content.setSpeed(getSpeed(repeatCount));
                    }
                    String speed = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((speed != null) && (speed.length() > 0)) {
                        // Preset names map to index 0 to 3 only; unlike p0120, no factor is stored
                        // with them, and a custom value is kept as read, with 150 as the parse
                        // fallback.
                        int scaleType = 0;
                        if (UofConstants.fontSizeRelatives[0].equals(speed)) {
                            scaleType = 0;
                        } else if (UofConstants.fontSizeRelatives[1].equals(speed)) {
                            scaleType = 1;
                        } else if (UofConstants.fontSizeRelatives[2].equals(speed)) {
                            scaleType = 2;
                        } else if (UofConstants.fontSizeRelatives[3].equals(speed)) {
                            scaleType = 3;
                        }
                        content.setPresetIndex(scaleType);
                    }
                    String customScale = emphasisElement.attributeValue(this.attrNames3[2]);
                    if ((customScale != null) && (customScale.length() > 0)) {
                        content.setPresetIndex(-1);
                        float times = ColorUtil.parseFloat(customScale, 150.0F);
                        content.setFloatAttrC(times);
                    }
                }
            } else if ("p0126".equals(emphasisId)) {
                content.setEffect(1, 5);
                String[] grayValue = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = grayValue;
                if (this.attrNames3.length == 2) {
                    String transparency = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((transparency != null) && (transparency.length() > 0)) {
                        int length = getSpeed(transparency);
                        content.setSpeed(length);
                    }
                    String grayValueStr = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((grayValueStr != null) && (grayValueStr.length() > 0)) {
                        content.setColorValue(ColorUtil.parseColor(grayValueStr).d());
                    }
                }
            } else if ("p0127".equals(emphasisId)) {
                content.setEffect(1, 7);
                String[] grayAttrs = ColorUtil.splitList(emphasisElement.attributeValue("attrList"));
                this.attrNames3 = grayAttrs;
                if (this.attrNames3.length == 3) {
                    String strokeValue = emphasisElement.attributeValue(this.attrNames3[0]);
                    if ((strokeValue != null) && (strokeValue.length() > 0)) {
                        int strokeLevel = 1;
                        // Preset percentages 25, 50, 75 and 100 give 0 to 3; any other text gives
                        // 1, the same index as 50.
                        if ("25".equals(strokeValue)) {
                            strokeLevel = 0;
                        } else if ("50".equals(strokeValue)) {
                            strokeLevel = 1;
                        } else if ("75".equals(strokeValue)) {
                            strokeLevel = 2;
                        } else if ("100".equals(strokeValue)) {
                            strokeLevel = 3;
                        }
                        content.setPresetIndex(strokeLevel);
                    }
                    String grayValueStr = emphasisElement.attributeValue(this.attrNames3[1]);
                    if ((grayValueStr != null) && (grayValueStr.length() > 0)) {
                        // A custom amount replaces the preset, with 50 passed as the parse
                        // fallback.
                        content.setPresetIndex(-1);
                        float grayValue = ColorUtil.parseFloat(grayValueStr, 50.0F);
                        content.setFloatAttrC(grayValue);
                    }
                    String colorId = emphasisElement.attributeValue(this.attrNames3[2]);
                    if ((colorId != null) && (colorId.length() > 0)) {
                        int colorTimesInt = getTimeCode(colorId);
                        content.setSpeed(colorTimesInt); // choice: getTimeCode gives the duration code 0..5 (5.0/3.0/2.0/1.0/0.5 s, until ...) that setSpeed turns back into those seconds, as SlideXmlLoader.mapTiming's twin
                    }
                }
            }
        }
    }

    /**
     * Builds the layout for a slide from the p0018 element that str names. The layout type comes
     * from the p0129 child through getMarkType, and up to eight placeholder types are taken, in
     * document order, from u0064 children with a non-empty placeholder attribute. An empty
     * reference, or one not in styleElements, gives type 16 and no slots.
     */
    private LayoutInfo readLayoutInfo(String str) {
        LayoutInfo layoutInfo = new LayoutInfo();

        if (StyleParser.hasText(str)) {
            Element numberStr = this.styleElements.get(str);
            if (numberStr != null) {
                // Without a p0129 child the layout type keeps the value a new LayoutInfo starts
                // with.
                Element infoElement = XmlElementUtil.findChildByLocId(numberStr, "p0129");
                if (infoElement != null) {
                    String distance = infoElement.attributeValue("\u7c7b\u578b");
                    int type = getMarkType(distance);
                    layoutInfo.setLayoutType(type);
                }
                // Slots not filled by a placeholder stay 0.
                int[] indexes = new int[8];
                List list = numberStr.elements();
                int count = list.size();
                for (int i = 0, index = 0; i < count; i++) {
                    Element iel = (Element) list.get(i);
                    String id = iel.attributeValue("locID");
                    if (("u0064".equals(id))) {
                        String v = iel.attributeValue("\u5360\u4f4d\u7b26");
                        if ((StyleParser.hasText(v))) {
                            int val = ColorUtil.resolvePlaceholder(v, 4, ""); // choice: resolvePlaceholder, the one member of the placeholder name -> type job (ShapeLoader:2275); kind 4 = slide layout
                            indexes[(index++)] = val;
                            // Stops at eight so the fixed array is never overrun; with ten
                            // placeholders only the first eight are kept.
                            if (index >= 8) {
                                break;
                            }
                        }
                    }
                }
                layoutInfo.setSlots(indexes);
                return layoutInfo;
            }
        }
        layoutInfo.setLayoutType(16);
        return layoutInfo;
    }

    /**
     * Maps a master element's type name to 0 to 3 by its position in presentationViewTypes. A
     * missing name counts as 1, and an unknown name gives -1, which makes readSlideNode skip the
     * element.
     */
    private int getMasterType(String s) {
        int type = -1;
        if (UofConstants.presentationViewTypes[0].equals(s)) { // choice: the master kinds slide, title, handout, notes
            type = 0;
        } else if (UofConstants.presentationViewTypes[1].equals(s) || s == null) {
            type = 1;
        } else {
            if (UofConstants.presentationViewTypes[2].equals(s)) {
                type = 2;
            } else if (UofConstants.presentationViewTypes[3].equals(s)) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Maps the five speed names to 0 to 4. Any other text, including a different case such as
     * 'Fast', gives 0, the same code as 'very slow'.
     */
    private int getSpeed(String str) {
        int num = 0;
        if ("very slow".equals(str)) {
            num = 0;
        } else if ("slow".equals(str)) {
            num = 1;
        } else if ("medium".equals(str)) {
            num = 2;
        } else if ("fast".equals(str)) {
            num = 3;
        } else if ("very fast".equals(str)) {
            num = 4;
        }
        return num;
    }

    /**
     * Matches exact text only, so '5' or '0.50' do not match and give 0, the same code as '5.0';
     * both 'until' phrases give 5.
     */
    private int getTimeCode(String str) {
        int amount = 0;
        if ("5.0".equals(str)) {
            amount = 0;
        } else if ("3.0".equals(str)) {
            amount = 1;
        } else if ("2.0".equals(str)) {
            amount = 2;
        } else if ("1.0".equals(str)) {
            amount = 3;
        } else if ("0.5".equals(str)) {
            amount = 4;
        } else if (("until next click".equals(str)) || ("until end of slide".equals(str))) {
            amount = 5;
        }
        return amount;
    }

    /**
     * Builds fontColorSchemes from the template colour-index section. Each w0027 child with a
     * two-name attrList and a non-empty key is scanned for w0030 children with one attribute
     * holding an integer 0 to 7, and each match stores a new set under the key. Example: key K
     * with values 3 and then 9 keeps the set for 3, since 9 is out of range. Afterwards the
     * element two levels above the last element the loops visited is detached.
     */
    private void markLevelUsed() {
        Element rootElement = findTemplateElement("简报制作样式中的颜色索引"); // choice: findElement read as the written path lookup findTemplateElement
        if (rootElement != null) {
            List list = rootElement.elements();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                rootElement = (Element) list.get(i);
                String childName = rootElement.attributeValue("locID");
                if (("w0027".equals(childName))) {
                    String[] arrayOfStr = ColorUtil.splitList(rootElement.attributeValue("attrList"));
                    if (arrayOfStr.length == 2) {
                        String key = rootElement.attributeValue(arrayOfStr[0]);
                        if ((StyleParser.hasText(key))) {
                            List childList = rootElement.elements();
                            if (rootElement != null) {
                                int len = childList.size();
                                for (int j = 0; j < len; j++) {
                                    rootElement = (Element) childList.get(j);
                                    if (("w0030".equals(rootElement.attributeValue("locID")))) {
                                        String[] propArray = ColorUtil.splitList(rootElement
                                                .attributeValue("attrList"));
                                        if (propArray.length == 1) {
                                            String colorValue = rootElement.attributeValue(propArray[0]);
                                            if ((StyleParser.hasText(colorValue))) {
                                                int colorIndex = NumberParser2.parseInt(colorValue, -1);
                                                if ((colorIndex >= 0) && (colorIndex <= 7)) {
                                                    if (this.fontColorSchemes == null) {
                                                        this.fontColorSchemes = new HashMap();
                                                    }
                                                    SimpleAttributeSet set = new SimpleAttributeSet(
                                                            DefaultAttrs.DEFAULT);
                                                    // A fresh set for each valid w0030 child, so a later
                                                    // valid index for the same key replaces the earlier
                                                    // set rather than merging with it.
                                                    this.attrManager.setFontColorScheme(set, colorIndex);
                                                    this.fontColorSchemes.put(key, set);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            rootElement.getParent().getParent().detach();
        }
    }

    /**
     * Collects per-key font colour tables from the template section. w0027 entries with two names,
     * a non-empty key and a positive integer index are grouped by consecutive key into an
     * IntHashtable2 that maps each index to the set from readFontColorScheme. Example: entries
     * (A,1), (A,2), (B,5) give A with indices 1 and 2, and B with index 5. The working fields are
     * reset afterwards and the section is detached.
     */
    private void readFontTable() {
        Element rootElement = findTemplateElement("演示文稿");
        if (rootElement != null) {
            List list = rootElement.elements();
            int size = list.size();
            boolean flag = false;
            for (int i = 0; i < size; i++) {
                rootElement = (Element) list.get(i);
                String childName = rootElement.attributeValue("locID");
                if (("w0027".equals(childName))) {
                    String[] arrayOfStr = ColorUtil.splitList(rootElement.attributeValue("attrList"));
                    if (arrayOfStr.length == 2) {
                        String key = rootElement.attributeValue(arrayOfStr[0]);
                        if ((StyleParser.hasText(key))) {
                            String value = rootElement.attributeValue(arrayOfStr[1]);
                            if ((StyleParser.hasText(value))) {
                                int inx = NumberParser2.parseInt(value, 0);
                                // Zero, negative and unparsable indices are skipped, since 0 is
                                // the fallback passed to parseInt.
                                if (inx > 0) {
                                    if (this.currentStyle == null) {
                                        this.currentStyle = new IntHashtable2(12);
                                    }
                                    if (this.nameToStyle == null) {
                                        this.nameToStyle = new Hashtable();
                                    }
                                    // Entries are grouped by consecutive key. When the key
                                    // changes, the finished table is stored and a new one is
                                    // started. A key that reappears later replaces its earlier
                                    // table in nameToStyle.
                                    if (this.styleTableKey != null) {
                                        if (!key.equals(this.styleTableKey)) {
                                            this.nameToStyle.put(this.styleTableKey, this.currentStyle);
                                            this.currentStyle = new IntHashtable2(12);
                                            this.styleTableKey = key;
                                        }
                                    } else {
                                        this.styleTableKey = key;
                                    }
                                    SimpleAttributeSet set = readFontColorScheme(rootElement);
                                    this.currentStyle.put(inx, set);
                                    flag = true;
                                }
                            }
                        }
                    }
                }
            }
            // Stores the table still open when the loop ends; flag is true only when an entry was
            // added, which also guarantees that nameToStyle exists.
            if (flag) {
                this.nameToStyle.put(this.styleTableKey, this.currentStyle);
            }
            this.styleTableKey = null;
            this.currentStyle = null;
            rootElement.getParent().getParent().detach();
        }
    }

    /**
     * Returns a set built from the defaults, carrying the font colour scheme of the last w0030
     * child whose single attribute parses to 0 to 7; values outside that range are ignored, and
     * with no match the defaults are returned.
     */
    private SimpleAttributeSet readFontColorScheme(Element element) {
        SimpleAttributeSet set = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        List list = element.elements();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            element = (Element) list.get(i);
            if (("w0030".equals(element.attributeValue("locID")))) {
                String[] propArray = ColorUtil.splitList(element.attributeValue("attrList"));
                if (propArray.length == 1) {
                    String colorValue = element.attributeValue(propArray[0]);
                    if ((StyleParser.hasText(colorValue))) {
                        int colorIndex = NumberParser2.parseInt(colorValue, -1);
                        if ((colorIndex >= 0) && (colorIndex <= 7)) {
                            this.attrManager.setFontColorScheme(set, colorIndex);
                        }
                    }
                }
            }
        }
        return set;
    }

    /**
     * Resolves an object reference through the converter and returns the path's position in
     * colorNames2, adding the path when it is new. Duplicates share one index: paths a, b, a give
     * 0, 1, 0. An empty resolved path returns -1 and adds nothing.
     */
    protected int registerColorName(Element element, String colorName) {
        colorName = (String) this.converter.loadObject(colorName, false, null, false); // choice: the data file path of the object reference, the same (ref, false, null, false) call AbstractDocumentImporter makes on the converter
        if ((StyleParser.hasText(colorName))) {
            if (this.colorNames2 == null) {
                this.colorNames2 = new Vector();
            }
            if (!this.colorNames2.contains(colorName)) {
                this.colorNames2.add(colorName);
                return this.colorNames2.size() - 1;
            }
            return this.colorNames2.indexOf(colorName);
        }
        return -1;
    }

    /**
     * Finishes the import once the tree has been read. The steps run in the order the data needs:
     * bookmarks and playback still use pageModel, links need slideIndexById, and the maps are
     * cleared only at the end, before the base resets. After this call pageModel is null, so no
     * read method may run again.
     */
    @Override
    public void onParseComplete() {
        int i;
        if (this.document != null) { // choice: the source is the parsed UOF Document parser() keeps in document, the one source the importer holds that has dispose()
            Element bookmarkElement = findTemplateElement("uof/演示文稿");
            if (bookmarkElement != null) {
                // Runs before the document is disposed, because it reads from that tree.
                readBookmarks(bookmarkElement);
            }
            this.document.dispose();
            this.document = null;
        }
        if (this.playbackElement != null) {
            // Playback settings are read only now, from the element readStyles kept, after all
            // masters and slides exist.
            readTransition(this.playbackElement);
        }
        if (this.converter != null) {
            this.converter.finish(this.pendingShapes);
        }
        ShapeUtil.applyTextFlags(this.dataStore); // choice: the reader's end step on its record, as PptDocument.finish:602
        // Pops the context that the first pushContext(0) opened, so the base's state stack is
        // balanced before reset.
        if (this.animationsStarted) {
            restoreState();
            this.animationsStarted = false;
        }
        // The range applies only for show type 1, and the stored positions are offsets from the
        // first slide number. Example: range positions 2 and 5 with first index 1 give slides 3 to
        // 6.
        if ((this.startIndex != -1) && (this.endIndex != -1) && (this.pageModel.getSlideShowType() == 1)) {
            this.pageModel.setShowStartSlide(this.startIndex + this.pageModel.getFirstIndex());
            this.pageModel.setShowEndSlide(this.endIndex + this.pageModel.getFirstIndex());
        }
        // Link targets are matched by position with the link objects in sheet slot 30. The loop
        // runs over the link count, so linkTargets must hold at least that many entries or get(i)
        // throws.
        // idToName holds the target slide id of each jump link under its slot index (registerStyle)
        if ((this.idToName != null) && (this.idToName.size() > 0)) {
            int num = this.dataStore.rowLength(30);
            for (i = 0; i < num; i++) {
                // Example: slot 0 with target 's7' and slideIndexById mapping s7 to 2 gets count 2
                // and the name of the slide at (104, 2); a target not in the map leaves that link
                // as it was read.
                String sheetId = this.idToName.get(i);
                if ((StyleParser.hasText(sheetId))) {
                    Integer sheetIndex = this.slideIndexById.get(sheetId);
                    if (sheetIndex != null) {
                        FileLink link = (FileLink) this.dataStore.getObject(30, i);
                        link.setCount(sheetIndex.intValue());
                        Slide slide = (Slide) this.bodyTree
                                .getObject(104, sheetIndex.intValue());
                        link.setTypeAndPath(1, slide.getName());
                    }
                }
            }
        }
        if (this.colorNames2 != null) {
            int size = this.colorNames2.size();
            // Copies the paths in registration order, so every sound index stored while reading
            // points into this array.
            String[] allNames = new String[size];
            for (i = 0; i < size; i++) {
                allNames[i] = this.colorNames2.get(i);
            }
            this.pageModel.setSlideNames(allNames);
        }
        if (!this.hasDefaultMaster) {
            // A file without a type-0 master still gets one, at the next free row-101 slot.
            MasterSlide defaultMaster = new MasterSlide();
            defaultMaster.setModel(this.pageModel);
            defaultMaster.setDocument(this.dataStore);
            defaultMaster.setOpenIndex(this.nextSlideIndex);
            defaultMaster.setName("Slide母版");
            this.bodyTree.setObject(101, this.nextSlideIndex++,
                    defaultMaster);
            this.hasDefaultMaster = true;
        }
        // View types 7 and 8 (handout/notes master views) depend on pages in slots (100, 1) and (103, 0). If the document
        // did not supply that page, the type falls back to 0.
        if (((this.pageModel.getViewMode() == 7) && (this.bodyTree
                .getObject(100, 1) == null))
                || ((this.pageModel.getViewMode() == 8)
                && (this.bodyTree
                .getObject(103, 0) == null))) {
            this.pageModel.setViewMode(0);
        }
        CellUtil.sortAndLinkElements(this.rangeList, this.document2); // choice: the top-level field ranges the base's handleEvent collects in rangeList (on document2), put in document order and linked, as the UOF 2 twin SlideXmlLoader ends with its first-commit finishNodes(fieldNodes, wpDocument) = sortAndLinkElements(nodes, document) over the same ranges (AbstractDocumentLoader.handleRangeEvent); the only first-commit CellUtil step of that (list, WPDocument) form
        this.pageModel = null;
        if (this.colorSchemes != null) {
            this.colorSchemes.clear();
            this.colorSchemes = null;
        }
        if (this.defaultColorSchemes != null) {
            this.defaultColorSchemes.clear();
            this.defaultColorSchemes = null;
        }
        this.customShowRange = null;
        if (this.objectsById != null) {
            this.objectsById.clear();
            this.objectsById = null;
        }
        if (this.colorNames2 != null) {
            this.colorNames2.clear();
            this.colorNames2 = null;
        }
        this.attrNames3 = null;
        if (this.slideIndexById != null) {
            this.slideIndexById.clear();
            this.slideIndexById = null;
        }
        if (this.styleElements != null) {
            this.styleElements.clear();
            this.styleElements = null;
        }
        if (this.fontColorSchemes != null) {
            this.fontColorSchemes.clear();
            this.fontColorSchemes = null;
        }
        super.reset(); // choice: the base release of everything parser() built, as SlideXmlLoader.reset ends with super.reset()
    }

    /**
     * Reads an object's text and style from its pending g0002 element, or falls back to
     * applyEffectType. str is the object's identifier and effectContentId the scheme index passed
     * through to every call. After either path, text content gets a default text type derived from
     * the placeholder type, and a pending numbering recalculation runs once over the object's
     * range.
     */
    protected void applyStyledEffect(EditableObject editableObject, String str, int effectContentId) {
        int contentType = editableObject.getPlaceholderType();

        Element effectElement = null;
        // Placeholder type 4 never takes a styled effect and always falls through to
        // applyEffectType.
        // choice: the converter's g0002 text elements by identifier are pendingElements; ShapeLoader.applyChildren reads them the same way (get(id), text, then applyAlignment)
        if (((this.converter.pendingElements != null) && (this.converter.pendingElements.size() > 0))
                && (contentType != 4)) {
            effectElement = this.converter.pendingElements.get(str);
            if (effectElement != null) {
                if (effectElement.elements().size() > 0) {
                    // Types 13 to 18 go through processObjectElement inside the shared context 0;
                    // all other types wrap their text in a context 5 of their own, pushed and
                    // popped around each object.
                    if ((contentType == 14) || (contentType == 13)
                            || (contentType == 18) || (contentType == 17)
                            || (contentType == 15) || (contentType == 16)) {
                        if (!this.animationsStarted) {
                            pushContext(0);
                            this.animationsStarted = true;
                        }
                        processObjectElement(effectElement, editableObject, effectContentId);
                    } else {
                        pushContext(5);
                        if ((this.insideTiming)
                                && ((contentType == 6) || (contentType == 9) || (contentType == 8) || (contentType == 7))) {
                            // fieldTypesEnabled is raised only while a master is read and only for
                            // placeholder types 6 to 9, and it is cleared right after the text so
                            // it never carries over to the next object.
                            fieldTypesEnabled = true;
                        }
                        wrapTextRange(effectElement, editableObject, effectContentId);
                        fieldTypesEnabled = false;
                        restoreState();
                    }
                }
                this.converter.applyAlignment(effectElement, editableObject); // choice: the text box margins/alignment of the g0002 element after its text, as ShapeLoader.applyShapeExtras does
            }
        }
        // An element with no children counts as absent, so the object still gets its level from
        // its placeholder type.
        if ((effectElement == null) || (effectElement.elements().size() <= 0)) {
            applyEffectType(editableObject, effectContentId);
        }
        // Only text content, type 7, takes the default text type; other content kinds are left
        // alone.
        SolidObjectEditor content = editableObject.getContent();
        if ((content != null) && (content.getContentType() == 7)) {
            TextObject textObject = (TextObject) content;
            int textKind = DocConvertUtil.mapKindCode(contentType);
            textObject.setDefaultTextType((byte) textKind);
            // While active is true, the bullet numbering sequence over this object's range is
            // recalculated once, in document2 when bulletKind is 0 and in wpDocumentCopy
            // otherwise, and active is then cleared.
            if (this.active) {
                ComposeElement range = textObject.getRange();
                WPDocument document;
                if (range != null) {
                    if (this.bulletKind == 0) {
                        document = this.document2;
                    } else {
                        document = this.wpDocumentCopy;
                    }
                    PListHandler.recalPGBNSequence(document, range.getStartOffset(document), range.getEndOffset(document));
                }
                this.active = false;
            }
        }
    }

    /**
     * Styles all shapes of a page after its anchors are placed, passing the resolved scheme index
     * to every styled object. The title object is handled first through its identifier; a slide
     * with no title object gets a based paragraph style instead. Example: with baseLevel 18,
     * layout kind 0 gives level 18 and any other kind 27.
     */
    public void applyChildEffects(ShapeGroup2 parent) {
        int parentType = parent.getType(); // choice: the page kind 0-5, as the cast of kind 4 to Slide takes it; getSlideKind gives the store rows 100-105
        int scope = parent.getSchemeIndex(); // choice: the value only reaches applyColorScheme; ShapeGroup2.getCurrentSlide resolves the scheme index (key 32748, -1 unset) the same way
        // A scheme index of -1 means inherit: slides take it from their master, and type 5 pages
        // take it from the last type-3 page.
        if (scope == -1) {
            if (parentType == 4) {
                Slide slide = (Slide) parent;
                scope = slide.getMaster().getSchemeIndex(); // choice: first-commit ShapeGroup2.getCurrentSlide takes a slide's scheme from its master (SlideXmlLoader.resolveStyleIndex does the same)
            } else if ((parentType == 5) && (this.lastSequence != null)) {
                scope = this.lastSequence.getSchemeIndex(); // choice: as above
            }
        }
        String pageKey = null;
        if (parentType == 4) {
            Slide slide = (Slide) parent;
            EditableObject obj = slide.getTitleObject();
            if (obj != null) {
                // choice: the converter keeps shape number -> identifier in layerIdByShapeId, filled by getLayerIndex()
                if ((this.converter.layerIdByShapeId != null)
                        && (this.converter.layerIdByShapeId.size() > 0)) {
                    pageKey = this.converter.layerIdByShapeId.get(obj.getLayerIndex());
                }
                if (pageKey != null) {
                    applyStyledEffect(obj, pageKey, scope);
                }
            } else {
                SimpleAttributeSet paraStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                this.attrManager.setBasedStyle(paraStyle, slide.getLayoutKind() == 0 ? this.baseLevel : this.baseLevel + 9);

                if (!this.animationsStarted) {
                    pushContext(0);
                    this.animationsStarted = true;
                }
                applyBasedStyle(paraStyle);
            }
        }
        // Groups are expanded through addChildEffects, plain shapes are styled by identifier, and
        // shapes without an identifier are left untouched.
        for (int i = 0; i < parent.getShapeCount(); i++) {
            EditableObject child = parent.getShape(i);
            String styleMapObj = null;
            if ((this.converter.layerIdByShapeId != null)
                    && (this.converter.layerIdByShapeId.size() > 0)) {
                styleMapObj = this.converter.layerIdByShapeId.get(child.getLayerIndex());
            }
            if (child.isGroup()) {
                if (styleMapObj != null) {
                    addChildEffects(styleMapObj, scope);
                }
            } else if ((styleMapObj != null) && (styleMapObj != pageKey)) {
                // Reached only when the child's key is not the very string object pageKey holds;
                // the title's key comes from the same map lookup, so the title styled above is not
                // styled a second time.
                applyStyledEffect(child, styleMapObj, scope);
            }
        }
    }

    /**
     * Gives a master its scheme list: the default schemes in document order, or a single scheme
     * from ColorScheme.createScheme(0) when no list was read or the list is empty. The array
     * passed on always has at least one entry.
     */
    public void applyColorSchemes(ObjectSetting setting) {
        if (this.defaultColorSchemes != null) {
            int schemeCount = this.defaultColorSchemes.size();
            if (schemeCount > 0) {
                ColorScheme[] schemes = new ColorScheme[schemeCount];
                for (int i = 0; i < schemeCount; i++) {
                    schemes[i] = this.defaultColorSchemes.get(i);
                }
                setting.setBorderStyles(schemes);
            } else {
                ColorScheme defaultScheme = ColorScheme.createScheme(0);
                ColorScheme[] schemes = {defaultScheme};
                setting.setBorderStyles(schemes);
            }
        } else {
            ColorScheme defaultScheme = ColorScheme.createScheme(0);
            ColorScheme[] schemes = {defaultScheme};
            setting.setBorderStyles(schemes);
        }
    }

    /**
     * Reads one slide element into sourceSlide: master, visibility flags, layout, anchors, build
     * group, background fill, transition and the page stored in row 105. referenceCount is the
     * slide's position and becomes that page's open index and slot. baseLevel is taken from the
     * master before any shape is styled, because applyEffectType adds its offsets to it.
     */
    protected void readMasterPage(Slide sourceSlide, Element masterElement, int referenceCount) {
        MasterPage masterSlide = null;
        masterSlide = (MasterPage) this.objectsById
                .get(masterElement.attributeValue("母版引用"));
        if (masterSlide == null) {
            masterSlide = this.pageModel.getMasterAt(0);
        }
        sourceSlide.setMaster(masterSlide);
        this.baseLevel = masterSlide.getPlaceholderIndex();
        String cmdID = masterElement.attributeValue("显示");
        int showMasterGraphic = ColorUtil.parseTriState(cmdID);
        // A tri-state 0 marks the slide hidden; any other result leaves the slide's hidden flag as
        // it was.
        if (showMasterGraphic == 0) {
            sourceSlide.setHidden(true);
        }
        cmdID = masterElement.attributeValue("显示背景对象");
        showMasterGraphic = ColorUtil.parseTriState(cmdID);
        if (showMasterGraphic == 0) {
            // A tri-state 0 in the 显示背景对象 attribute sets the printable flag; any other result
            // leaves it unchanged.
            sourceSlide.setPrintable(true);
        }
        LayoutInfo pageFormat = null;
        cmdID = masterElement.attributeValue("页面版式引用");
        pageFormat = readLayoutInfo(cmdID);
        // The layout comes from the 页面版式引用 reference, or is type 16 when the reference does not
        // resolve.
        sourceSlide.setFillStyle(pageFormat);

        readBackgroundSettings(masterElement, sourceSlide);
        Element buildGroupEl = XmlElementUtil.findChildByLocId(masterElement, "p0042");
        if (buildGroupEl != null) {
            readBuildGroup(buildGroupEl, sourceSlide);
        }
        Element effectsElement = XmlElementUtil.findChildByLocId(masterElement, "p0057");
        if (effectsElement != null) {
            sourceSlide.setShapeType(this.converter.resolveCellMetric(
                    effectsElement, null, sourceSlide
                            .getDocument7(), 268435479, sourceSlide
                            .getScrollY())); // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19, getDocument7 the table); the background fill is read by resolveCellMetric, as ChartXmlLoader:858 does
        }
        Element styleListElement = XmlElementUtil.findChildByLocId(masterElement, "p0058");
        if (styleListElement != null) {
            // The transition is read after the anchors and build group, so its sound path, if new,
            // is registered after any effect sounds of the same slide.
            readEffectAttributes(styleListElement, sourceSlide);
        }
        Element titleStyleElement = XmlElementUtil.findChildByLocId(
                masterElement, "p0054");
        if (titleStyleElement != null) {
            // The row-105 page is styled from level 9, and baseLevel stays 9 until the next slide
            // or master sets it again.
            this.baseLevel = 9;
            NotesPage titleMaster = new NotesPage();
            titleMaster.setModel(this.pageModel);
            titleMaster.setDocument(this.dataStore);
            titleMaster.setOpenIndex(referenceCount);
            if (this.lastSequence != null) {
                // Links to the type-3 page only if one was read before this slide.
                titleMaster.setNotesMaster(this.lastSequence);
            }
            this.bodyTree.setObject(105, referenceCount,
                    titleMaster);
            readBackgroundSettings(titleStyleElement, titleMaster);
            // Placeholder 12 is looked up only after readBackgroundSettings has placed the page's
            // anchors.
            EditableObject titleObject = titleMaster.getPlaceholder(12);
            if (titleObject != null) {
                TextObject titleTextObj = (TextObject) titleObject.getContent();
                if (titleTextObj != null) {
                    // The slide keeps the text range of placeholder 12 on that page, when the
                    // placeholder has text content.
                    sourceSlide.setComposeElement(titleTextObj.getRange());
                }
            }
            effectsElement = XmlElementUtil.findChildByLocId(titleStyleElement, "p0057");
            if (effectsElement != null) {
                titleMaster.setShapeType(this.converter.resolveCellMetric(
                        effectsElement, null, titleMaster.getDocument7(), 268435479, titleMaster.getScrollY())); // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19, getDocument7 the table); the background fill is read by resolveCellMetric, as ChartXmlLoader:858 does
            }
        } else {
            // Slides without a p0054 child are marked as having no row-105 page.
            sourceSlide.setEmptyNotes(true);
        }
    }

    /**
     * Does nothing; elements are handled by the path handlers that loadDocument registers.
     */
    @Override
    public void processElement(Element element) {
    }

    /**
     * Fills scheme slots 0 to 7 from the children p0009 to p0016, one colour each; a repeated
     * locID overwrites the earlier value. Slots with no matching child get the same fallback
     * value, so after the two loops every slot from 0 to 11 is set.
     */
    protected void readColorSchemeColors(Element schemeElement, ColorScheme scheme) {
        com.android.a.a.g[] colorValues = new com.android.a.a.g[8];
        List children = schemeElement.elements();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element colorElement = (Element) children.get(i);
            String colorType = colorElement.attributeValue("locID");
            String colorValue = colorElement.getText();
            if ("p0009".equals(colorType)) {
                colorValues[0] = ColorUtil.parseColor(colorValue);
            } else if ("p0010".equals(colorType)) {
                colorValues[1] = ColorUtil.parseColor(colorValue);
            } else if ("p0011".equals(colorType)) {
                colorValues[2] = ColorUtil.parseColor(colorValue);
            } else if ("p0012".equals(colorType)) {
                colorValues[3] = ColorUtil.parseColor(colorValue);
            } else if ("p0013".equals(colorType)) {
                colorValues[4] = ColorUtil.parseColor(colorValue);
            } else if ("p0014".equals(colorType)) {
                colorValues[5] = ColorUtil.parseColor(colorValue);
            } else if ("p0015".equals(colorType)) {
                colorValues[6] = ColorUtil.parseColor(colorValue);
            } else if ("p0016".equals(colorType)) {
                colorValues[7] = ColorUtil.parseColor(colorValue);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (colorValues[i] == null) {
                colorValues[i] = com.android.a.a.g.c;
            }
            scheme.setColor(i, colorValues[i]);
        }
        // Slots 8..11 take the scheme's default accents, as SlideXmlLoader.updateStyleFlag does.
        for (int i = 8; i < 12; i++) {
            scheme.setColor(i, scheme.getDefaultColor(i));
        }
    }

    /**
     * Reads a slide or master transition from attributes and children. The effect and speed names
     * are matched against fixed name lists and stored by position, and an unmatched name leaves
     * the previous value. The sound child stores either a built-in sound index or a registered
     * path index, never both. The time child sets the advance-on-click flag and an automatic
     * advance time.
     */
    protected void readEffectAttributes(Element rootElement, ShapeGroup2 targetObj) {
        String effectValue = rootElement.attributeValue("效果");
        if (effectValue != null && effectValue.length() > 0) {
            for (int i = 0; i < UofConstants.transitionEffectNames.length; i++) { // choice: UOF 1 names (spaced), as soundNames below
                if (UofConstants.transitionEffectNames[i].equals(effectValue)) {
                    targetObj.setFillMode(i);
                    break;
                }
            }
        }
        effectValue = rootElement.attributeValue("速度");
        if (effectValue != null && effectValue.length() > 0) {
            for (int i = 0; i < UofConstants.transitionSpeeds.length; i++) {
                if (UofConstants.transitionSpeeds[i].equals(effectValue)) {
                    targetObj.setRotationStep(i);
                    break;
                }
            }
        }
        Element soundRootEl = XmlElementUtil.findChildByLocId(rootElement, "p0061");
        if (soundRootEl != null) {
            String[] attrArray = ColorUtil.splitList(soundRootEl.attributeValue("attrList"));
            // When the list has fewer than three names, null is passed to isTrue for the loop
            // flag.
            boolean stopPrevious = ColorUtil.isTrue(
                    attrArray.length > 2 ? soundRootEl.attributeValue(attrArray[2]) : null);
            String soundName = soundRootEl.attributeValue(attrArray[0]);
            boolean applied = false;
            if (StyleParser.hasText(soundName)) {
                for (int i = 0; i < UofConstants.soundNames.length; i++) {
                    if (UofConstants.soundNames[i].equalsIgnoreCase(soundName)) {
                        targetObj.setShadowOffset(i);
                        targetObj.setLoopSound(stopPrevious); // choice: the third attribute is 是否循环播放 (loop), which the twin SlideXmlLoader stores with setLoopSound
                        applied = true;
                        break;
                    }
                }
            }
            // Only when no built-in name matched is the second attribute resolved as a file path;
            // a path that does not resolve leaves both the sound and the loop flag unset.
            if (!applied) {
                String soundPath = soundRootEl.attributeValue(attrArray[1]);
                int soundIndex = registerColorName(soundRootEl, soundPath);
                if (soundIndex >= 0) {
                    targetObj.setShadowPreset(soundIndex);
                    targetObj.setLoopSound(stopPrevious);
                }
            }
        }
        Element timeControlRootEl = XmlElementUtil.findChildByLocId(rootElement, "p0062");
        if (timeControlRootEl != null) {
            Element autoReverseEl = XmlElementUtil.findChildByLocId(timeControlRootEl, "p0065");
            if (autoReverseEl != null) {
                String autoReverseStr = autoReverseEl.getText();
                if (autoReverseStr != null && autoReverseStr.length() > 0) {
                    int reverseFlag = ColorUtil.parseTriState(autoReverseStr);
                    // A result of -1 leaves the flag unchanged; 1 sets it true and 0 false.
                    if (reverseFlag != -1) {
                        targetObj.setVisibleFlag(reverseFlag == 1); // choice: p0065 is 单击鼠标 (advance on click), as the twin SlideXmlLoader reads 单击鼠标_6B24 and PresentationXmlExporter writes it; advance on click is key -234 (DocumentWriter.buildFlags fManualAdvance)
                    }
                }
            }
            Element autoRewindEl = XmlElementUtil.findChildByLocId(timeControlRootEl, "p0066");
            if (autoRewindEl != null) {
                // The presence of p0066 alone turns the timed advance on, even when its text is
                // empty and no time is stored.
                targetObj.setShadowed(true);
                String rewindStr = autoRewindEl.getText();
                if (rewindStr != null && rewindStr.length() > 0) {
                    float duration = ColorUtil.parseSeconds(rewindStr);
                    // Seconds become whole milliseconds by truncation: 2.5 gives 2500 and 0.0015
                    // gives 1.
                    targetObj.setLineMode((int) (duration * 1000.0F));
                }
            }
        }
    }

    /**
     * Reads a master element into its page: colour scheme, type-0 text style presets, anchors,
     * build group and background fill. When the scheme reference is absent or no scheme table was
     * read, a type-0 page gets a default scheme; a reference that misses in an existing table sets
     * nothing. Text style presets are parsed only for type-0 pages.
     */
    protected void readTextStyle(Element textStyleEl, ObjectSetting parent) {
        String styleIdRef = textStyleEl.attributeValue("配色方案引用");
        if (styleIdRef != null && this.colorSchemes != null) {
            ColorScheme scheme = this.colorSchemes.get(styleIdRef);
            if (scheme != null) {
                parent.setColorScheme(scheme);
            }
        } else if (parent.getType() == 0) { // choice: page kind 0, the slide master (the master type 0 of readMasterPage)

            ColorScheme defaultScheme = ColorScheme.createScheme(0);
            parent.setColorScheme(defaultScheme);
        }

        if (parent.getType() == 0) {
            styleIdRef = textStyleEl.attributeValue("文本式样引用");
            if (styleIdRef != null) {

                Element preset = this.textStyleElements.get(styleIdRef);
                if (preset != null) {

                    // parseShading offsets its levels by baseLevel, which readSlideNode has
                    // already set for this master before calling here.
                    parseShading(preset);
                }
            }
        }
        readBackgroundSettings(textStyleEl, parent);

        Element buildGroupEl = XmlElementUtil.findChildByLocId(textStyleEl, "p0042");
        if (buildGroupEl != null) {

            readBuildGroup(buildGroupEl, parent);
        }
        Element effectsEl = XmlElementUtil.findChildByLocId(textStyleEl, "p0057");
        if (effectsEl != null) {

            parent.setShapeType(this.converter.resolveCellMetric(effectsEl,
                    null, parent.getDocument7(), 268435479,
                    parent.getScrollY())); // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19, getDocument7 the table); the background fill is read by resolveCellMetric, as ChartXmlLoader:858 does
        }
    }

    /**
     * Reads the two template sections, colour indices before font tables, then resets both custom
     * show bounds to -1.
     */
    @Override
    public void finishDocument() {
        markLevelUsed();
        readFontTable();
        this.endIndex = (this.startIndex = -1);
    }

    /**
     * Registers three path handlers, each acting on an element's end: the style section goes to
     * readStyles, each master under p0035 to readSlideNode with insideTiming raised, and each
     * slide under p0039 to readSlideInfo. Handlers fire in document order, so slides can resolve
     * their masters through objectsById only if the master section comes first in the file.
     */
    @Override
    public void loadDocument(Document document) {
        document.addHandler("/u0000/u0048/p0000/",
                new ElementHandler() {
                    @Override
                    public boolean onEnd(ElementPath elementPath) {
                        SlideshowParser.this.readStyles(elementPath
                                .getCurrent());
                        return true;
                    }

                    @Override
                    public boolean onStart(ElementPath elementPath) {
                        return false;
                    }
                });
        document.addHandler("/u0000/u0048/p0034/p0035/p0036",
                new ElementHandler() {
                    @Override
                    public boolean onEnd(ElementPath elementPath) {
                        // Raised only around readSlideNode, so applyStyledEffect sees it for
                        // master shapes and not for slide shapes.
                        SlideshowParser.this.insideTiming = true;
                        SlideshowParser.this.readSlideNode(elementPath.getCurrent());
                        SlideshowParser.this.insideTiming = false;
                        return true;
                    }

                    @Override
                    public boolean onStart(ElementPath elementPath) {
                        return false;
                    }
                });
        document.addHandler("/u0000/u0048/p0034/p0039/p0040",
                new ElementHandler() {
                    @Override
                    public boolean onEnd(ElementPath elementPath) {
                        SlideshowParser.this.readSlideInfo(elementPath.getCurrent());
                        return true;
                    }

                    @Override
                    public boolean onStart(ElementPath elementPath) {
                        return false;
                    }
                });
    }

    @Override
    public void prepareLayout() {
    }

    /**
     * Creates the binder, data store, model and text documents that every later step writes into,
     * so it must run before any element is read. The model starts with playback flags off, zooms
     * 100, 33 and 66, fit to window and grid constraint on, then initDefaults, and is stored at
     * binder slot (100, 0). The master slot counter, pending master slot and animation context
     * flag are reset.
     */
    @Override
    public void finishLayout() {
        // Mode 1 uses the regular binder. Every other mode uses the compat binder. choice: the import mode and document name of the importer base
        if (this.importMode == 1) {
            this.bodyTree = DocumentRegistry.openTableSheet(this.documentName);
        } else {
            this.bodyTree = DocumentRegistry.createPreviewSheet(this.documentName);
        }
        this.dataStore = this.bodyTree.getMainSheet();
        this.pageModel = new PresentationModel((app.doors.Host) this.bodyTree); // choice: the slide record is a CellGrid, the one Host class; cast as PresentationView:151 passes its model
        this.pageModel.setAutoPlay(false);
        this.pageModel.setPlayAcrossSlides(false);
        this.pageModel.setKioskMode(false);
        this.pageModel.setHideMediaIcon(false);
        this.pageModel.setNotesZoom(100); // choice: twin RecordReader default passage (100, 33, 66) sets record 1043 with setNotesZoom
        this.pageModel.setCharSpacing(33); // choice: first-commit twin RecordReader default passage (100, 33, 66, fit) sets the outline zoom 33 with setCharSpacing (record 1031), as DocConvertUtil.createDefaultModel and BlockView do
        this.pageModel.setSorterZoom(66); // choice: the same twin passage sets 66 with setSorterZoom (record 1032)
        this.pageModel.setSlideFitWindow(true);
        this.pageModel.setConstrainGrid(true);
        this.pageModel.initDefaults();
        this.bodyTree.setObject(100, 0, this.pageModel);
        this.context = this.bodyTree.getDocument();
        this.dataStore = this.bodyTree.getMainSheet();
        this.workbookHolder = this.dataStore; // choice: the numbering tables (52, levels from 53) that relinkStyleBindings reads are the ones written to dataStore, as WordXmlImporter.finishLayout sets it
        // document2 receives slide text; wpDocumentCopy is the text editor document the content
        // manager gives for kind 14 of the data store, and applyStyledEffect picks between the two
        // by bulletKind.
        this.document2 = new WPDocument(this.bodyTree, 8);
        this.wpDocumentCopy = ((WPDocument) ContentTypeUtil.getManager().getTextEditor(this.dataStore, 14).getDocument());
        this.pageModel.setDocument2(this.document2); // choice: getTextDocument() returns getDocument2(), which setDocument2 writes
        this.attrManager = ((AttributeStyleManager) this.document2.getAttributeStyleManager());
        this.fontSizeHalfPoints = (this.pageModel.getDefaultTextSize() + 10); // choice: the model's default font size read as PresentationModel.getDefaultTextSize
        this.pendingIndex = -1;
        this.nextSlideIndex = 0;
        this.animationsStarted = false;
    }

    @Override
    public void endDocument(Document doc) {
    }

    @Override
    public int getParsingFileType() {
        return 23;
    }

    /**
     * Case-insensitive match against slideLayouts; indices 1 to 11 give 0, 1, 8, 18, 17, 15, 9,
     * 10, 11, 13 and 14 in that order. Example: a name equal to slideLayouts[4] gives 18.
     */
    public int getMarkType(String val) {
        if (!StyleParser.hasText(val)) {
            return 16;
        }
        // Index 0 of the layout names is checked last and maps to 7. Unmatched or empty values
        // give 16.
        // choice: the twelve layout names (title-only first) are UofConstants.slideLayouts
        if (UofConstants.slideLayouts[1].equalsIgnoreCase(val)) {
            return 0;
        }
        if (UofConstants.slideLayouts[2].equalsIgnoreCase(val)) {
            return 1;
        }
        if (UofConstants.slideLayouts[3].equalsIgnoreCase(val)) {
            return 8;
        }
        if (UofConstants.slideLayouts[4].equalsIgnoreCase(val)) {
            return 18;
        }
        if (UofConstants.slideLayouts[5].equalsIgnoreCase(val)) {
            return 17;
        }
        if (UofConstants.slideLayouts[6].equalsIgnoreCase(val)) {
            return 15;
        }
        if (UofConstants.slideLayouts[7].equalsIgnoreCase(val)) {
            return 9;
        }
        if (UofConstants.slideLayouts[8].equalsIgnoreCase(val)) {
            return 10;
        }
        if (UofConstants.slideLayouts[9].equalsIgnoreCase(val)) {
            return 11;
        }
        if (UofConstants.slideLayouts[10].equalsIgnoreCase(val)) {
            return 13;
        }
        if (UofConstants.slideLayouts[11].equalsIgnoreCase(val)) {
            return 14;
        }
        if (UofConstants.slideLayouts[0].equalsIgnoreCase(val)) {
            return 7;
        }
        return 16;
    }

    /**
     * Reads the style section after the base has read it: the auto-numbering set first, then every
     * child as a paragraph style (u0044) or a font style (u0043), each needing exactly six listed
     * names. Paragraph styles whose second attribute starts with stylePrefixes[2] or
     * stylePrefixes[1] become numbered levels in data store row 50; other paragraph styles and all
     * font styles go into indexToParagraph under the name's hash.
     */
    @Override
    public void processChildAndDetach(Element element) { // choice: the style section's reader read as the override of processChildAndDetach (super call, find-read-detach of a child)
        Element element0;
        super.processChildAndDetach(element);
        List childs = element.elements();
        element0 = XmlElementUtil.findChildByLocId(element, "u0042");
        if (element0 != null) {
            readColumnDefs(element0); // choice: u0042 is the auto-numbering set (AbstractUofWriter:280 writes 自动编号集 as u0042, its 自动编号 children as t0169); readColumnDefs reads exactly those t0169 entries
            element0.detach();
        }
        this.parsingStyles = true;
        int count = childs.size();
        for (int i = 0; i < count; i++) {
            pushStyle(); // choice: each style entry is read on a saved copy of currentModel (parseParaAttributes with applyChange fills it through parseBasedStyle), as the twin per-child loops of AbstractDocumentImporter (processRows, the section child loop) bracket with pushStyle/popStyle
            element0 = (Element) childs.get(i);
            String tag = element0.attributeValue("locID");
            String[] attrs = ColorUtil.splitList(element0.attributeValue("attrList"));
            if (("u0044".equals(tag)) && (attrs.length == 6)) {
                String s2 = element0.attributeValue(attrs[1]);
                String name = element0.attributeValue(attrs[0]);
                int lv;
                SimpleAttributeSet as;
                if ((s2 != null) && (s2.length() > 0) && ((s2.startsWith(UofConstants.stylePrefixes[2])) || (s2.startsWith(UofConstants.stylePrefixes[1])))) {
                    as = null;
                    // The set markLevelUsed made for this name is the starting point, so its font
                    // colour index stays under the parsed attributes; that set is changed in
                    // place.
                    if (this.fontColorSchemes != null) {
                        as = this.fontColorSchemes.get(name);
                    }
                    if (as == null) {
                        as = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                    }
                    parseParaAttributes(element0, as, true, -1, false);
                    lv = this.attrManager.getParaLevel(as);
                    // Levels outside 0..8 are skipped. The continue also skips popStyle for
                    // this entry.
                    if ((lv < 0) || (lv > 8)) {
                        continue;
                    }
                    if (!s2.startsWith(UofConstants.stylePrefixes[2])) {
                        if (!s2.startsWith(UofConstants.stylePrefixes[1])) {
                            continue;
                        }
                        // Example: a stylePrefixes[1] style at paragraph level 2 is stored at
                        // level 11, while a stylePrefixes[2] style at level 2 stays at 2.
                        lv += 9;
                    }
                    // Styles are keyed by the name's hashCode, so two names with the same hash
                    // overwrite each other.
                    // choice: lookupIndex and applyBasedStyle read these back by the name hash (indexMap, indexToParagraph)
                    this.indexMap.put(name.hashCode(), Integer.valueOf(lv));
                    this.dataStore.setObject(50, lv,
                            as.getAttributes(null));
                } else {
                    as = null;
                    if (this.fontColorSchemes != null) {
                        as = this.fontColorSchemes.get(name);
                    }
                    if (as == null) {
                        as = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                    }
                    parseParaAttributes(element0, as, true, -1, false);
                    if (this.indexToParagraph == null) {
                        this.indexToParagraph = new HashMap();
                    }
                    this.indexToParagraph.put(name.hashCode(), as);
                }
            } else if (("u0043".equals(tag)) && (attrs.length == 6)) {
                String name = element0.attributeValue(attrs[0]);
                // Font styles start from the defaults only; fontColorSchemes is not consulted for
                // them.
                SimpleAttributeSet as = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                applyFontAttributes(element0, as);

                if (this.indexToParagraph == null) {
                    this.indexToParagraph = new HashMap();
                }
                this.indexToParagraph.put(name.hashCode(), as);
            }
            popStyle();
        }
        this.parsingStyles = false;
    }

    @Override
    protected boolean isSupported() { // choice: the only protected no-arg boolean of the base; mode-2 levels are kept only while the styles are read
        return this.parsingStyles;
    }

    /**
     * Reads show options from the presentation section at the end of parsing. up001 is a tri-state
     * that clears the hidden flag on 1 and sets it on 0, up002 sets advance mode 1 when its first
     * attribute equals advanceModes[1], up003 is the first slide number, and up004 expands the
     * slide its identifier names.
     */
    public void readBookmarks(Element element) {
        List childs = element.elements();
        int count = childs.size();
        for (int i = 0; i < count; i++) {
            Element temp = (Element) childs.get(i);
            String tag = temp.attributeValue("locID");
            String[] attrs = ColorUtil.splitList(temp.attributeValue("attrList"));
            if ("up001".equals(tag)) {
                String key = temp.getText();
                if (StyleParser.hasText(key)) {
                    int v = ColorUtil.parseTriState(key);
                    if (v != -1) {
                        this.pageModel.setHidden3(v != 1); // choice: using the timings is automatic advance, the manual-advance flag 16098 cleared, as PptImporter reads useTimings (setHidden3(false))
                    }
                }
            } else if ("up002".equals(tag)) {
                String mat = temp.attributeValue(attrs[0]);
                if (UofConstants.advanceModes[1].equals(mat)) {
                    this.pageModel.setAdvanceMode(1);
                }
            } else if ("up003".equals(tag)) {
                String val = temp.getText();
                if (StyleParser.hasText(val)) {
                    // A non-numeric first slide number is ignored, and the model keeps its earlier
                    // value.
                    try {
                        this.pageModel.setFirstIndex(Integer
                                .parseInt(val));
                    } catch (Exception e) {
                    }
                }
            } else if ("up004".equals(tag)) {
                String sheetId = temp.attributeValue(attrs[0]);
                if (this.slideIndexById != null) {
                    Integer i2 = this.slideIndexById.get(sheetId);
                    if (i2 != null) {
                        // Only slides registered by readSlideInfo can be expanded; unknown
                        // identifiers are skipped.
                        PModelUtil.setSlideExpand(this.pageModel, i2, 0);

                    }
                }
            }
        }
    }

    /**
     * Reads a type-0 master's text style preset into data store row 50, at levels offset by
     * baseLevel. Only p0135 entries with six names whose second attribute starts with
     * stylePrefixes[0] or stylePrefixes[3] are read. The preset element is detached when done,
     * though it stays in textStyleElements.
     */
    public void parseShading(Element element) {
        List childs = element.elements();
        this.parsingStyles = true;
        int count = childs.size();
        for (int i = 0; i < count; i++) {
            pushStyle(); // choice: as above, the twin per-entry pushStyle/popStyle bracket
            Element temp = (Element) childs.get(i);
            String tag = temp.attributeValue("locID");
            String[] attrs = ColorUtil.splitList(temp.attributeValue("attrList"));
            if (("p0135".equals(tag)) && (attrs.length == 6)) {
                String val = temp.attributeValue(attrs[1]);
                String key = temp.attributeValue(attrs[0]);
                if ((val != null) && (val.length() > 0)
                        && ((val.startsWith(UofConstants.stylePrefixes[0])) || (val.startsWith(UofConstants.stylePrefixes[3])))) {
                    SimpleAttributeSet as = null;
                    if (this.fontColorSchemes != null) {
                        as = this.fontColorSchemes.get(key);
                    }
                    if (as == null) {
                        as = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                    }
                    String lat = temp.attributeValue(attrs[4]);
                    // When the fifth attribute is empty, applyDefaultFont runs before the parsed
                    // attributes, which may then override it.
                    if (!StyleParser.hasText(lat)) {
                        applyDefaultFont(as);
                    }
                    parseParaAttributes(temp, as, true, -1, false);
                    int lv = this.attrManager.getParaLevel(as);
                    // As in readSlideBody, the continue skips popStyle for out-of-range
                    // levels.
                    if ((lv < 0) || (lv > 8)) {
                        continue;
                    }
                    if (val.startsWith(UofConstants.stylePrefixes[0])) {
                        // Example with baseLevel 18 and paragraph level 1: a stylePrefixes[0]
                        // entry goes to 28, and a stylePrefixes[3] entry goes to 19 and is based
                        // on level 28, the stylePrefixes[0] level of the same depth.
                        lv += this.baseLevel + 9;
                    } else if (val.startsWith(UofConstants.stylePrefixes[3])) {
                        lv += this.baseLevel;
                        this.attrManager.setBasedStyle(as, lv + 9);
                    } else {
                        continue;
                    }
                    this.indexMap.put(key.hashCode(), Integer.valueOf(lv));
                    this.dataStore.setObject(50, lv,
                            as.getAttributes(null));
                }
            }
            popStyle();
        }
        element.detach();
        this.parsingStyles = false;
    }

    /**
     * Reads one master element. A p0007 child replaces colorSchemes with a new table and fills it
     * first. The type name picks the page class and slot: type 0 a MasterSlide in row 101, type 1
     * a TitleSlide tied to the pending type-0 master, type 2 the page at (100, 1), and type 3 the
     * page at (103, 0). readTextStyle then reads the page content, and applyColorIndices finishes
     * it. An exception is logged and ends only this element.
     */
    protected void readSlideNode(Element element) {
        try {
            Element colorsEl = XmlElementUtil.findChildByLocId(element, "p0007");
            if (colorsEl != null) {
                this.colorSchemes = new HashMap();
                readColorList(colorsEl);
            }
            if ("p0036".equals(element.attributeValue("locID"))) {
                int type = getMasterType(element.attributeValue("类型"));
                if (type != -1) {
                    ObjectSetting setting = null;
                    switch (type) {
                        case 0:
                            this.hasDefaultMaster = true;
                            MasterSlide master = new MasterSlide();
                            setting = master;
                            setting.setModel(this.pageModel);
                            setting.setDocument(this.dataStore);
                            setting.setOpenIndex(this.nextSlideIndex);
                            this.pendingIndex = this.nextSlideIndex;
                            applyColorSchemes(setting);
                            String str = element.attributeValue("名称");
                            if ((str != null) && (str.length() > 0)) {
                                master.setName(str);
                            }
                            // each master gets its own block of 18 style levels
                            this.baseLevel = (++this.shapeCounter * 18);
                            master.setStyleColumn(
                                    this.baseLevel);
                            // Stored before readTextStyle runs, so the slot stays taken even if
                            // reading the content fails.
                            this.bodyTree.setObject(101, this.nextSlideIndex++, setting);
                            if (this.objectsById == null) {
                                this.objectsById = new HashMap();
                            }
                            this.objectsById.put(element.attributeValue("标识符"), setting);
                            break;
                        case 1:
                            // A type-1 master with no pending type-0 master is dropped. Once a
                            // title master is read, pendingIndex is cleared, so each type-0 master
                            // takes at most one.
                            if (this.pendingIndex == -1) {
                                return;
                            }
                            TitleSlide titleSlide = new TitleSlide();
                            setting = titleSlide;
                            setting.setModel(this.pageModel);
                            setting.setDocument(this.dataStore);
                            setting.setOpenIndex(this.nextSlideIndex);
                            this.bodyTree.setObject(101, this.nextSlideIndex++, setting);
                            if (this.objectsById == null) {
                                this.objectsById = new HashMap();
                            }
                            this.objectsById.put(element.attributeValue("标识符"), setting);
                            MasterSlide masterSlide = (MasterSlide) this.bodyTree
                                    .getObject(101, this.pendingIndex);
                            titleSlide.setMaster(masterSlide);
                            // The title master uses its master's style block, so its shapes share
                            // those levels.
                            this.baseLevel = masterSlide.getPlaceholderIndex();
                            this.pendingIndex = -1;
                            break;
                        case 2:
                            setting = new SelectableShapes();
                            setting.setModel(this.pageModel);
                            setting.setDocument(this.dataStore);
                            // This page is stored at binder slot (100, 1). onParseComplete checks
                            // that slot when the view type is 7.
                            setting.setIndex(0);
                            this.bodyTree.setObject(100, 1, setting);
                            this.baseLevel = 0;
                            break;
                        case 3:
                            BackgroundSettings sequence = new BackgroundSettings();
                            setting = sequence;
                            setting.setModel(this.pageModel);
                            setting.setDocument(this.dataStore);
                            setting.setIndex(1);
                            // A new type-3 page starts with header visibility, closed, enabled and
                            // renderable all off.
                            setting.setHeaderVisible(false);
                            setting.setClosed(false);
                            setting.setEnabled(false);
                            setting.setRenderable(false);
                            // This page is stored at binder slot (103, 0). onParseComplete checks
                            // that slot when the view type is 8. applyChildEffects and
                            // readMasterPage read it back through lastSequence.
                            this.bodyTree.setObject(103, 0, setting);
                            this.lastSequence = sequence;
                            this.baseLevel = 9;
                    }
                    // Runs for all four types with the page chosen above; a type of -1 never
                    // reaches this line.
                    readTextStyle(element, setting);

                    ObjectReader.applyColorIndices(setting, setting.getType(), getReaderHelper()); // choice: the first-commit twin SlideXmlLoader master passage ends with ObjectReader.applyColorIndices(page, type, file context) after reading the master's text styles; the kinds 0/1/3 it takes are getType's (SlideXmlLoader passes obj.getType())
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Registers one p0040 slide. Its identifier is required; it marks custom show bounds, is
     * mapped to the slide position, and a new Slide is stored at row 104 before readMasterPage
     * fills it. The counter advances as readMasterPage is called, even when that call throws, so
     * later slides still get new slots.
     */
    public void readSlideInfo(Element element) {
        try {
            String sheetId;
            if ("p0040".equals(element
                    .attributeValue("locID"))) {
                sheetId = element.attributeValue("标识符");
                if ((sheetId == null) || (sheetId.length() <= 0)) {
                    return;
                }
                if (this.customShowRange != null) {
                    if (sheetId.equals(this.customShowRange[0])) {
                        // Bounds are recorded as slide positions; onParseComplete turns them into
                        // slide numbers.
                        this.startIndex = this.slideCounter;
                    }
                    if (sheetId.equals(this.customShowRange[1])) {
                        this.endIndex = this.slideCounter;
                    }
                }
                if (this.slideIndexById == null) {
                    this.slideIndexById = new HashMap();
                }
                this.slideIndexById.put(sheetId, this.slideCounter);

                Slide slide = new Slide();
                slide.setModel(this.pageModel);
                slide.setDocument(this.dataStore);
                slide.setOpenIndex(this.slideCounter);
                // Stored before its content is read, so the slide occupies its slot even if
                // readMasterPage fails partway.
                this.bodyTree.setObject(104, this.slideCounter, slide);

                try {
                    readMasterPage(slide, element, this.slideCounter++);
                } catch (Exception e) {
                    ShapeUtil.logException(e);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Reads the style section's children in a fixed order: unit, page size, layout list, text
     * style presets, view, zoom and show settings; the playback element is only kept for
     * onParseComplete. Each part is optional. An exception is logged and skips the parts after it.
     */
    protected void readStyles(Element element) {
        Element curElement = element;
        String s1;
        int lv2;
        try {
            curElement = XmlElementUtil.findChildByLocId(element, "p0055");
            if (curElement != null) {
                s1 = curElement.getText();
                if ((StyleParser.hasText(s1))) {
                    setUnit(s1); // choice: p0055 is the 度量单位 (unit) PresentationXmlExporter writes; setUnit is the base's unit setter, as the twin WordXmlImporter reads its unit element
                }
            }
            curElement = XmlElementUtil.findChildByLocId(element, "p0001");
            if (curElement != null) {
                // readPageSize scales its values by the base's zoomFactor.
                readPageSize(curElement);
            }
            curElement = XmlElementUtil.findChildByLocId(element, "p0017");
            if (curElement != null) {
                readStyleIndexList(curElement);
            }
            curElement = XmlElementUtil.findChildByLocId(element, "p0131");
            if (curElement != null) {
                // Presets are keyed by 标识符; a later preset with the same key replaces the earlier
                // one.
                this.textStyleElements = new HashMap();
                List apObject = curElement.elements();
                lv2 = apObject.size();
                for (int cc = 0; cc < lv2; cc++) {
                    Element pp1 = (Element) apObject
                            .get(cc);
                    if (("p0132".equals(pp1.attributeValue("locID")))) {
                        String text = pp1.attributeValue("标识符");
                        this.textStyleElements.put(text, pp1);
                    }
                }
            }
            curElement = XmlElementUtil.findChildByLocId(element, "p0136");
            if (curElement != null) {
                readFontScheme(curElement);
            }
            curElement = XmlElementUtil.findChildByLocId(element, "p0020");
            if (curElement != null) {
                readZoom(curElement);
            }
            curElement = XmlElementUtil.findChildByLocId(element, "p0021");
            if (curElement != null) {
                readSlideShowSettings(curElement);
            }
            this.playbackElement = XmlElementUtil.findChildByLocId(element, "p0140");
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Never asks the parser to stop early.
     */
    @Override
    public boolean stopParser() {
        return false;
    }

    /**
     * Returns the binder document set in finishLayout, or null before that runs.
     */
    @Override
    public DoorsDocument getDocumentContext() {
        return this.context;
    }

    /**
     * Indexes p0018 children that list exactly two attributes by the value of the first; a
     * repeated value keeps the later element. readLayoutInfo looks up slides' layouts here.
     */
    protected void readStyleIndexList(Element listEl) {
        List styleList = listEl.elements();
        int styleCount = styleList.size();
        for (int idx = 0; idx < styleCount; idx++) {
            Element styleEl = (Element) styleList.get(idx);
            String[] attrArray = ColorUtil.splitList(styleEl.attributeValue("attrList"));
            String childLocId = styleEl.attributeValue("locID");
            if (("p0018".equals(childLocId)) && (attrArray.length == 2)) {
                String styleId = styleEl.attributeValue(attrArray[0]);
                if (this.styleElements == null) {
                    this.styleElements = new HashMap();
                }
                this.styleElements.put(styleId, styleEl);
            }
        }
    }

    /**
     * Reads slide width and height from the first two listed attributes of p0003, scales them by
     * zoomFactor and stores them in thousandths. A scaled value outside 72 to 1583 is ignored.
     * Example: 720 at factor 1 is stored as 720000, while 50 is dropped. Orientation is then taken
     * from p0005.
     */
    protected void readPageSize(Element pageSizeEl) {
        Element cs = XmlElementUtil.findChildByLocId(pageSizeEl, "p0002");
        if (cs != null) {
            Element s = XmlElementUtil.findChildByLocId(cs, "p0003");
            if (s != null) {
                String[] attrList = ColorUtil.splitList(s.attributeValue("attrList"));
                if (attrList.length == 3) {
                    String attrVal = s.attributeValue(attrList[0]);
                    float zoomedValue;
                    if (StyleParser.hasText(attrVal)) {
                        zoomedValue = (float) (ColorUtil.parseFloat(attrVal, 0.0F) * this.zoomFactor);
                        if ((zoomedValue >= 72.0F) && (zoomedValue <= 1583.0F)) {
                            this.pageModel.setSlideWidth((int) (zoomedValue * 1000.0F));
                        }
                    }
                    attrVal = s.attributeValue(attrList[1]);
                    if (StyleParser.hasText(attrVal)) {
                        zoomedValue = (float) (ColorUtil.parseFloat(attrVal, 0.0F) * this.zoomFactor);
                        if ((zoomedValue >= 72.0F) && (zoomedValue <= 1583.0F)) {
                            this.pageModel.setSlideHeight((int) (zoomedValue * 1000.0F));
                        }
                    }
                }
            }
            s = XmlElementUtil.findChildByLocId(cs, "p0005");
            if (s != null) {
                String attrVal = s.getText();
                if (StyleParser.hasText(attrVal)) {
                    int orientation = ColorUtil.parseOrientation(attrVal);
                    if (orientation != -1) {
                        try {
                            this.pageModel.setLandscape(orientation == 0); // 0 = "Landscape" (Constants2.pageOrientations), as the twin SlideXmlLoader
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the p0008 colour schemes of a master's list into colorSchemes by identifier, and
     * rebuilds the default list from those whose type matches colorSchemeTypes[0]. colorSchemes
     * must already exist; readSlideNode creates it just before calling. Entries without three
     * names or without an identifier are skipped.
     */
    protected void readColorList(Element colorListEl) {
        List colors = colorListEl.elements();
        if (this.defaultColorSchemes == null) {
            this.defaultColorSchemes = new Vector();
        }
        if (this.defaultColorSchemes.size() > 0) {
            // Cleared so that the default list holds only the schemes of the latest colour list.
            this.defaultColorSchemes.clear();
        }
        int count = colors.size();
        for (int i = 0; i < count; i++) {
            Element colorEl = (Element) colors.get(i);
            String childId = colorEl.attributeValue("locID");
            String[] attrArray = ColorUtil
                    .splitList(colorEl.attributeValue("attrList"));
            if (("p0008".equals(childId)) && (attrArray.length == 3)) {
                String attrValue = colorEl.attributeValue(attrArray[0]);
                if ((attrValue != null) && (attrValue.length() > 0)) {
                    ColorScheme arg2 = new ColorScheme();
                    readColorSchemeColors(colorEl, arg2);
                    // A repeated identifier replaces the earlier scheme in the map, but both
                    // schemes can stay in the default list.
                    this.colorSchemes.put(attrValue, arg2);
                    String currentAttr = colorEl.attributeValue(attrArray[2]);
                    if (UofConstants.colorSchemeTypes[0].equals(currentAttr)) { // choice: the third attribute is the scheme's 类型, standard or custom (UofConstants.colorSchemeTypes, the values PresentationXmlExporter.writeColorScheme writes; standard = the master's default schemes)
                        this.defaultColorSchemes.add(arg2);
                    }
                }
            }
        }
    }

    /**
     * Sets the view mode from the first listed attribute, matched case-insensitively. An unknown
     * name returns without change, and an empty name does nothing.
     */
    protected void readFontScheme(Element rootElement) {
        int percentage = 0;
        String[] attrArray = ColorUtil.splitList(rootElement.attributeValue("attrList"));
        String attrValue = rootElement.attributeValue(attrArray[0]);
        if ((StyleParser.hasText(attrValue))) {
            if (UofConstants.viewTypes[0].equalsIgnoreCase(attrValue)) { // choice: slideSizes read as viewTypes: the six names give the view codes 0,3,5,7,8,9 that SlideXmlLoader:3051 sets from viewTypesExt[0..5] (normal, sort, slide/handout/note master, note page); :1917 drops 7/8 without a handout/notes master
                percentage = 0;
            } else if (UofConstants.viewTypes[1].equalsIgnoreCase(attrValue)) {
                percentage = 3;
            } else if (UofConstants.viewTypes[2].equalsIgnoreCase(attrValue)) {
                percentage = 5;
            } else if (UofConstants.viewTypes[3].equalsIgnoreCase(attrValue)) {
                percentage = 7;
            } else if (UofConstants.viewTypes[4].equalsIgnoreCase(attrValue)) {
                percentage = 8;
            } else if (UofConstants.viewTypes[5].equalsIgnoreCase(attrValue)) {
                percentage = 9;
            } else {
                return;
            }
            this.pageModel.setViewMode(percentage);
        }
    }

    /**
     * A zoom from 10 to 200 inclusive turns off fit to window and sets that percentage: '75' gives
     * 75, while '250' or non-numeric text leaves fit to window on.
     */
    protected void readZoom(Element layoutEl) {
        String textValue = layoutEl.getText();
        if ((textValue != null) && (textValue.length() > 0)) {
            int pageWidth = ColorUtil.parseInt(textValue, -1);
            if ((pageWidth >= 10) && (pageWidth <= 200)) {
                this.pageModel.setSlideFitWindow(false);
                this.pageModel.setZoomPercent(pageWidth);
            }
        }
    }

    /**
     * Reads custom shows and show options. Each p0022 entry needs three listed names and non-empty
     * text holding a list of slide identifiers. An entry with show-all 'false' and exactly two
     * items sets customShowRange; every other entry becomes a NamedIndexList stored at the next
     * slot of data store row 81 and indexed by its identifier. p0023 then picks which show runs.
     */
    protected void readSlideShowSettings(Element slideShowEl) {
        HashMap slideIndexMap = new HashMap();
        String commandMode = null;
        List commandList = slideShowEl.elements();
        int commandCount = commandList.size();
        int currentCommandIndex = 0;
        for (int i = 0; i < commandCount; i++) {
            Element commandElement = (Element) commandList.get(i);
            String xmlAttr = commandElement.attributeValue("locID");
            String[] commandType = ColorUtil.splitList(commandElement
                    .attributeValue("attrList"));
            String xmlText = commandElement.getText();
            if (("p0022".equals(xmlAttr)) && (commandType.length == 3) && (xmlText != null) && (xmlText.length() > 0)) {
                String commandId = commandElement.attributeValue(commandType[0]);
                String commandSource = commandElement.attributeValue(commandType[1]);
                String showAllAttr = commandElement.attributeValue(commandType[2]);
                NamedIndexList commandIndexList;
                if ((commandSource != null) && (commandSource.length() > 0)) {
                    commandIndexList = new NamedIndexList();
                    commandIndexList.setName(commandSource);
                } else {
                    commandIndexList = new NamedIndexList();
                }
                String[] commandTypes = ColorUtil.splitList(xmlText);
                // Example: entries R (show-all false, two items s2 and s5), A and B give the range
                // s2 to s5 and slots 0 and 1 for A and B; a p0023 reference to B then sets show
                // type 2 with index 1.
                if (("false".equalsIgnoreCase(showAllAttr)) && (commandTypes.length == 2)) {
                    this.customShowRange = commandTypes;
                    commandMode = commandId;
                } else {
                    Vector commandEntries = new Vector();
                    for (String currentKey : commandTypes) {
                        int slideIndex = ColorUtil.parseIntValue(currentKey); // choice: the custom show's slide ids, parsed as the first-commit UOF 2 twin SlideXmlLoader.loadSlideSequence parses the same list (parseIntValue, kept when not -1)
                        // Items that do not parse give -1 and are left out, so the list can be
                        // shorter than the text.
                        if (slideIndex != -1) {
                            commandEntries.addElement(Integer.valueOf(slideIndex));
                        }
                    }
                    commandIndexList.setIndices(commandEntries);
                    if ((commandId != null) && (commandId.length() > 0)) {
                        slideIndexMap.put(commandId, Integer.valueOf(currentCommandIndex));
                    }
                    this.dataStore.setObject(81, currentCommandIndex,
                            commandIndexList);
                    currentCommandIndex++;
                }
            }
        }
        Element paperElement = XmlElementUtil.findChildByLocId(slideShowEl, "p0023");
        if (paperElement != null) {
            String[] behaviorAttrs = ColorUtil.splitList(paperElement.attributeValue("attrList"));
            if (behaviorAttrs.length == 2) {
                String commandRef = paperElement.attributeValue(behaviorAttrs[1]);
                if (StyleParser.hasText(commandRef)) {
                    // The range entry is matched first, by its identifier; a reference that
                    // matches neither the range nor a stored list leaves the show type unchanged.
                    if (commandRef.equals(commandMode)) {
                        this.pageModel.setShowType(1);
                    } else {
                        Integer customShowIndex = (Integer) slideIndexMap.get(commandRef);
                        if (customShowIndex != null) {
                            this.pageModel.setShowType(2);
                            this.pageModel.setOthersE(customShowIndex.intValue());
                        }
                    }
                }
            }
        }
        paperElement = XmlElementUtil.findChildByLocId(slideShowEl, "p0025");
        if (paperElement != null) {
            String styleRef = paperElement.getText();
            if ((styleRef != null) && (styleRef.length() > 0)) {
                int state = ColorUtil.parseTriState(styleRef);
                if (state != -1) {
                    this.pageModel.setAutoFitWidth(state == 1); // choice: DocumentWriter.writeFlags writes 16095-16098 as the slide-show loop, narration, animation and manual-advance bits
                }
            }
        }
        paperElement = XmlElementUtil.findChildByLocId(slideShowEl, "p0027");
        if (paperElement != null) {
            String narrationText = paperElement.getText();
            if ((narrationText != null) && (narrationText.length() > 0)) {
                int state = ColorUtil.parseTriState(narrationText);
                if (state != -1) {
                    // p0027 and p0030 are stored inverted: a 1 clears the flag and a 0 sets it.
                    this.pageModel.setAutoFitHeight(state != 1);
                }
            }
        }
        paperElement = XmlElementUtil.findChildByLocId(slideShowEl, "p0030");
        if (paperElement != null) {
            String animationText = paperElement.getText();
            if ((animationText != null) && (animationText.length() > 0)) {
                int state = ColorUtil.parseTriState(animationText);
                if (state != -1) {
                    this.pageModel.setLockedFlag(state != 1);
                }
            }
        }
        paperElement = XmlElementUtil.findChildByLocId(slideShowEl, "p0031");
        if (paperElement != null) {
            String advanceText = paperElement.getText();
            int state = ColorUtil.parseTriState(advanceText);
            // Only 1 changes the advance mode; 0 or any other result leaves it as it was.
            if (state == 1) {
                this.pageModel.setAdvanceMode(1);
            }
        }
        paperElement = XmlElementUtil.findChildByLocId(slideShowEl, "p0139");
        if (paperElement != null) {
            String penColor = paperElement.getText();
            if ((penColor != null) && (penColor.length() > 0)) {
                this.pageModel.setPenColor(ColorUtil.parseColor(penColor));
            }
        } else {
            // Without a p0139 element the pen colour is set to a new value constructed from 0 and
            // setOthersD receives -1; a p0139 element with empty text changes neither.
            this.pageModel.setPenColor(new com.android.a.a.g(0));
            this.pageModel.setOthersD(-1);
        }
    }
}
