/*
 * Mutable model of one spreadsheet reference used in formulas: a cell, a range or a range name,
 * optionally tied to another workbook through an external reference index. It converts among three
 * forms: parser tokens (fromToken, loadFromToken, toToken), a packed byte form (readBytes,
 * toBytes) and display text through the SheetView. getType derives a type code from the fields
 * that are filled and caches it, so callers that edit fields must call resetType first. The
 * SheetView in book supplies range names, sheet ids and the external-reference table, and several
 * conversions dereference it.
 */
package emo.style;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.IndexRef;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.ShortToken;
import emo.ss.formula.token.Token;

import java.io.File;

public final class FormulaToken extends FormulaTokenBase {
    /**
     * Byte lengths of the packed form per type code. Type 3 takes 8 bytes: 2 type bytes, 1 flag
     * byte, 3 for indexA and 2 for indexB. Type 4 adds 5 for indexC and indexD (13). Types 17 and
     * 18 append a 4-byte ref index to those layouts (12, 17). Type 107 is 2 type bytes plus a
     * 2-byte name index (4), and 15 adds a ref index to that (8).
     */
    private static byte LEN_107 = 4;
    private static byte LEN_15 = 8;
    private static byte LEN_17 = 12;
    private static byte LEN_18 = 17;

    private static byte LEN_3 = 8;
    private static byte LEN_4 = 13;
    /**
     * Workbook view used for range names, sheet ids and external references; reset sets it to
     * null.
     */
    public SheetView book;
    /**
     * Index into the workbook's external-reference table; -1 means unresolved, and
     * resolveNameIndex fills it on demand.
     */
    public int refIndex = -1;
    public String rangeName = "";
    public String dirPath = "";
    public String label = "";
    /**
     * Set only by readBytes; toToken falls back to it when book is null.
     */
    public int rangeNameIndex;
    /**
     * Stays -1 until getType derives it or a token or byte form sets it; clone leaves it at -1 on
     * the copy.
     */
    private short typeCode = -1;

    public FormulaToken() {
    }

    /**
     * Builds a type-3 reference directly, without going through getType.
     */
    public FormulaToken(int indexA2, boolean flagA2, int indexB2, boolean flagB2) {
        this.indexA = indexA2;
        this.flagA = flagA2;
        this.indexB = indexB2;
        this.flagB = flagB2;
        this.typeCode = 3;
    }

    /**
     * Packs indexA big-endian into bytes 3 to 5 and indexB into bytes 6 and 7, dropping higher
     * bits; for example, indexA 70000 becomes 1, 17, 112. The flags are ORed into byte 2 as bits 1
     * and 2, leaving bits 4 and 8 for the tail.
     */
    private static void writeRefHeader(byte[] b, int indexA2, boolean flagA2, int indexB2, boolean flagB2) {
        b[3] = (byte) (indexA2 >> 16);
        b[4] = (byte) (indexA2 >> 8);
        b[5] = (byte) indexA2;
        b[6] = (byte) (indexB2 >> 8);
        b[7] = (byte) indexB2;
        if (flagA2) {
            b[2] = (byte) (b[2] | 1);
        }
        if (flagB2) {
            b[2] = (byte) (b[2] | 2);
        }
    }

    /**
     * Packs indexC and indexD the same way into bytes 8 to 12, with flag bits 4 and 8.
     */
    private static void writeRefTail(byte[] b, int indexA2, boolean flagA2, int indexB2, boolean flagB2) {
        b[8] = (byte) (indexA2 >> 16);
        b[9] = (byte) (indexA2 >> 8);
        b[10] = (byte) indexA2;
        b[11] = (byte) (indexB2 >> 8);
        b[12] = (byte) indexB2;
        if (flagA2) {
            b[2] = (byte) (b[2] | 4);
        }
        if (flagB2) {
            b[2] = (byte) (b[2] | 8);
        }
    }

