/*
 * Reads a WordprocessingML numbering part and registers list definitions and their levels in the
 * host record store. parseNumbering first walks the whole tree, collecting abstractNum and num
 * elements and recording picture-bullet relationship ids. Each abstractNum with an id then gets a
 * sequential index; its definition is stored under key 52 and each level under key 53 plus its
 * ilvl. Each num maps its numId either to that index or, when it has level overrides, to a fresh
 * index holding a modified clone. The recursive helpers share mutable cursor fields, and release
 * runs at the end, so one instance serves one parseNumbering call.
 */
package emo.fc.oox.notes;

import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.util.ValueUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

public class NumberingParser {

    /**
     * Maps an abstractNumId attribute value to the sequential store index assigned in
     * parseNumbering. Only abstractNum elements that carry that attribute are entered.
     */
    private Hashtable<String, Integer> abstractIdIndex;

    /**
     * Filled by the first tree walk and consumed afterwards. If either this or abstractNumElements
     * stays null, no definition is registered at all.
     */
    private Vector<Element> numElements;
    private Vector<Element> abstractNumElements;

    /**
     * The definition the helpers are writing into: either a new one for the current abstractNum or
     * a clone made for a num with overrides.
     */
    private RangeStyle numberingDef;
    /**
     * Next free store index. It also ends up as the number of registered definitions, which sizes
     * usedListIds.
     */
    private int abstractNumCount = 0;

    private String fileName;

    private WmlPropertyReader numberingStore;
    /**
     * The level the helpers are filling. It is replaced for each lvl element before parseLevel
     * runs, so branches of parseLevel always write into the newest level.
     */
    private TextStyle currentLevel;
    private WPDocument document;

    /**
     * Holds the lvlOverride children of the num being processed. The vector is reused for every
     * num through resetOverrides.
     */
    private Vector<Element> lvlOverrideElements;

    /**
     * Store index of the abstract definition referenced by the current num, or -1 when none was
     * resolved.
     */
    private int currentNumId;
    private RelationResolver relations;
    /**
     * ilvl of the level being parsed. The pStyle branch and the store key read it, so it must be
     * assigned before parseLevel or parseLevelOverride runs.
     */
    private int currentIlvl;
    /**
     * Value of a startOverride element for the current override, or -1 when there is none.
     */
    private int startOverride;

    /**
     * Maps a picture bullet id to its relationship id. It is filled while the tree is walked,
     * before any level looks it up.
     */
    private Hashtable<String, String> picBulletIds;
    /**
     * Prepended to relationship targets to form the path that is checked on disk for picture
     * bullets.
     */
    private String mediaPrefix;
    private OoxmlDocument context;
    private DoorsRecord styleSheet;

    /**
     * Relationships for the numbering part are loaded immediately, so picture bullet targets can
     * be resolved while levels are parsed.
     */
    public NumberingParser(SettingsContext settings, String fileName) {
        this.fileName = fileName;
        this.context = settings.ooxDocument;
        this.numberingStore = settings.propertyReader;
        this.styleSheet = settings.host;
        this.document = settings.document;
        this.mediaPrefix = "word" + File.separator;

        this.relations = this.context.loadPartRelationships(fileName);
    }

    /**
     * Must run before parseNumIdOverride for each num: that method adds to this vector without a
     * null check. A currentNumId of -1 then marks the num as unresolved until an abstractNumId
     * matches.
     */
    private void resetOverrides() {
        Vector<Element> overrides = this.lvlOverrideElements;
        if (overrides == null) {
            this.lvlOverrideElements = new Vector<>(9);
        } else {
            overrides.clear();
        }

        this.currentNumId = -1;

    }

    /**
     * Each level starts with nine zero data bytes and no characters. For ilvl 2, the marker is set
     * to 2 and the level is locked. ilvl 0 leaves the marker unset. A later lvlRestart element can
     * overwrite both.
     */
    private TextStyle createLevel(int level) {
        TextStyle style = new TextStyle(0);
        style.setDataBytes(new byte[9]);
        style.setChars(new char[0]);
        if (level > 0) {
            style.setMarker((byte) level);
            style.setLocked(true);
        }

        return style;
    }

