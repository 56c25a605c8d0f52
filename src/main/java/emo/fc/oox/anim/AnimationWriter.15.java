package emo.fc.oox.anim;

import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.ColorUtil;
import emo.commonkit.media.sound.SoundPlayer;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;
import emo.resource.object.slide.CustomAnimationConstantsObj;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class AnimationWriter {

    private int idCounter;

    private int groupCounter;

    private int accumulatedDelay;

    /**声音名称表。*/
    String[] soundNames;

    private Vector<String> buildIds = new Vector<String>();

    private Hashtable<String, TextAnimation> groupShapes = new Hashtable<String, TextAnimation>();

    private PresentationWriter context;

    private DoorsRecord document;

    private DoorsRecord auxSheet;

    /**演示命名空间。*/
    private Namespace presentationNs;

    private Namespace drawingNs;

    /**
     * 为文本形状扩充的逐字动画设置。
     * @param parent   父节点。
     * @param type     动画效果类型。
     * @param item     当前形状的动画信息。
     * @param shapeId  文本形状的打包ID。
     * @param option   动画子类型。
     */
    private void writeAnimation(Element parent, int type, TextAnimation item, String shapeId, int option){
        try {
            Element anim;
            // Type 43 with option 4 is the one case written as animRot rather than anim. It
            // rotates by 21600000, which is 360 degrees in sixtieths of a degree, and it carries
            // no calcmode or valueType.
            if (type == 43 && option == 4) {
                anim = parent.addElement(new QName("animRot", presentationNs));
                anim.addAttribute("by", "21600000");
            } else {
                anim = parent.addElement(new QName("anim", presentationNs));
                String type1 = null;
                if (type == 11) {
                    anim.addAttribute("calcmode", "discrete");
                    type1 = "str";
                } else if (type == 32) {
                    anim.addAttribute("calcmode", "discrete");
                    type1 = "clr";
                } else {
                    String attr1Value = "(0.5)"; // $NON-NLS-1$
                    String attr2Value = "(0.5)"; //$NON-NLS-1$
                    // Type 15 writes an empty "to" value, and it returns before addAttributeName,
                    // which leaves attrName with no text.
                    if (type == 15) {
                        attr1Value = ""; // $NON-NLS-1$
                        anim.addAttribute("to", attr1Value);
                    } else if (type == 36) {
                        if (option == 1) {
                            anim.addAttribute("from", "(ppt_x)");
                            anim.addAttribute("to", attr2Value);
                        } else if (option == 2) {
                            anim.addAttribute("from", attr1Value);
                            anim.addAttribute("to", attr2Value);
                        } else if (option == 3) {
                            attr1Value = "(ppt_y)";
                            attr2Value = "(ppt_y+0.4)";
                            anim.addAttribute("from", attr1Value);
                            anim.addAttribute("to", attr2Value);
                        } else if (option == 4) {
                            attr1Value = "(ppt_y)";
                            anim.addAttribute("from", attr1Value);
                            attr2Value = "(ppt_y)";
                            anim.addAttribute("to", attr2Value);
                        }
                    } else if (type == 39) {
                        if (option == 1) {
                            anim.addAttribute("from", "(ppt_x)"); // $NON-NLS-1$
                            anim.addAttribute("to", "(ppt_x+1)"); // $NON-NLS-1$
                        } else if (option == 2) {
                            anim.addAttribute("from", "0"); //$NON-NLS-1$
                            anim.addAttribute("to", "-1.0"); //$NON-NLS-1$
                        }
                    } else if (type == 43) {
                        if (option == 1) {
                            anim.addAttribute("from", "(ppt_w)"); // $NON-NLS-1$
                            anim.addAttribute("to", "(-ppt_w*2)"); // $NON-NLS-1$
                        } else if(option == 2){
                            attr1Value = "(ppt_w*0.50)"; // $NON-NLS-1$
                            anim.addAttribute("by", attr1Value);
                        } else if(option == 3){
                            anim.addAttribute("from", "(ppt_y)");
                            anim.addAttribute("to", "(1+ppt_h/2)");
                        }
                    }
                    anim.addAttribute("calcmode", "lin");
                    type1 = "num";
                }
                anim.addAttribute("valueType", type1);
            }

            Element beVio = anim.addElement(new QName("cBhvr", presentationNs));
            // Only effect types 2 and 4 get additive="base"; type 32 with option 1 and type 43
            // with option 1 each get one other behavior attribute, and every other pair writes a
            // bare cBhvr.
            if(type == 2 || type == 4){
                beVio.addAttribute("additive", "base");
            }else if(type == 32 && option == 1){
                beVio.addAttribute("override", "childStyle");
            }else if(type == 43 && option == 1){
                beVio.addAttribute("rctx", "PPT");
            }
            Element cTn = beVio.addElement(new QName("cTn", presentationNs));
            // idCounter is shared by every node this writer emits, so each cTn takes the next id
            // in the order nodes are written. Reordering these writer calls renumbers every later
            // id.
            cTn.addAttribute("id", Integer.toString(idCounter++));
            writeTiming(cTn, type, item, option);
            writeStartCondition(cTn, type, item, option);
            writeShapeTarget(beVio, item, shapeId);
            Element attrNameLst = beVio.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));

            // The order of the early returns matters. Type 15 stops before an attribute name is
            // added, and types 36, 39 and 43 stop after the name but before any tavLst is created,
            // so their keyframes come only from the from/to/by attributes above.
            if (type == 15) {
                return;
            }
            addAttributeName(attrName, type, item, option);

            if (type == 36 || type == 39 || type == 43) {
                return;
            }

            // From here on, the listed type and option pairs write their whole keyframe list
            // through writeAnimFormulas and return. For every other pair the list is exactly two
            // tav keyframes, one at tm 0 and one at the end, with setTransitionOption possibly
            // adding nodes in between.
            Element tavLst = anim.addElement(new QName("tavLst", presentationNs));
            if (type == 20 && option == 1) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 34 && (option == 1 || option == 3)) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 35 && (option == 3 || option == 4 || option == 5 || option == 6)) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 44 && (option == 3 || option == 4)) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 49 && (option == 2)) {
                // For type 49 with option 2, the shape's current flag picks the formula set. A
                // flag other than 0 or 1 leaves the tavLst empty.
                int flag = item.getCurrentFlag();
                if (flag == 0) {
                    writeAnimFormulas(tavLst, type, 0);
                } else if (flag == 1) {
                    writeAnimFormulas(tavLst, type, 1);
                }
                return;
            }
            Element tav = tavLst.addElement(new QName("tav", presentationNs));
            tav.addAttribute("tm", "0");
            writeParamValue(tav, type, item, option);
            setTransitionOption(tavLst, type, option);
            tav = tavLst.addElement(new QName("tav", presentationNs));
            // Discrete string and color animations (types 11 and 32) put their second keyframe at
            // 50000, which is half the duration, so the value switches midway. Linear ones end at
            // 100000, the full duration.
            tav.addAttribute("tm", (type == 11 || type == 32) ? "50000" : "100000");
            writeAnimValue(tav, type, item, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为文本形状扩充命令设置。
     * @param timeNode 来自父级的时间点节点。
     * @param item     当前形状的动画信息。
     * @param shapeId  文本形状的打包ID。
     */
    private void writeCommand(Element timeNode, TextAnimation item, String shapeId){
        try {
            Element command = timeNode.addElement(new QName("cmd", presentationNs));
            command.addAttribute("type", "call");
            command.addAttribute("cmd", "playFrom(0.0)");
            Element cBhvr = command.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            // A duration of 1 with fill="hold" keeps the state the command leaves behind after it
            // fires.
            cTn.addAttribute("dur", "1");
            cTn.addAttribute("fill", "hold");
            writeShapeTarget(cBhvr, item, shapeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为文本形状扩充尺寸动画设置。
     * @param root     父节点。
     * @param type     动画效果类型。
     * @param item     当前形状的动画信息。
     * @param shapeId  文本形状的打包ID。
     * @param option   动画子类型。
     */
    private void writeAnimScale(Element root, int type, TextAnimation item, String shapeId, int option){
        try {
            Element animScale = root.addElement(new QName("animScale", presentationNs));
            Element cBhvr = animScale.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            String valueDelay = null;
            if (type == 35) {
                // For type 35, getOffsetValue gives the duration when its flag is true and the
                // delay when it is false. Even options decelerate over half the time.
                cTn.addAttribute("dur", getOffsetValue(item, option, true));
                if (option == 2 || option == 4 || option == 6 || option == 8) {
                    cTn.addAttribute("decel", "50000");
                }
                valueDelay = getOffsetValue(item, option, false);
                addDelayCondition(cTn, valueDelay);
            } else if (type == 36) {
                if (option == 1) {
                    cTn.addAttribute("dur", getScaleValue(item, true));
                    cTn.addAttribute("accel", "100000");
                    valueDelay = getScaleValue(item, false);
                    addDelayCondition(cTn, valueDelay);
                } else if (option == 2) {
                    cTn.addAttribute("dur", getScaleValue(item, false));
                    cTn.addAttribute("decel", "100000");
                }
            } else if (type == 48) {
                cTn.addAttribute("dur", getDuration(item));
                cTn.addAttribute("accel", "50000");
                valueDelay = "0";
                addDelayCondition(cTn, valueDelay);
            }
            writeShapeTarget(cBhvr, item, shapeId);

            String y;
            Element tempNode1, tempNode2;
            // For type 35, odd options squash to a y scale (option 1 gives 60000, which is 60%)
            // and even options restore 100%. Any other option returns before a y value is written,
            // which leaves "to" with only x.
            if (type == 35) {
                tempNode2 = animScale.addElement(new QName("to", presentationNs));
                tempNode2.addAttribute("x", "100000");
                if (option == 1) {
                    y="60000";
                } else if (option == 3) {
                    y="80000";
                } else if (option == 5) {
                    y="90000";
                } else if (option == 7) {
                    y="95000";
                } else if (option==2 || option==4 || option==6 || option==8) {
                    y="100000";
                } else {
                    return;
                }
                tempNode2.addAttribute("y", y);
            } else if (type == 36) {
                tempNode1 = animScale.addElement(new QName("from", presentationNs));
                tempNode2 = animScale.addElement(new QName("to", presentationNs));

                if(option == 1){
                    // Scale values are in thousandths of a percent. Option 1 grows from 200%x450%
                    // to 10%, and option 2 grows from 100% back out to 200%x450%, so the two
                    // options mirror each other.
                    tempNode1.addAttribute("x", "200000");
                    tempNode1.addAttribute("y", "450000");
                    tempNode2.addAttribute("x", "10000");
                    tempNode2.addAttribute("y", "10000");
                }else if(option == 2){
                    tempNode1.addAttribute("x", "100000");
                    tempNode1.addAttribute("y", "100000");
                    tempNode2.addAttribute("x", "200000");
                    tempNode2.addAttribute("y", "450000");
                }
            } else if (type == 48) {
                tempNode1 = animScale.addElement(new QName("from", presentationNs));
                tempNode1.addAttribute("x", "100000");
                tempNode1.addAttribute("y", "100000");
                tempNode2 = animScale.addElement(new QName("to", presentationNs));
                // Type 48 scales from 100% to 250%, where 250000 means 250%.
                tempNode2.addAttribute("x", "250000");
                tempNode2.addAttribute("y", "250000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写出动画时使用到的声音或视频。
     * @param root     根节点。
     * @param item     文本形状的动画信息。
     * @param shapeId  文本形状的ID前缀。
     */
    private void writeMediaNode(Element root, TextAnimation item, String shapeId) {
        try{
            Element el = null;
            EditableObject object = context.mediaWriter.getObject(shapeId);
            // Only object types 5 (audio) and 6 (video) produce a media node; any other type
            // returns without writing anything. A null object from getObject throws and is
            // swallowed by the catch.
            if (object.getType() == 5) {
                el = root.addElement(new QName("audio", presentationNs));
            }
            else if (object.getType() == 6) {
                el = root.addElement(new QName("video", presentationNs));
            }
            if (el == null) {
                return;
            }
            Element cMediaNode = el.addElement(new QName("cMediaNode", presentationNs));
            cMediaNode.addAttribute("vol", "80000");

            int range = item.getBoundsIndex();
            // The slide count is written only when bounds index 2 is chosen and the font index is
            // positive.
            if (range == 2) {
                int temp = item.getFontIndex();
                if (temp > 0) {
                    cMediaNode.addAttribute("numSld", Integer.toString(temp));
                }
            }

            Element cTn = cMediaNode.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            //重复
            int repeat = item.getSpeedIndex();
            String count = null;
            // The speed index maps to a repeat count in thousandths: 1 gives 2000, which is 2
            // repeats, and 5 gives 10 repeats. Indexes 6 and 7 loop indefinitely, and any other
            // index writes no repeatCount.
            switch(repeat){
                case 1: count = "2000"; break;
                case 2: count = "3000"; break;
                case 3: count = "4000"; break;
                case 4: count = "5000"; break;
                case 5: count = "10000"; break;
                case 6:
                case 7: count = "indefinite"; break;
            }
            if (count != null) {
                cTn.addAttribute("repeatCount", count);
            }
            cTn.addAttribute("fill", item.isReverseOrder() ? "remove" : "hold");
            cTn.addAttribute("display", "0");
            Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
            Element cond = stCondLst.addElement(new QName("cond", presentationNs));
            cond.addAttribute("delay", "indefinite");
            Element endCondLst = cTn.addElement(new QName("endCondLst", presentationNs));
            Element subCond = endCondLst.addElement(new QName("cond", presentationNs));
            subCond.addAttribute("evt", "onStopAudio");
            subCond.addAttribute("delay", "0");
            Element tgtEl = subCond.addElement(new QName("tgtEl", presentationNs));
            tgtEl.addElement(new QName("sldTgt", presentationNs));

            // An extra onNext end condition stops the media at the next slide. It is added when
            // bounds index is 0 or repeat index is 6, but not for 7, even though 7 also repeats
            // indefinitely.
            if(item.getBoundsIndex() == 0
                    || repeat == 6){
                subCond = endCondLst.addElement(new QName("cond", presentationNs));
                subCond.addAttribute("evt", "onNext");
                subCond.addAttribute("delay", "0");
                tgtEl = subCond.addElement(new QName("tgtEl", presentationNs));
                tgtEl.addElement(new QName("sldTgt", presentationNs));
            }

            writeShapeTarget(cMediaNode, item, shapeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 针对动画选项，编写其子节点。
     * @param parent  主根节点。
     * @param item    当前形状的动画信息。
     * @param shapeId 文本形状的ID前缀。
     */
    private void writeSubTnList(Element parent, TextAnimation item, String shapeId){
        try {
            //声音编码
            int mediaIndex = item.getDelayValue();
            // When the delay value is -1, the sound comes from the delay position instead, shifted
            // past the built-in SoundPlayer sources so the two ranges do not overlap. For example,
            // with 10 sources, position 3 becomes mediaIndex 13.
            if(mediaIndex == -1){
                int position = item.getDelay();
                if(position != -1){
                    mediaIndex = position + SoundPlayer.sources.length;
                }
            }

            int pos = item.getRepeatValue();

            // Repeat value 2 with no sound (mediaIndex 0 or below) means there is nothing to add
            // after the effect, so no subTnLst is created.
            if(pos != 2 || mediaIndex > 0){
                Element subTnLst = parent.addElement(new QName("subTnLst", presentationNs));
                if (pos == 0 || pos == 1) {
                    Element animColor = subTnLst.addElement(new QName("animClr", presentationNs));
                    animColor.addAttribute("clrSpc", "rgb");
                    animColor.addAttribute("dir", "cw");

                    Element cBhvr = animColor.addElement(new QName("cBhvr", presentationNs));
                    cBhvr.addAttribute("override", "childStyle");
                    Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("dur", "1");
                    cTn.addAttribute("fill", "hold");
                    cTn.addAttribute("display", "0");
                    cTn.addAttribute("masterRel", "nextClick");
                    cTn.addAttribute("afterEffect", "1");

                    writeShapeTarget(cBhvr, item, shapeId);
                    Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
                    Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
                    attrName.addText("ppt_c");

                    Element to = animColor.addElement(new QName("to", presentationNs));
                    int colorIndex = item.getHighlightIndex();
                    // Color indexes 0 through 7 are written as scheme colors. Anything else,
                    // including -1, falls back to an explicit RGB value read from
                    // getTimelineLength.
                    if (colorIndex > -1 && colorIndex < 8) {
                        Element srgbClr = to.addElement(new QName("schemeClr", drawingNs));
                        srgbClr.addAttribute("val", context.getSchemeColorName(colorIndex));
                    } else {
                        Element srgbClr = to.addElement(new QName("srgbClr", drawingNs));
                        srgbClr.addAttribute("val", ColorUtil.toHex(item.getTimelineLength()));
                    }
                } else if (pos == 3 || pos == 4) {
                    Element setNode = subTnLst.addElement(new QName("set", presentationNs));
                    Element cBhvr = setNode.addElement(new QName("cBhvr", presentationNs));
                    cBhvr.addAttribute("override", "childStyle");
                    Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("dur", "1");
                    cTn.addAttribute("fill", "hold");
                    cTn.addAttribute("display", "0");
                    // Option 3 hides the shape in the same click once the node numbered
                    // groupCounter ends. Option 4 hides it on the next click instead, so it has no
                    // start condition.
                    if (pos == 3) {
                        cTn.addAttribute("masterRel", "sameClick");
                    } else if (pos == 4) {
                        cTn.addAttribute("masterRel", "nextClick");
                    }
                    cTn.addAttribute("afterEffect", "1");
                    if (pos == 3) {
                        Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
                        Element cond = stCondLst.addElement(new QName("cond", presentationNs));
                        cond.addAttribute("evt", "end");
                        cond.addAttribute("delay", "0");
                        Element tn = cond.addElement(new QName("tn", presentationNs));
                        tn.addAttribute("val", Integer.toString(groupCounter));
                    }

                    writeShapeTarget(cBhvr, item, shapeId);
                    Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
                    Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
                    attrName.addText("style.visibility");
                    setNode.addElement(new QName("to", presentationNs)).
                            addElement(new QName("strVal", presentationNs))
                            .addAttribute("val", "hidden");
                }

                // mediaIndex 1 means stop whatever sound is playing, and it starts when group node
                // groupCounter begins. Values above 1 play a sound.
                if (mediaIndex == 1) {// 停止声音
                    Element cmd = subTnLst.addElement(new QName("cmd", presentationNs));
                    cmd.addAttribute("type", "evt");
                    cmd.addAttribute("cmd", "onstopaudio");
                    Element cBhvr = cmd.addElement(new QName("cBhvr", presentationNs));
                    Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("display", "0");
                    cTn.addAttribute("masterRel", "sameClick");
                    Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
                    Element cond = stCondLst.addElement(new QName("cond", presentationNs));
                    cond.addAttribute("evt", "begin");
                    cond.addAttribute("delay", "0");
                    Element tn = cond.addElement(new QName("tn", presentationNs));
                    tn.addAttribute("val", Integer.toString(groupCounter));
                    Element tgtEl = cBhvr.addElement(new QName("tgtEl", presentationNs));
                    tgtEl.addElement(new QName("sldTgt", presentationNs));
                }else if(mediaIndex > 1){ //声音文件
                    Element audio = subTnLst.addElement(new QName("audio", presentationNs));
                    Element cMediaNode = audio.addElement(new QName("cMediaNode", presentationNs));
                    Element cTn = cMediaNode.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("display", "0");
                    cTn.addAttribute("masterRel", "sameClick");
                    Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
                    Element cond = stCondLst.addElement(new QName("cond", presentationNs));
                    cond.addAttribute("evt", "begin");
                    cond.addAttribute("delay", "0");
                    Element tn = cond.addElement(new QName("tn", presentationNs));
                    tn.addAttribute("val", Integer.toString(groupCounter));

                    Element endCondLst = cTn.addElement(new QName("endCondLst", presentationNs));
                    Element subCond = endCondLst.addElement(new QName("cond", presentationNs));
                    subCond.addAttribute("evt", "onStopAudio");
                    subCond.addAttribute("delay", "0");
                    Element tgtEl = subCond.addElement(new QName("tgtEl", presentationNs));
                    tgtEl.addElement(new QName("sldTgt", presentationNs));

                    //media节点
                    tgtEl = cMediaNode.addElement(new QName("tgtEl", presentationNs));
                    Element sndTgt = tgtEl.addElement(new QName("sndTgt", presentationNs));

                    String name = null;
                    // The index goes negative for built-in sounds, so only shifted, custom indexes
                    // are looked up in soundNames, and the range check skips names outside the
                    // table.
                    int index = mediaIndex - SoundPlayer.sources.length;
                    String[] builtIn = this.soundNames;
                    if(builtIn != null && index >= 0 && index < builtIn.length){
                        name = builtIn[index];
                    }

                    name = context.mediaWriter.writeSound(audio, sndTgt, mediaIndex, name);
                    // Indexes below SOUNDS.length-1 use the built-in name. A custom sound without
                    // a name detaches the whole subTnLst, which also drops any color or hide node
                    // added above.
                    if(mediaIndex < CustomAnimationConstantsObj.SOUNDS.length-1){//内置声音
                        sndTgt.addAttribute("name", CustomAnimationConstantsObj.SOUNDS[mediaIndex]);
                    }else{
                        if(StyleParser.hasText(name)){
                            sndTgt.addAttribute("name", name);
                        }else{
                            subTnLst.detach();
                        }
                    }
                }

                //要是最后没有一个子节点的话 要删除掉。
                if(subTnLst.elements().size() == 0){
                    subTnLst.detach();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重置动画资源
     */
    public void reset() {
        // reset nulls buildIds and groupShapes, so writeSlideTiming throws a NullPointerException
        // after this; the catch swallows it and nothing is written.
        document = null;
        auxSheet = null;
        presentationNs = null;
        drawingNs = null;
        if (buildIds != null) {
            buildIds.clear();
            buildIds = null;
        }
        if (groupShapes != null) {
            groupShapes.clear();
            groupShapes = null;
        }
        soundNames = null;
    }

    /**
     * 写入幻灯片的动画 timing 节点。
     * @param node     文档根节点。
     * @param editor   幻灯片页。
     */
    public void writeSlideTiming(Element node, GroupEditor editor) {
        try{
            // Counters and tables are per slide and must be cleared before each slide is written.
            idCounter = 0;
            groupCounter = 0;
            buildIds.clear();
            groupShapes.clear();
            ShapeGroup group = editor.getOrCreateGroup();
            Vector<TextAnimation> items = group.getAllShapes();
            int size = items.size();

            int[][] table = editor.getIdTable();
            // Timing is skipped only when there are no shapes and no interaction table; a table
            // with all rows at -1 still builds a timing node, which the check at the end then
            // removes.
            if (size <= 0 && table == null) {//没有动画
                return;
            }
            Element timing = node.addElement(new QName("timing", presentationNs));
            Element el = timing.addElement(new QName("tnLst", presentationNs));
            el = el.addElement(new QName("par", presentationNs));
            el = el.addElement(new QName("cTn", presentationNs));
            // The root time node always takes id 1, so counting restarts at 2 for the nodes
            // written below.
            el.addAttribute("id", "1");
            el.addAttribute("dur", "indefinite");
            el.addAttribute("restart", "never");
            el.addAttribute("nodeType", "tmRoot");
            el = el.addElement(new QName("childTnLst", presentationNs));
            idCounter = 2;

            int effectIndex = 0;
            if (size > 0) {
                effectIndex = writeMainSequence(el, group, items, size);
            }

            boolean interactive = false;
            if (table != null) {
                for (int index = 0; index < table.length; index++) {
                    // A row whose first entry is -1 has no interactive sequence.
                    if (table[index][0] != -1) {
                        int temp = writeInteractiveSequence(el, table, index);
                        effectIndex += temp;
                        interactive = true;
                    }
                }
            }
            writeBuildList(timing);
            // 当此幻灯片设置了动画，却没有写出动画时，就把当前timing删除
            if ((size > 0 || interactive) && effectIndex!=0) {
                return;
            } else{
                timing.detach();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