    /**
     * Accepts only codes 3, 4, 17 and 18 and returns null for any other code, including 15 and
     * 107, which loadFromToken itself can read.
     */
    public static FormulaToken fromToken(Token token, SheetView docObject) {
        short typeCode2 = token.getCode();
        if (typeCode2 != 3 && typeCode2 != 4) {
            switch (typeCode2) {
                case 17:
                case 18:
                    break;
                default:
                    return null;
            }
        }
        FormulaToken rf = new FormulaToken();
        rf.loadFromToken(token, docObject);
        return rf;
    }

    /**
     * remote selects sheetName, otherwise sheetAlias, and an empty name gives -1. With no baseName
     * the sheet is looked up in book's own workbook. Otherwise it is looked up in the document
     * registered under dirPath plus baseName, giving -1 when that document or its workbook is
     * absent.
     */
    private int resolveSheetId(boolean remote) {
        String name = remote ? this.sheetName : this.sheetAlias;
        if (name.length() == 0) {
            return -1;
        }
        if (this.baseName.length() == 0) {
            return this.book.getWorkbook().getSheetID(name);
        }
        DoorsDocument doc = DocumentRegistry.find(this.dirPath + this.baseName);
        if (doc == null) {
            return -1;
        }
        Workbook book2 = doc.getWorkBook();
        if (book2 == null) {
            return -1;
        }
        return book2.getSheetID(name);
    }

    /**
     * Writes the 2 type bytes and a range-name index looked up through book, keeping only its low
     * 16 bits.
     */
    private void writeRangeNameRef(byte[] b, int type) {
        b[0] = (byte) (type >> 8);
        b[1] = (byte) type;
        int index = this.book.getWorkbook().getRangeNameIndex(this.book.getWorkbook(), this.book, this.rangeName);
        b[2] = (byte) (index >> 8);
        b[3] = (byte) index;
    }

    /**
     * Fills b for the cached typeCode and returns the byte count. It returns 0 for unknown codes,
     * or when types 15, 17 and 18 find no ref index. b must be at least as long as that type's
     * LEN.
     */
    private int writeBody(byte[] b) {
        byte len;
        short s = this.typeCode;
        if (s != 3) {
            if (s != 4) {
                if (s == 15) {
                    len = LEN_15;
                    writeRangeNameRef(b, s);
                } else if (s == 17) {
                    len = LEN_17;
                    b[0] = 0;
                    b[1] = 17;
                    writeRefHeader(b, this.indexA, this.flagA, this.indexB, this.flagB);
                } else if (s == 18) {
                    len = LEN_18;
                    b[0] = 0;
                    b[1] = 18;
                    writeRefHeader(b, this.indexA, this.flagA, this.indexB, this.flagB);
                    writeRefTail(b, this.indexC, this.flagC, this.indexD, this.flagD);
                } else if (s == 107) {
                    writeRangeNameRef(b, s);
                    return LEN_107;
                } else {
                    return 0;
                }
                // Needs book set. For 17 and 18, resolving may also register the referenced area
                // with the workbook.
                resolveNameIndex();
                int i = this.refIndex;
                if (i == -1) {
                    return 0;
                }
                // the external reference index fills the last four bytes
                int len2 = len - 4;
                // For type 17 (len 12), the index lands in bytes 8 to 11, right after the 8-byte
                // cell layout.
                b[len2] = (byte) (i >> 24);
                b[len2 + 1] = (byte) (i >> 16);
                b[len2 + 2] = (byte) (i >> 8);
                b[len2 + 3] = (byte) i;
                return len;
            }
            len = LEN_4;
            b[0] = 0;
            b[1] = 4;
            writeRefHeader(b, this.indexA, this.flagA, this.indexB, this.flagB);
            writeRefTail(b, this.indexC, this.flagC, this.indexD, this.flagD);
            return len;
        } else {
            len = LEN_3;
            b[0] = 0;
            b[1] = 3;
            writeRefHeader(b, this.indexA, this.flagA, this.indexB, this.flagB);
            return len;
        }
    }

    /**
     * When refIndex is set, refreshes dirPath and baseName from the workbook's entry. Returns
     * their concatenation, which is empty for a local reference.
     */
    public String getText(SheetView book2) {
        int i = this.refIndex;
        if (i != -1) {
            String[] ref = book2.getWorkbook().getRefText(i);
            this.dirPath = ref[0];
            this.baseName = ref[1];
        }
        return this.dirPath + this.baseName;
    }