    /**
     * Only "%1" through "%9" are replaced. For "%1.%2", the placeholders become the characters
     * with values 0 and 1 around the dot. levelRefs receives 1 and then 3, because each recorded
     * byte is pos + 1 at the moment of the match. At most nine references are recorded, but later
     * matches are still replaced in the text.
     */
    private void parseLevelText(String text) {
        GrowableCharBuffer buffer = new GrowableCharBuffer(text);
        byte[] levelRefs = this.currentLevel.getDataBytes();
        // The level's existing data bytes are reused when present; otherwise a fresh nine-byte
        // array is used.
        if (levelRefs == null) {
            levelRefs = new byte[9];
        }

        int length = text.length();
        int pos = 0;

        int refCount;
        int next;
        for (refCount = 0; pos < length; ++pos) {
            // A '%' in the last position has no digit after it, so it is kept as plain text.
            if ('%' != buffer.charAt(pos) || pos == length - 1) {
                continue;
            }

            next = pos + 1;
            int digit = buffer.charAt(next);
            // Values 49 to 57 are the characters '1' to '9'. So "%0" and a '%' followed by a
            // non-digit are left unchanged.
            if (digit <= 48 || digit > 57) {
                // the character after '%' is examined again on the next pass
                continue;
            }

            // "%n" becomes a single placeholder character holding the level index n - 1
            buffer.delete(pos, next);
            // The text has shrunk by one character, so the loop bound shrinks with it.
            --length;
            digit -= 49;
            buffer.setCharAt(pos, (char) digit);
            if (refCount > -1 && refCount < 9) {
                levelRefs[refCount] = (byte) next;
                ++refCount;
            }
        }

        char[] chars = buffer.toCharArray();
        this.currentLevel.setChars(chars);
        this.currentLevel.setDataBytes(levelRefs);
    }