    /**
     * Derives the code only while typeCode is -1, then caches it. A range name gives 15 if
     * baseName or sheetName is non-empty, else 107. A file with no sheetName returns -1 uncached.
     * Otherwise, indexA and indexB set with C and D unset give 17 (with a sheet or ref index) or
     * 3. A and C set, or B and D set, give 18 or 4. Example: A=-1, B=0, C=-1, D=3 with no sheet
     * gives 4.
     */
    public short getType() {
        int typeCode2;
        if (this.typeCode == -1) {
            if (this.rangeName.length() > 0) {
                if (this.baseName.length() != 0 || this.sheetName.length() != 0) {
                    typeCode2 = 15;
                } else {
                    typeCode2 = 107;
                }
                short s = (short) typeCode2;
                this.typeCode = s;
                return s;
            } else if ((this.dirPath.length() != 0 || this.baseName.length() != 0) && this.sheetName.length() == 0) {
                return this.typeCode;
            } else {
                if (this.indexA > -1 && this.indexB > -1 && this.indexC == -1 && this.indexD == -1) {
                    if (this.sheetName.length() != 0 || this.refIndex != -1) {
                        typeCode2 = 17;
                    } else {
                        typeCode2 = 3;
                    }
                    this.typeCode = (short) typeCode2;
                } else if (this.indexA <= -1 || this.indexC <= -1) {
                    int i = this.indexB;
                    if (i > -1 && this.indexD > -1) {
                        if (this.sheetName.length() != 0 || this.refIndex != -1) {
                            typeCode2 = 18;
                        } else {
                            typeCode2 = 4;
                        }
                        this.typeCode = (short) typeCode2;
                    }
                } else {
                    if (this.sheetName.length() != 0 || this.refIndex != -1) {
                        typeCode2 = 18;
                    } else {
                        typeCode2 = 4;
                    }
                    this.typeCode = (short) typeCode2;
                }
            }
        }
        return this.typeCode;
    }

    /**
     * Resets every field, then copies the token's code and the fields that code implies. The token
     * must be the matching class: CellRef for 3 and 17, RangeRef for 4 and 18, ShortToken for 15
     * and 107 (15 is also read as IndexRef), or the casts fail.
     */
    public void loadFromToken(Token token, SheetView book2) {
        int refIndex2;
        reset();
        this.book = book2;
        short s = token.getCode();
        this.typeCode = s;
        if (s == 3 || s == 17) {
            CellRef r = (CellRef) token;
            this.indexA = r.row;
            this.indexB = r.column;
            // The token's "absolute" fields hold relative; these flags hold absolute (as
            // FormulaFormatter and ReferenceParser read them); toToken inverts them back.
            this.flagA = !r.absoluteRow;
            this.flagB = !r.absoluteCol;
        } else if (s == 15 || s == 107) {
            int index = ((ShortToken) token).shortValue & 65535;
            this.rangeName = book2.getWorkbook().getRangeName(index);
        } else if (s == 4 || s == 18) {
            RangeRef r2 = (RangeRef) token;
            this.indexA = r2.startRow;
            this.indexB = r2.startCol;
            this.indexC = r2.endRow;
            this.indexD = r2.endCol;
            this.flagA = !r2.startAbsolute;
            this.flagB = !r2.endAbsolute;
            this.flagC = !r2.rowAbsolute;
            this.flagD = !r2.colAbsolute;
        } else if (s == 19 || s == 20 || s == 21 || s == 22) {
            this.indexA = -1;
            this.indexB = -1;
        }
        short s2 = this.typeCode;
        if (s2 == 15) {
            refIndex2 = ((IndexRef) token).index;
        } else if (s2 == 17) {
            refIndex2 = ((LevelRef) token).level;
        } else if (s2 != 18) {
            return;
        } else {
            refIndex2 = ((DepthRef) token).depth;
        }
        this.refIndex = refIndex2;
        if (book2 != null) {
            String[] ref = book2.getWorkbook().getRefText(this.refIndex);
            // Entries come in the order dir, base, sheet, alias. sheetAlias ends empty when it
            // equals sheetName or sheetName is null.
            if (ref != null) {
                this.dirPath = ref[0];
                this.baseName = ref[1];
                this.sheetName = ref[2];
                this.sheetAlias = ref[3];
                String str = this.sheetName;
                if (str == null) {
                    this.sheetName = "";
                } else if (!str.equals(this.sheetAlias)) {
                    return;
                }
                this.sheetAlias = "";
            }
        }
    }

    /**
     * Splits at the last separator and keeps it on dirPath: on a '/' platform, "d/b" gives dirPath
     * "d/" and baseName "b". With no separator, only baseName is set and dirPath keeps its
     * previous value.
     */
    public void setPath(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        if (index == -1) {
            this.baseName = path;
            return;
        }
        int index2 = index + 1;
        this.dirPath = path.substring(0, index2);
        this.baseName = path.substring(index2);
    }

    /**
     * With ver 1 this reads the layout toBytes writes. Other versions use a 16-bit indexA and
     * 8-bit indexB (same for C and D), so a cell takes 6 bytes and a range 9 before any ref index.
     * Codes 15 and 107 carry a 2-byte name index instead, and codes 19 to 22 carry no indices.
     */
    public void readBytes(byte[] b, int off, SheetView book2, int ver) {
        reset();
        this.book = book2;
        this.typeCode = (short) (((b[off] & 255) << 8) | (b[off + 1] & 255));
        if (this.typeCode == 15 || this.typeCode == 107) {
            this.rangeNameIndex = ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
            if (book2 != null) {
                this.rangeName = book2.getWorkbook().getRangeName(this.rangeNameIndex);
            }
        } else {
            switch (this.typeCode) {
                case 19:
                case 20:
                case 21:
                case 22:
                    this.indexA = -1;
                    this.indexB = -1;
                    break;
                default:
                    int flag = b[off + 2];
                    this.flagA = (flag & 1) == 1;
                    this.flagB = (flag & 2) == 2;
                    this.flagC = (flag & 4) == 4;
                    this.flagD = (flag & 8) == 8;
                    int i = off + 3;
                    if (ver == 1) {
                        this.indexA = ((b[i] & 255) << 16) | ((b[off + 4] & 255) << 8) | (b[off + 5] & 255);
                        this.indexB = ((b[off + 6] & 255) << 8) | (b[off + 7] & 255);
                    } else {
                        this.indexA = ((b[i] & 255) << 8) | (b[off + 4] & 255);
                        this.indexB = b[off + 5] & 255;
                    }
                    short s = this.typeCode;
                    if (s == 4 || s == 18) {
                        if (ver == 1) {
                            this.indexC = ((b[off + 8] & 255) << 16) | ((b[off + 9] & 255) << 8) | (b[off + 10] & 255);
                            this.indexD = ((b[off + 11] & 255) << 8) | (b[off + 12] & 255);
                        } else {
                            this.indexC = ((b[off + 6] & 255) << 8) | (b[off + 7] & 255);
                            this.indexD = b[off + 8] & 255;
                        }
                    }
            }
        }
        // Finds the 4-byte ref index: after the name part for 15, after the cell layout for 17 and
        // 21, and after the range layout for 18 and 22. Every other code, 107 included, stops
        // here.
        int index = off;
        short s2 = this.typeCode;
        if (s2 != 15) {
            if (s2 == 17) {
                index += ver == 1 ? LEN_3 : (byte) 6;
            } else if (s2 == 18) {
                index += ver == 1 ? LEN_4 : (byte) 9;
            } else if (s2 == 21) {
                index += ver == 1 ? LEN_3 : (byte) 6;
            } else if (s2 == 22) {
                index += ver == 1 ? LEN_4 : (byte) 9;
            } else {
                return;
            }
        } else {
            index += LEN_107;
        }
        this.refIndex = ((b[index] & 255) << 24) + ((b[index + 1] & 255) << 16) + ((b[index + 2] & 255) << 8) + (b[index + 3] & 255);
        if (book2 != null) {
            String[] ref = book2.getWorkbook().getRefText(this.refIndex);
            if (ref != null) {
                this.dirPath = ref[0];
                this.baseName = ref[1];
                this.sheetName = ref[2];
                this.sheetAlias = ref[3];
                String str = this.sheetName;
                if (str == null) {
                    this.sheetName = "";
                } else if (!str.equals(this.sheetAlias)) {
                    return;
                }
                this.sheetAlias = "";
            }
        }
    }