    /**
     * Recursively walks the numbering tree. abstractNum and num elements are collected for later
     * stages and are not descended into. numPicBullet elements are resolved on the spot. Any other
     * element is searched for those three.
     */
    private void parseNumberingList(Element parent) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    Vector<Element> target;
                    if ("abstractNum".equalsIgnoreCase(name)) {
                        if (this.abstractNumElements == null)
                            this.abstractNumElements = new Vector<>();

                        target = this.abstractNumElements;

                        target.add(child);
                    } else if ("num".equalsIgnoreCase(name)) {
                        if (this.numElements == null)
                            this.numElements = new Vector<>();

                        target = this.numElements;

                        target.add(child);
                    } else if ("numPicBullet".equalsIgnoreCase(name)) {
                        // A picture bullet without an id could never be looked up by
                        // lvlPicBulletId, so it is skipped.
                        String bulletId = child.attributeValue("numPicBulletId");
                        if (bulletId != null) {
                            this.parsePicBulletList(child, bulletId);
                        }
                    } else {
                        this.parseNumberingList(child);
                    }
                }
            }

        }
    }

    /**
     * Descends until it reaches pict elements and hands each one to parsePictBullet with the same
     * bullet id.
     */
    private void parsePicBulletList(Element parent, String bulletId) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    if ("pict".equalsIgnoreCase(name)) {
                        this.parsePictBullet(child, bulletId);
                    } else {
                        this.parsePicBulletList(child, bulletId);
                    }
                }
            }

        }
    }

    // Maps an OOXML numFmt value to the internal numbering type by the hash of its lower-case form
    private byte mapNumFmt(String format) {
        // A null or empty format maps to 0, the same result as an unrecognized format.
        if (!StyleParser.hasText(format)) {
            return 0;
        }
        // Lowercasing before hashing makes the match case-insensitive.
        int hash = format.toLowerCase().hashCode();
        // The range bands only group the comparisons. The result depends on the exact hash alone,
        // and a hash not listed in its band falls through to 0.
        if (hash < -1600000000) {
            if (hash == -1646440805) {
                return 1;
            }
            if (hash == -2012064672) {
                return 37;
            }
            if (hash == -1710689737) {
                return 28;
            }
            if (hash == -2100048911) {
                return 53;
            }
            if (hash == -2087776684) {
                return 17;
            }
            if (hash == -2040497888) {
                return 48;
            }
            if (hash == -2040193998) {
                return 46;
            }
            if (hash == -2020062808) {
                return 16;
            }
            if (hash == -1872586609) {
                return 10;
            }
            if (hash == -1602215282) {
                return 50;
            }
        } else if (hash < -700000000) {
            if (hash == -1377934078) {
                return 23;
            }
            if (hash == -1452313820) {
                return 27;
            }
            if (hash == -1439488498) {
                return 29;
            }
            if (hash == -1378221703) {
                return 22;
            }
            if (hash == -1369720252) {
                return 38;
            }
            if (hash == -1253209782) {
                return 24;
            }
            if (hash == -1211578562) {
                return 39;
            }
            if (hash == -1206994319) {
                return 5;
            }
            if (hash == -931383113) {
                return 34;
            }
            if (hash == -711493852) {
                return 11;
            }
        } else if (hash < 100000000) {
            if (hash == -258913689) {
                return 4;
            }
            if (hash == 3387192) {
                return 127;
            }
            if (hash == -630451304) {
                return 21;
            }
            if (hash == -381424492) {
                return 41;
            }
            if (hash == -154021835) {
                return 43;
            }
            if (hash == -24898382) {
                return 56;
            }
            if (hash == 103195) {
                return 8;
            }
            if (hash == 70720649) {
                return 36;
            }
            if (hash == 92825271) {
                return 12;
            }
        } else if (hash < 760000000) {
            if (hash == 319159112) {
                return 3;
            }
            if (hash == 447571046) {
                return 14;
            }
            if (hash == 100475871) {
                return 13;
            }
            if (hash == 432114765) {
                return 6;
            }
            if (hash == 704253378) {
                return 32;
            }
            if (hash == 713433797) {
                return 31;
            }
            if (hash == 752035653) {
                return 25;
            }
            if (hash == 753420663) {
                return 42;
            }
            if (hash == 126023982) {
                return 54;
            }
        } else if (hash < 1100000000) {
            if (hash == 770799429) {
                return 52;
            }
            if (hash == 796648594) {
                return 45;
            }
            if (hash == 796648595) {
                return 47;
            }
            if (hash == 866567326) {
                return 30;
            }
            if (hash == 878871488) {
                return 20;
            }
            if (hash == 945843512) {
                return 51;
            }
            if (hash == 969940814) {
                return 58;
            }
            if (hash == 978275567) {
                return 59;
            }
            if (hash == 1060742686) {
                return 44;
            }
        } else if (hash < 2100000000) {
            // This hash explicitly returns 0, the same value an unknown format gets.
            if (hash == 1542263633) {
                return 0;
            }
            if (hash == 1244405660) {
                return 2;
            }
            if (hash == 1126197775) {
                return 55;
            }
            if (hash == 1150312222) {
                return 7;
            }
            if (hash == 1417324800) {
                return 35;
            }
            if (hash == 1679385280) {
                return 57;
            }
            if (hash == 1776452279) {
                return 26;
            }
            if (hash == 1858119158) {
                return 18;
            }
            if (hash == 1885018146) {
                return 33;
            }
            if (hash == 2055419488) {
                return 49;
            }
        }
        return 0;
    }

    /**
     * Searches a num element recursively. lvlOverride elements are collected in document order,
     * and other elements are searched further. If several abstractNumId elements appear, the last
     * one read wins. An id not present in abstractIdIndex leaves currentNumId at -1, so
     * parseNumbering skips that num.
     */
    private void parseNumIdOverride(Element parent) {
        try {
            String abstractId = null;
            List content = parent.content();
            if (content != null) {
                int size = content.size();

                for (int index = 0; index < size; ++index) {
                    Node node = (Node) content.get(index);
                    if (node.getNodeType() == 1) {
                        String name = node.getName();
                        Element child = (Element) node;
                        if ("abstractNumId".equalsIgnoreCase(name)) {
                            abstractId = child.attributeValue("val");
                        } else if ("lvlOverride".equalsIgnoreCase(name)) {
                            // The override is not parsed here. parseNumbering processes the
                            // collected list once it knows which definition to clone.
                            this.lvlOverrideElements.add(child);
                        } else {
                            this.parseNumIdOverride(child);
                        }
                    }
                }

                if (abstractId != null) {
                    Integer abstractIndex = this.abstractIdIndex.get(abstractId);
                    if (abstractIndex != null) {
                        this.currentNumId = abstractIndex.intValue();
                    }
                }
            }
        } catch (NumberFormatException e) {
        } catch (Exception e) {
            // A NumberFormatException is dropped silently, while any other exception is logged.
            // Either way, the num keeps whatever currentNumId was set before the exception.
            ShapeUtil.logException(e);
        }
    }

    /**
     * Descends to shape elements and searches each one for image data. Subtrees whose name equals
     * SHAPETYPE, ignoring case, are not searched.
     */
    private void parsePictBullet(Element parent, String bulletId) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    if ("shape".equalsIgnoreCase(name)) {
                        this.parseImageData(child, bulletId);
                    } else if (!"SHAPETYPE".equalsIgnoreCase(name)) {
                        this.parsePictBullet(child, bulletId);
                    }
                }
            }

        }
    }

    /**
     * The numId map lives on the shared property reader and is created on first use. The mapping
     * therefore outlives this parser's release.
     */
    private Hashtable<String, Integer> getNumIdMap() {
        if (this.numberingStore.numIdMap == null) {
            this.numberingStore.numIdMap = new Hashtable<>();
        }

        return this.numberingStore.numIdMap;
    }

    /**
     * Reads one lvlOverride. A startOverride is recorded for parseNumbering to apply afterwards. A
     * full lvl inside the override replaces currentLevel with a fresh level, discarding the clone
     * parseNumbering prepared.
     */
    private void parseLevelOverride(Element parent) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    int value;
                    if (name.equalsIgnoreCase("startOverride")) {
                        String text = child.attributeValue("val");
                        if (StyleParser.hasText(text)) {
                            // Only an attribute with text is parsed. Without one, startOverride
                            // keeps the -1 set by parseNumbering.
                            value = NumberParser2.parseInt(text, 1);
                            this.startOverride = value;
                        }
                    } else if (name.equalsIgnoreCase("lvl")) {
                        // The range check below rejects -1, the second argument here, as well as
                        // any ilvl outside 0 to 8.
                        value = NumberParser2.parseInt(child.attributeValue("ilvl"), -1);
                        if (value > -1 && value < 9) {
                            this.currentLevel = this.createLevel(value);
                            this.parseLevel(child);
                        }
                    } else {
                        this.parseLevelOverride(child);
                    }
                }
            }

        }
    }

    /**
     * Finds imagedata elements under a shape and records their id attribute for the bullet. A
     * later imagedata for the same bullet id overwrites an earlier one.
     */
    private void parseImageData(Element parent, String bulletId) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    if ("imagedata".equalsIgnoreCase(name)) {
                        String relationId = child.attributeValue("id");
                        if (relationId != null) {
                            if (this.picBulletIds == null) {
                                this.picBulletIds = new Hashtable<>();
                            }

                            this.picBulletIds.put(bulletId, relationId);
                        }
                    } else {
                        this.parseImageData(child, bulletId);
                    }
                }
            }

        }
    }

    /**
     * Fills numberingDef from one abstractNum and stores each valid level under key 53 plus its
     * ilvl at the current abstractNumCount. For example, ilvl 3 goes to key 56. currentIlvl is
     * assigned before the range check so that pStyle inside the level records it. Name, styleLink
     * and numStyleLink subtrees are skipped, and other unknown elements are searched further.
     */
    private void parseAbstractNum(Element parent) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    int value;
                    if ("lvl".equalsIgnoreCase(name)) {
                        value = NumberParser2.parseInt(child.attributeValue("ilvl"), -1);
                        this.currentIlvl = value;
                        if (value > -1 && value < 9) {
                            this.currentLevel = this.createLevel(value);
                            this.parseLevel(child);
                            // The level is stored only after parseLevel has finished, so every
                            // branch of parseLevel has written into it.
                            styleSheet.setObject(53 + this.currentIlvl, this.abstractNumCount, this.currentLevel);
                        }
                    } else {
                        NumberFormatException parseError;
                        if ("nsid".equalsIgnoreCase(name)) {
                            String text = child.attributeValue("val");

                            try {
                                // nsid is hexadecimal text. The cast to int keeps the low 32 bits,
                                // so "FFFFFFFF" parses to 4294967295 and becomes -1. Unparsable or
                                // missing text leaves the start value unchanged.
                                long parsed = Long.parseLong(text, 16);
                                int id = (int) (parsed & -1L);
                                this.numberingDef.setStart(id);
                            } catch (NumberFormatException e) {
                                parseError = e;
                            }
                        } else if ("multiLevelType".equalsIgnoreCase(name)) {
                            String type = child.attributeValue("val");
                            // A missing val makes type null. That takes the else branch with
                            // priority 4 and tabbed false. Only "singleLevel" sets tabbed to true.
                            if ("multilevel".equalsIgnoreCase(type)) {
                                this.numberingDef.setPriority((byte) 0);
                            } else {
                                this.numberingDef.setPriority((byte) 4);
                                if ("singleLevel".equalsIgnoreCase(type)) {
                                    this.numberingDef.setTabbed(true);
                                } else {
                                    this.numberingDef.setTabbed(false);
                                }
                            }
                        } else if ("tmpl".equalsIgnoreCase(name)) {
                            String text = child.attributeValue("val");

                            try {
                                // tmpl is hexadecimal like nsid and is truncated to 32 bits the
                                // same way before it becomes the end value.
                                long parsed = Long.parseLong(text, 16);
                                value = (int) (parsed & -1L);
                                this.numberingDef.setEnd(value);
                            } catch (NumberFormatException e) {
                                parseError = e;
                            }
                        } else if (!"Name".equalsIgnoreCase(name) && !"styleLink".equalsIgnoreCase(name) && !"numStyleLink".equalsIgnoreCase(name)) {
                            this.parseAbstractNum(child);
                        }
                    }
                }

            }
        }
    }

    /**
     * Fills currentLevel from a lvl element or from a nested container found inside one. Branches
     * that write the same property overwrite each other in document order: legacy, and a num tab
     * inside pPr, both set the flagged state, so whichever comes last wins.
     */
    private void parseLevel(Element parent) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    if ("start".equalsIgnoreCase(name)) {
                        String text = child.attributeValue("val");
                        // The start value becomes the level's level number. A startOverride in
                        // parseNumbering later overwrites it for overridden levels.
                        int start = NumberParser2.parseInt(text);
                        this.currentLevel.setLevel(start);
                    } else if ("numFmt".equalsIgnoreCase(name)) {
                        String format = child.attributeValue("val");
                        byte type = this.mapNumFmt(format);
                        this.currentLevel.setType(type);
                    } else {
                        int restart;
                        if ("lvlRestart".equalsIgnoreCase(name)) {
                            String text = child.attributeValue("val");
                            restart = NumberParser2.parseInt(text);
                            // For example, lvlRestart 3 sets marker 3 and locks the level. A value
                            // of 0, or one above 8, clears the marker and unlocks, overriding what
                            // createLevel set.
                            if (restart >= 1 && restart <= 8) {
                                this.currentLevel.setMarker((byte) restart);
                                this.currentLevel.setLocked(true);
                            } else {
                                this.currentLevel.setMarker((byte) 0);
                                this.currentLevel.setLocked(false);
                            }
                        } else if ("pStyle".equalsIgnoreCase(name)) {
                            String styleId = child.attributeValue("val");
                            if (styleId != null) {
                                if (this.numberingStore.tabStops == null)
                                    this.numberingStore.tabStops = new IntHashtable2(12);

                                IntHashtable2 styleLevels = this.numberingStore.tabStops;

                                // The table is keyed by the style id's hashCode and holds the
                                // definition index and ilvl. A later level naming the same style,
                                // or a colliding hash, replaces the entry.
                                styleLevels.put(styleId.hashCode(), new int[]{this.abstractNumCount, this.currentIlvl});
                            }
                        } else if ("isLgl".equalsIgnoreCase(name)) {
                            this.currentLevel.setWrapped(true);
                        } else if ("suff".equalsIgnoreCase(name)) {
                            String suffix = child.attributeValue("val");
                            // Any other suffix value, including a missing one, leaves the kind as
                            // createLevel set it.
                            if ("space".equalsIgnoreCase(suffix)) {
                                this.currentLevel.setKind((byte) 1);
                            } else if ("nothing".equalsIgnoreCase(suffix)) {
                                this.currentLevel.setKind((byte) 2);
                            }

                        } else if ("lvlText".equalsIgnoreCase(name)) {
                            String text = child.attributeValue("val");
                            if (StyleParser.hasText(text)) {
                                this.parseLevelText(text);
                            }
                        } else if ("lvlPicBulletId".equalsIgnoreCase(name)) {
                            // Both maps must exist; otherwise the element is ignored. The file
                            // check below means the level is turned into a picture bullet only
                            // when the resolved part exists at the prefixed path.
                            if (this.picBulletIds != null && this.relations != null) {
                                String bulletId = child.attributeValue("val");
                                if (bulletId != null) {
                                    String relationId = this.picBulletIds.get(bulletId);
                                    if (relationId != null) {
                                        String path = this.relations.getTargetById(relationId);
                                        if (path != null) {
                                            String fullPath = this.mediaPrefix.concat(path);

                                            this.context.getPartPath(fullPath); // choice: preparePart read as getPartPath, which extracts the part to the temp folder
                                            if ((new File(fullPath)).exists()) {
                                                // These four settings are applied together and only
                                                // after the file check succeeds. If the part is
                                                // missing, the level keeps its format from numFmt.
                                                this.currentLevel.setType((byte) 23);
                                                this.currentLevel.setDynamic(true);
                                                this.currentLevel.setPath(fullPath);
                                                this.currentLevel.setGrouped(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("legacy".equalsIgnoreCase(name)) {
                            String legacy = child.attributeValue("legacy");
                            // Only an explicit off value clears the flag; a missing or any other value
                            // sets it.
                            if (StyleParser.hasText(legacy) && !ValueUtil.isFalseValue(legacy)) {
                                this.currentLevel.setFlagged(false);
                            } else {
                                this.currentLevel.setFlagged(true);
                            }
                        } else if ("lvlJc".equalsIgnoreCase(name)) {
                            String align = child.attributeValue("val");
                            // Left alignment and any other value leave the spacing mode unchanged.
                            if ("center".equalsIgnoreCase(align)) {
                                this.currentLevel.setSpacingMode((byte) 1);
                            } else if ("right".equalsIgnoreCase(align)) {
                                this.currentLevel.setSpacingMode((byte) 2);
                            }
                        } else if ("pPr".equalsIgnoreCase(name)) {
                            this.parseIndent(child);
                        } else if (!"rPr".equalsIgnoreCase(name)) {
                            this.parseLevel(child);
                        } else {
                            SimpleAttributeSet attributes = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                            this.numberingStore.parseRunPr(child, attributes, false);
                            this.currentLevel.setRanges(attributes.getAttributes(this.document));
                        }
                    }
                }
            }

        }
    }

    /**
     * indent starts from left and is adjusted by hanging or firstLine; hanging takes precedence
     * when both are present. For example, left 720 with hanging 360 stores 720 through
     * setRightIndent and 360 through setLeftIndent. Without left, indent is 0, or the value left
     * over from an earlier ind sibling.
     */
    private void parseIndent(Element parent) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();
            int indent = 0;

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    String left;
                    if ("tabs".equalsIgnoreCase(name)) {
                        this.parseTabs(child);
                    }

                    // A tabs element fails this test, so the else branch also searches its
                    // children, in addition to the parseTabs call above.
                    if ("ind".equalsIgnoreCase(name)) {
                        left = child.attributeValue("left");
                        if (StyleParser.hasText(left)) {
                            indent = NumberParser2.parseInt(left);
                            this.currentLevel.setRightIndent(indent);
                        }

                        String hanging = child.attributeValue("hanging");
                        String firstLine;
                        if (StyleParser.hasText(hanging)) {
                            indent -= NumberParser2.parseInt(hanging);
                            this.currentLevel.setLeftIndent(indent);
                        } else {
                            firstLine = child.attributeValue("firstLine");
                            if (StyleParser.hasText(firstLine)) {
                                indent += NumberParser2.parseInt(firstLine);
                                this.currentLevel.setLeftIndent(indent);
                            }
                        }
                    } else {
                        this.parseIndent(child);
                    }
                }
            }
        }

    }

    /**
     * Only a tab whose val is "num" and that has a position is used. Its pos becomes the
     * first-line indent and clears the flagged state. Any other tab is ignored.
     */
    private void parseTabs(Element parent) {
        List content = parent.content();
        if (content != null) {
            int size = content.size();

            for (int index = 0; index < size; ++index) {
                Node node = (Node) content.get(index);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    if ("tab".equalsIgnoreCase(name)) {
                        String tabType = child.attributeValue("val");
                        if ("num".equalsIgnoreCase(tabType)) {
                            String position = child.attributeValue("pos");
                            if (StyleParser.hasText(position)) {
                                int tabPos = NumberParser2.parseInt(position);
                                this.currentLevel.setFlagged(false);
                                this.currentLevel.setFirstLineIndent(tabPos);
                            }
                        }
                    } else {
                        this.parseTabs(child);
                    }
                }
            }

        }
    }

    /**
     * Entry point. It must be called at most once, because the finally block releases every
     * reference. A root that is missing or not named numbering returns early, and the finally
     * block still runs.
     */
    protected void parseNumbering() {
        try {
            Element root = this.context.readRootElement(this.fileName);
            if (root == null || !"numbering".equalsIgnoreCase(root.getName())) {
                return;
            }

            this.parseNumberingList(root);
            // A part with abstractNum but no num elements, or the reverse, registers nothing.
            if (this.abstractNumElements != null && this.numElements != null) {
                int abstractCount = this.abstractNumElements.size();

                for (int index = 0; index < abstractCount; ++index) {
                    Element abstractNum = this.abstractNumElements.get(index);
                    String abstractId = abstractNum.attributeValue("abstractNumId");
                    if (abstractId != null) {
                        // Each abstractNum gets a fresh definition. An abstractNum without an id
                        // is skipped and consumes no index, so for ids "5" and "9" the indexes are
                        // 0 and 1.
                        this.numberingDef = new RangeStyle();
                        this.parseAbstractNum(abstractNum);
                        if (this.abstractIdIndex == null) {
                            this.abstractIdIndex = new Hashtable<>();
                        }

                        // A repeated abstractNumId replaces the earlier entry, so nums resolve to
                        // the later index.
                        this.abstractIdIndex.put(abstractId, this.abstractNumCount);
                        styleSheet.setObject(52, this.abstractNumCount, this.numberingDef);
                        ++this.abstractNumCount;
                    }
                }

                int numCount = this.numElements.size();

                for (int index = 0; index < numCount; ++index) {
                    Element num = this.numElements.get(index);
                    String numId = num.attributeValue("numId");
                    if (!StyleParser.hasText(numId)) {
                        continue;
                    }

                    // The overrides vector must be cleared before parseNumIdOverride fills it, or
                    // the previous num's overrides would be applied again.
                    this.resetOverrides();
                    this.parseNumIdOverride(num);
                    // A num whose abstractNumId is missing or unknown is not mapped at all.
                    if (this.currentNumId < 0) {
                        continue;
                    }

                    int overrideCount = this.lvlOverrideElements.size();
                    // With no overrides, the numId shares the abstract index. For example, numId
                    // "3" pointing at abstractNumId "9" maps to 1.
                    if (overrideCount == 0) {
                        this.getNumIdMap().put(numId, this.currentNumId);
                    } else {
                        // overridden levels go into a copy of the abstract definition under a new index
                        this.numberingDef = (RangeStyle) styleSheet.getObject(52, this.currentNumId);

                        // The stored definition is cloned so that overrides do not change other
                        // nums that share the original. The clone records the index it came from.
                        this.numberingDef = (RangeStyle) this.numberingDef.clone();
                        this.numberingDef.setIndex(this.currentNumId);

                        for (int overrideIndex = 0; overrideIndex < overrideCount; ++overrideIndex) {
                            Element override = this.lvlOverrideElements.get(overrideIndex);
                            int ilvl = NumberParser2.parseInt(override.attributeValue("ilvl"), -1);
                            this.currentIlvl = ilvl;
                            // An override whose ilvl is missing or outside 0 to 8 is skipped, and
                            // no level is written for it.
                            if (ilvl < 0 || ilvl > 8) {
                                continue;
                            }

                            // The override builds on a clone of the original level when one
                            // exists. Otherwise it starts from an empty level.
                            Object existing = styleSheet.getObject(53 + this.currentIlvl, this.currentNumId);
                            if (existing == null) {
                                this.currentLevel = this.createLevel(this.currentIlvl);
                            } else {
                                this.currentLevel = (TextStyle) existing;
                                this.currentLevel = (TextStyle) this.currentLevel.clone();
                            }

                            // Reset for each override, so a start value from the previous override
                            // does not carry over.
                            this.startOverride = -1;
                            this.parseLevelOverride(override);
                            if (this.startOverride > -1) {
                                // A startOverride marks the whole cloned definition compact and
                                // replaces the level's start.
                                this.numberingDef.setCompact(true);
                                this.currentLevel.setLevel(this.startOverride);
                            }

                            // Overridden levels go to the new index. Levels without an override
                            // are not written at that index.
                            styleSheet.setObject(53 + this.currentIlvl, this.abstractNumCount, this.currentLevel);

                        }

                        // Continuing the example, numId "3" with overrides maps to 2, the next
                        // free index, rather than to 1.
                        this.getNumIdMap().put(numId, this.abstractNumCount);
                        styleSheet.setObject(52, this.abstractNumCount, this.numberingDef);
                        ++this.abstractNumCount;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the rest of parsing. Definitions already registered stay in the
            // store.
            ShapeUtil.logException(e);
        } finally {
            // usedListIds is replaced only when at least one definition was registered. Its length
            // equals the number of indexes assigned, including clones.
            if (this.abstractNumCount > 0) {
                this.numberingStore.usedListIds = new boolean[this.abstractNumCount];
            }

            this.release();
        }

    }

    /**
     * Clears this parser's own collections and drops its references to the objects taken from
     * settings without clearing those objects. The numId and style tables on the property reader
     * survive. Calling parseNumbering again afterwards would fail on the null context.
     */
    public void release() {
        this.context = null;
        this.numberingStore = null;
        this.styleSheet = null;
        this.document = null;
        this.mediaPrefix = null;
        this.fileName = null;
        if (this.relations != null) {
            this.relations.clear();
            this.relations = null;
        }

        if (this.abstractIdIndex != null) {
            this.abstractIdIndex.clear();
            this.abstractIdIndex = null;
        }

        if (this.numElements != null) {
            this.numElements.clear();
            this.numElements = null;
        }

        if (this.abstractNumElements != null) {
            this.abstractNumElements.clear();
            this.abstractNumElements = null;
        }

        if (this.lvlOverrideElements != null) {
            this.lvlOverrideElements.clear();
            this.lvlOverrideElements = null;
        }

        if (this.picBulletIds != null) {
            this.picBulletIds.clear();
            this.picBulletIds = null;
        }

        this.numberingDef = null;
        this.currentLevel = null;
    }
}