    /**
     * Compares location and names only; rangeName, refIndex, typeCode and book play no part.
     */
    public boolean isSameRef(FormulaToken other) {
        return this.dirPath.equals(other.dirPath) && this.baseName.equals(other.baseName) && this.sheetName.equals(other.sheetName) && this.sheetAlias.equals(other.sheetAlias) && this.indexA == other.indexA && this.flagA == other.flagA && this.indexB == other.indexB && this.flagB == other.flagB && this.indexC == other.indexC && this.flagC == other.flagC && this.indexD == other.indexD && this.flagD == other.flagD;
    }

    /**
     * Call this after changing fields, so the next getType, toBytes or toToken derives the type
     * again instead of reusing the cached code.
     */
    public void resetType() {
        this.typeCode = -1;
    }

    /**
     * Allocates exactly the LEN for the derived type and lets writeBody fill it. Returns null when
     * the type is -1 or has no packed form. Example: a type-3 reference gives 8 bytes: 0, 3, the
     * flag byte, indexA in three bytes and indexB in two.
     */
    public byte[] toBytes() {
        int len;
        getType();
        short s = this.typeCode;
        if (s == -1) {
            return null;
        }
        if (s != 3) {
            if (s != 4) {
                if (s != 15) {
                    if (s == 107) {
                        len = LEN_107;
                    } else if (s == 17) {
                        len = LEN_17;
                    } else if (s != 18) {
                        return null;
                    } else {
                        len = LEN_18;
                    }
                } else {
                    len = LEN_15;
                }
            } else {
                len = LEN_4;
            }
        } else {
            len = LEN_3;
        }
        byte[] b = new byte[len];
        writeBody(b);
        return b;
    }

    /**
     * The copy shares book and all the strings. typeCode and rangeNameIndex are not carried over,
     * so the copy derives its type again on first use.
     */
    @Override
    public Object clone() {
        FormulaToken copy = new FormulaToken();
        copy.sheetName = this.sheetName;
        copy.indexA = this.indexA;
        copy.flagA = this.flagA;
        copy.indexB = this.indexB;
        copy.flagB = this.flagB;
        copy.sheetAlias = this.sheetAlias;
        copy.indexC = this.indexC;
        copy.flagC = this.flagC;
        copy.indexD = this.indexD;
        copy.flagD = this.flagD;
        copy.rangeName = this.rangeName;
        copy.refIndex = this.refIndex;
        copy.dirPath = this.dirPath;
        copy.baseName = this.baseName;
        copy.book = this.book;
        return copy;
    }

    /**
     * Builds the parser token for the derived type and inverts the flags back into the token's
     * absolute fields. For 15, 17 and 18, the ref index is resolved first and set on the token
     * only when found. For 15 and 107, the name index comes from book, or from rangeNameIndex when
     * book is null. Returns null for other types.
     */
    public Token toToken() {
        Token token;
        getType();
        short s = this.typeCode;
        if (s != 3) {
            if (s != 4) {
                int index;
                if (s != 15) {
                    if (s == 17) {
                        LevelRef l = new LevelRef(this.indexA, this.indexB, !this.flagA, !this.flagB);
                        resolveNameIndex();
                        int i = this.refIndex;
                        if (i != -1) {
                            l.setLevel(i);
                        }
                        token = l;
                    } else if (s != 18) {
                        if (s != 107) {
                            return null;
                        }
                        SheetView sheetView = this.book;
                        if (sheetView != null) {
                            index = sheetView.getWorkbook().getRangeNameIndex(this.book.getWorkbook(), this.book, this.rangeName);
                        } else {
                            index = this.rangeNameIndex;
                        }
                        return new ShortToken((short) index);
                    } else {
                        DepthRef l2 = new DepthRef(this.indexA, this.indexB, this.indexC, this.indexD, !this.flagA, !this.flagB, !this.flagC, !this.flagD);
                        resolveNameIndex();
                        int i2 = this.refIndex;
                        if (i2 != -1) {
                            l2.setDepth(i2);
                        }
                        token = l2;
                    }
                } else {
                    SheetView sheetView2 = this.book;
                    if (sheetView2 != null) {
                        index = sheetView2.getWorkbook().getRangeNameIndex(this.book.getWorkbook(), this.book, this.rangeName);
                    } else {
                        index = this.rangeNameIndex;
                    }
                    IndexRef t = new IndexRef((short) index);
                    resolveNameIndex();
                    int i3 = this.refIndex;
                    if (i3 != -1) {
                        t.setIndex(i3);
                    }
                    token = t;
                }
            } else {
                return new RangeRef(this.indexA, this.indexB, this.indexC, this.indexD, !this.flagA, !this.flagB, !this.flagC, !this.flagD);
            }
        } else {
            return new CellRef(this.indexA, this.indexB, !this.flagA, !this.flagB);
        }
        return token;
    }

    /**
     * Does nothing once refIndex is set, and needs book. For 15 with no baseName, when sheetName
     * is not a sheet of this workbook, sheetName is passed in the base-name position with empty
     * sheet and alias. Otherwise the lookup uses dir, base, sheet and alias, falling back to
     * sheetName when the alias is empty.
     */
    public void resolveNameIndex() {
        if (this.refIndex == -1) {
            Workbook book2 = this.book.getWorkbook();
            if (this.typeCode == 15) {
                if (this.baseName.length() == 0 && book2.getSheet(this.sheetName) == null) {
                    this.refIndex = book2.getNamesIndex(this.dirPath, this.sheetName, "", "");
                    return;
                } else {
                    this.refIndex = book2.getNamesIndex(this.dirPath, this.baseName, this.sheetName, this.sheetAlias.length() == 0 ? this.sheetName : this.sheetAlias);
                    return;
                }
            } else {
                String str = this.dirPath;
                String str2 = this.baseName;
                String str3 = this.sheetName;
                String str4 = this.sheetAlias;
                this.refIndex = book2.getNamesIndex(str, str2, str3, str4.length() == 0 ? this.sheetName : this.sheetAlias);
                // Once found, the area is registered, with an unset end standing for its start:
                // indexA 4 and indexB 2 register 4, 2, 4, 2.
                int i = this.refIndex;
                if (i != -1) {
                    int i2 = this.indexA;
                    int i3 = this.indexC;
                    if (i3 == -1) {
                        i3 = i2;
                    }
                    int i4 = this.indexB;
                    int i5 = this.indexD;
                    if (i5 == -1) {
                        i5 = i4;
                    }
                    book2.registReferData(i, i2, i4, i3, i5);
                }
            }
        }
    }

    public int getSheetId() {
        return resolveSheetId(true);
    }

    public int getOtherSheetId() {
        return resolveSheetId(false);
    }

    /**
     * Returns every reference field to its unset value, including typeCode and book, so getType
     * and the conversions treat the object as empty until it is refilled.
     */
    public void reset() {
        this.sheetName = "";
        this.indexA = -1;
        this.flagA = false;
        this.indexB = -1;
        this.flagB = false;
        this.sheetAlias = "";
        this.indexC = -1;
        this.flagC = false;
        this.indexD = -1;
        this.flagD = false;
        this.rangeName = "";
        this.typeCode = -1;
        this.refIndex = -1;
        this.dirPath = "";
        this.baseName = "";
        this.book = null;
    }

    /**
     * Needs book set. The text depends on the view's current active cell, so two calls can differ
     * if that cell moved between them.
     */
    @Override
    public String toString() {
        SheetView sheetView = this.book;
        // choice: relative references are written from the active cell, as NamedRangeManager does.
        return sheetView.formatReference(this, sheetView, sheetView.getActiveRow(), this.book.getActiveColumn());
    }
}
