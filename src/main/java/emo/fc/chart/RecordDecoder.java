/*
 * Decodes one nested group of chart records from a DataStream into attribute writes on a
 * DoorsRecord, made through AttrHelper calls keyed by recordId, and sets a few bits in the
 * SheetLoader's flagBits. parseRecords is the entry point: it reads the header that sets mode,
 * then dispatches by record id until 0x1034, and sends each 0x101d group to parseBody, which
 * dispatches its own inner records to the private readers. Most readers read a length, note
 * stream.available(), read their fields and then pass start plus length to setFlags. The readers
 * share state through fields: level picks the attribute slot, phase and subType choose targets,
 * flags and styleFlags collect bits that parseBody writes at its end, and the color returned by
 * readBrush is held until a later 0x1026 record.
 */
package emo.fc.chart;

import com.android.a.a.g;
import app.ui.widget.FormatAttributes;
import emo.commonkit.AttrHelper;
import emo.commonkit.format.FormatTypeResolver;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.simpletext.model.AttributeUtils;
import emo.fc.chart.TextStyleConverter;

public class RecordDecoder {
	/**
	 *   从 1900 年开始到现在的日期值
	 */
	private int encodeDate(int d, int valuskind) {
	    // valuskind 0 returns d unchanged, 1 treats d as months after January 1900, 2 as years
	    // after 1900, and any other kind gives January 1900; the result is the serial of day 1 of
	    // that month. Tracing kind 2 with d 0: 1900*365 - 693959 + 475 - 19 + 4 = 1, no months to
	    // add, 1900 is not leap, so the return is 2.
	    int eYear, eMonth, eDay;
	    if (valuskind == 0) {
	        return d;
	    } else if (valuskind == 1) {
	        eYear = (d / 12) + 1900;
	        eMonth = d % 12 + 1;
	    } else {
	        eYear = 1900;
	        if (valuskind == 2) {
	            eYear += d;
	        }
	        eMonth = 1;
	    }
		
		// Years below 30 become 20xx and 30 to 99 become 19xx, for example kind 2 with d = -1880
		// gives year 20, then 2020.
		if (eYear < 30) {
			eYear += 2000;
		} else if (eYear < 100) {
			eYear += 1900;
		}
		
	    eDay = (eYear % 4 == 0 && eYear % 100 != 0)||(eYear % 400 == 0)? 1: 0;
	    int[] dayAry = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	    int dv;
	    // Counts days through the end of the previous year with the Gregorian leap corrections,
	    // then adds whole months before eMonth. For kind 1 with d 14 (March 1901): 366 plus 28 and
	    // 31 gives 425, and the final increment gives 426.
	    dv = (eYear) * 365 - 693959 + eYear / 4 - eYear / 100 + eYear / 400;
	    for (int i = eMonth -2; i >= 0; i--)
	        dv += dayAry[i];
	    // eYear / 4 already counts this year's leap day, which only lies before the target date
	    // from March on, so January and February of a leap year take one day back.
	    dv = (eMonth < 3 && eDay != 0)? --dv: dv;
	    return ++dv;
	}
	
	private DataStream stream;
	private DoorsRecord context;
	private int recordId;
	private SheetLoader info;
	/**
	 * mode comes from readHeader and subType from the header of each parseBody; opacity keeps 100
	 * until a 0x856 record is read.
	 */
	private int mode, subType, opacity = 100;
	private TextStyleConverter painter;
	private int level;
	/**
	 * phase stays -1 until a 0x1021 record and is not reset between bodies, so a later body keeps
	 * the phase of the earlier one until it reads its own 0x1021.
	 */
	private int phase = -1;
	/**
	 * Cleared by applyLineShape and restored at the end of every parseBody, so it only affects the
	 * body in which it was cleared.
	 */
	private boolean enabled = true;
	/**
	 * Set only in parseBody and never cleared; emitShape reads it to pick its targets.
	 */
	private boolean transformed;
	
	public RecordDecoder(DataStream ds, DoorsRecord record, int recordId, SheetLoader cr) {
		this.stream = ds;
		this.context = record;
		this.recordId = recordId;
		this.info = cr;
		// The converter comes from the loader, so the styleFlags and colorParams arrays that it
		// fills are the ones this class passes back to applyProperties and applyOutline.
		this.painter = cr.getContext();
	}
	
	private void readHeader() {
		// The short record length and the mode word; mode then fixes the starting level and the
		// style ids used in parseRecords and parseBody.
		int rLength = stream.readShort();
		int start = stream.available();
		mode = stream.readShort();
		int excessLen = start + rLength;
		stream.setFlags(excessLen);
	}
	
	private void applyStyle(com.android.a.a.g bColor) {
		int rLength = stream.readShort();
		int start = stream.available();
		
		short sID = (short) stream.readShort();
		
		int excessLen = start + rLength;
		stream.setFlags(excessLen);
		
		// The visibility value goes to slot -188 before the glyph lookup, so it is stored even
		// when getGlyph returns null.
		int styleVal = info.styleHandler.isVisible(sID) ? 2 : 0;

		AttrHelper.setIntAttrWithIndex(context, recordId, 0x20000, level, -188, styleVal);
		FormatAttributes fa = painter.getGlyph(sID);  
		if (fa != null) {
			// bColor is the color from the most recent 0x101e record in this body; null, when no
			// brush was read or readBrush returned null, clears any back color on the glyph.
			if (bColor != null) {
				fa.setBackColor(bColor);
				fa.setBackColorSet(true);
				if (fa.isWidthSet()) {
					fa.setFontColor(bColor);
				}
			} else {
				fa.setBackColor((com.android.a.a.g) null);
				fa.setBackColorSet(false);
			}
			
			int styleIndex = AttributeUtils.getStyleIndex(fa,  context.getModel().getRecordCache());
			AttrHelper.setIntAttrWithIndex(context, recordId, 0x20000, level, 0xa, styleIndex);
		}
		
	}
	
	/**
	 * Decodes one 0x101d body: a sub-header giving subType, a required 0x1033 marker, then inner
	 * records until 0x1034. It returns true when a phase 3, subType 0 outline or embedded-data
	 * record was applied, which parseRecords uses to skip its default writes.
	 */
	private boolean parseBody() {
		com.android.a.a.g colorValue = null;
		boolean autoSetted = false; 
		boolean settedByPaper = false;
		
		int rLength = stream.readShort();
		int start = stream.available();
		subType = stream.readShort();
		int excessLen = start + rLength;
		stream.setFlags(excessLen);

		// Both bit sets start again for every body; the readers below change them and the end of
		// this method stores them.
		flags = 0x30;
		styleFlags = 0x8141;
		if (stream.readInt() !=  0x1033) {
			stream.setFlags(stream.available() - 2);  // unread(2);
			return false;
		}
		
		int available = stream.readShort();
		stream.truncate(available);
    	
		// set by 0x851 and only valid for the record right after it
		boolean flag = false; 
		int id;
		do {
			id = stream.readInt();
			switch (id) {
            case 0x851:
				flag = true;
            	stream.truncate(6);
            	// continue jumps to the loop test and skips the flag reset at the bottom, so flag
            	// reaches the next record; 0x1062 and 0x857 also continue, so a flag set before
            	// them stays pending past them.
            	continue;
            case 0x1007:
                applyLineShape();
                break;
			case 0x101e:
				// The color is only consumed by a later 0x1026 record, so a brush read after the
				// 0x1026 has no effect on the glyph.
				colorValue =  readBrush();
				break;
			case 0x101f:
				readCoefficients();
				break;
			case 0x1021:
                stream.truncate(2);
                phase = stream.readShort();
                break;
			case 0x1020:
				readStyleRecord();
				break;
			case 0x1062:
				readFill();
				continue;
			case 0x857:
				readPenColor();
				autoSetted = true;
				continue;
			case 0x856:
				readOpacity();
				break;
			case 0x1026:
				applyStyle(colorValue);
				break;
			case 0x104e:
				readNamedItem();
				break;
			case 0x100a:
				// Phase 3 with subType 0 writes targets 19 and 0x45 and marks the shape as
				// transformed; every other case writes target 0x44 only.
				if (phase == 3 && subType == 0) {
					this.painter.readOutlineRecord(true);
					this.painter.applyOutline(0x40000, -1, 19, this.painter.colorParams);
					this.painter.applyOutline(0x40000, -1, 0x45, this.painter.colorParams);
					transformed = true;
					settedByPaper = true;
				} else {
					this.painter.readOutlineRecord(true);
					this.painter.applyOutline(0x40000, -1, 0x44, this.painter.colorParams);
				}
				break;
			case 0x1066:
                if (phase == 3 && subType == 0) {
                    this.painter.readEmbeddedData();
					this.painter.applyOutline(0x40000, -1, 0x45, this.painter.colorParams);
					this.painter.applyOutline(0x40000, -1, 19, this.painter.colorParams);
                	transformed = true;
                	settedByPaper = true;
                }
                else {
                    this.painter.readEmbeddedData();
                    this.painter.applyOutline(0x40000, -1, 0x44, this.painter.colorParams);
                }
				break;
			case 0x1025: {
				int styleId;
				// For example mode 1 gives style id 8 for subType 0 and 9 for subType 1; other
				// subTypes are skipped, by one record when a 0x851 came just before and by a whole
				// group otherwise.
				if (subType == 0)
					styleId = this.mode*2 + 6;
				else if (subType == 1)
					styleId = this.mode*2 + 7;
				else
					styleId = -1;

				if (styleId == -1) {
					if (flag) {
						this.painter.skipRecords(1);
					} else {
						this.painter.skipGroup(true);
					}
				} else {
					this.info.styleHandler.parse(styleId);
				}
				break;
			}
			case 0x1033:
				if (flag) {
					this.painter.skipRecords(2);
				} else {
					this.painter.skipGroup(false);
				}
				break;
			// Unknown inner records carry a short length, which is handed to truncate.
			default:  
				int len = stream.readShort();
				stream.truncate(len);
                break;
			}
			flag = false;
        } while (id != 0x1034);

		// When the body was not disabled, mode 0 maps subType 0, 1, 2 to bits 0x10, 0x20, 0x200,
		// and any other mode maps subType 0, 1 to 0x40, 0x80; when it was disabled, a pen color
		// read in the body is overwritten with 0.
		if (enabled) {
			if(mode == 0) {
				if(subType == 0) {
            		info.flagBits |= 0x10;
            	}
				else if(subType == 1) {
            		info.flagBits |= 0x20;            	
            	}else if(subType == 2) {
            		info.flagBits |= 0x200;
            	}
			} else if (subType == 0) {
        		info.flagBits |= 0x40;            	
        	}
        	else if (subType == 1) {
        		info.flagBits |= 0x80;            	
        	}
		}  
        else if (autoSetted) {
			AttrHelper.setIntAttrTwo(context, recordId, 0x20000, level, 0x1d, -138, 0);
        }				
		// 还原enabled状态
		enabled = true;
		// flags and styleFlags are stored under -190 and -189 of the current level.
		if (level < 5) {
			AttrHelper.setIntAttrWithIndex(context, recordId, 0x20000, level, -190, flags);
			AttrHelper.setIntAttrWithIndex(context, recordId, 0x20000, level, -189, styleFlags);
		}
		return settedByPaper;
    }
	
	/**
	 * Starts at 0x30 in each body; applyLineShape ORs in 2 or 0x40 and readNamedItem toggles 0x10.
	 */
	private int flags; // wFlags
	/**
	 * Bits 0 to 3 hold one kind value (1 from coefficients, 4 or 8 from fill, 8 from a style
	 * record), bits 4 to 15 are rebuilt by readBrush, and bit 16 is set or cleared by readFill.
	 */
	private int styleFlags;

	/**
	 * Reads four shorts and merges them into the -140 bit set of the current level, writing the
	 * numeric values to their own slots.
	 */
	private void readStyleRecord() {
		int rLength = stream.readShort();
		int start = stream.available();
		this.styleFlags = ((this.styleFlags & 0x1FFF0) | 8);
		short some = stream.readShort();
		short wLineWidth = stream.readShort();
		short wSymbol = stream.readShort();
		short wKind = (short) stream.readShort();
		int excessLen = start + rLength;
		stream.setFlags(excessLen);
		
		int styleData = AttrHelper.getIntAttrB(context, this.recordId,
				0x20000, level, 0x1d, -140);

		// The first and third values are stored only when they lie between 2 and 31999; the line
		// width is always stored after being clamped to 1..31999.
		if ((some > 1) && (some < 32000)) {
			AttrHelper.setFloatAttrFull(context, this.recordId, 0x20000,
					level, 0x1d, -137, (float) some);
		}

		if (wLineWidth < 1) wLineWidth = 1;
		else if (wLineWidth > 31999) wLineWidth = 31999;	

		AttrHelper.setIntAttrTwo(context, this.recordId, 0x20000,
				level, 0x1d, -139, wLineWidth);

		// The 0x20 bit is toggled, not set, so each 0x1020 record for the same slot flips it
		// again.
		styleData = styleData ^ 0x20;

		if ((wSymbol > 1) && (wSymbol < 32000)) {
			AttrHelper.setIntAttrTwo(context, this.recordId, 0x20000, 
					level, 0x1d, -136, wSymbol);
		}

		if ((wKind & 4) == 4) 
			styleData = styleData | 0x80;

		if ((wKind & 2) == 2) 
			styleData = styleData | 0x100;

		// Bit 0x200 of the stored value flips when bit 1 of wKind is clear, while bits 4 and 2 of
		// wKind only ever add 0x80 and 0x100.
		if ((wKind & 1) != 1) 
			styleData = styleData ^ 0x200;

		AttrHelper.setIntAttrTwo(context, this.recordId, 0x20000, 
				level, 0x1d, -140, styleData);

    }

	/**
	 * Reads nine ints; dwIsDefault chooses whether the fill changes styleFlags and which of the
	 * other eight values are written to the attribute slots.
	 */
	private void readFill() {
		int rLength = stream.readShort();
		int start = stream.available();
		
		int lDate1 = stream.readInt();
        int lDate2 = stream.readInt();
        int rgbMin = stream.readInt();
        int rgbMax = stream.readInt();
        int nMinType = stream.readInt();
        int nMaxType = stream.readInt();
        int valAxisKind = stream.readInt();
        int valDateKind = stream.readInt();
        int dwIsDefault = stream.readInt();

        if (FileUtil2.isBitSet(dwIsDefault, 4) 
        		|| FileUtil2.isBitSet(dwIsDefault, 7)) {
        	// The else branch is reached only when flag 4 is clear, flag 7 is set and bits 0, 1,
        	// 2, 3 and 5 are all set; it then only sets bit 16 of styleFlags.
        	if (FileUtil2.isBitSet(dwIsDefault, 4) 
        			|| ((dwIsDefault & 0x0000002F) != 0x0000002F)) {
        		styleFlags = (styleFlags & 0x1FFF0) | 0x4;
        		if (FileUtil2.isBitSet(dwIsDefault, 7)) {
        			styleFlags = styleFlags | 0x10000;
        		} else {
        			styleFlags = styleFlags & 0x0000FFFF;
        		}
        		
        		int styleData = AttrHelper.getIntAttrB(context, recordId, 
        				0x20000, level, 0x1d, -140);
        		// Each clear flag among 0, 1, 2, 3, 5 and 6 writes its value or pair and toggles
        		// one styleData bit; with dwIsDefault 0x10 all six are written and 0x400, 0x800,
        		// 0x2000, 0x4000, 0x1000 and 0x8000 all flip.
        		if (!FileUtil2.isBitSet(dwIsDefault, 0)) {
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -468, encodeDate(lDate1, valAxisKind));
        			styleData ^= 0x400;
        		}
        		if (!FileUtil2.isBitSet(dwIsDefault, 1)) {
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -469, encodeDate(lDate2, valAxisKind));
        			styleData ^= 0x800;
        		}
        		if (!FileUtil2.isBitSet(dwIsDefault, 2)) {
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -471, rgbMax);
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -472, rgbMin);
					styleData ^= 0x2000;
        		}
        		if (!FileUtil2.isBitSet(dwIsDefault, 3)) {
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -473, nMaxType);
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -474, nMinType);
        			styleData ^= 0x4000;
        		}
        		if (!FileUtil2.isBitSet(dwIsDefault, 5)) {
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -470, valAxisKind);
        			styleData ^= 0x1000;
        		}
        		// valDateKind is converted with valAxisKind as its kind, the same way as the two
        		// dates.
        		if (!FileUtil2.isBitSet(dwIsDefault, 6)) { 
        			AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        					level, 0x1d, -475, 
        					encodeDate(valDateKind, valAxisKind));
        			styleData ^= 0x8000;
        		}
        		
        		AttrHelper.setIntAttrTwo(context, recordId, 0x20000,
        				level, 0x1d, -140, styleData); 
        		
        	} else {
        		if (FileUtil2.isBitSet(dwIsDefault, 7)) {
        			styleFlags = (styleFlags | 0x10000);
        		}
        	}
        } else {
        	// With neither flag 4 nor flag 7 set, only the kind bits of styleFlags change, to 8.
        	styleFlags = ((styleFlags & 0x1FFF0) | 0x8);
        }
		
		// Done after all reads so the whole record is consumed whichever branch ran.
		stream.setFlags(start + rLength);
	}

	/**
	 * Reads five doubles and a flag short; each value is written only when its flag bit is clear.
	 */
	private void readCoefficients() {
		int rLength = stream.readShort();
		int start = stream.available();
		
		this.styleFlags = ((this.styleFlags & 0x1FFF0) | 0x1);
		double x1p = stream.readDouble();
		double x2p = stream.readDouble();
		double y1p = stream.readDouble();
		double y2p = stream.readDouble();
		double x0p = stream.readDouble();
		short flag = (short) stream.readShort();

		// values are stored as powers of ten
		if ((flag & 0x20) == 0x20) {
			// For example a stored 2.0 becomes 100.0.
			x1p = Math.pow(10.0, x1p);
			x2p = Math.pow(10.0, x2p);
			y1p = Math.pow(10.0, y1p);
			y2p = Math.pow(10.0, y2p);
			x0p = Math.pow(10.0, x0p);
		}
		
		int excessLen = start + rLength;
		stream.setFlags(excessLen);
		
		// 0x5F has bits 0 to 4 set, so every value that is written clears its own bit here.
		int styleData = 0x0000005F;
		if ((flag & 0x1) != 0x1) {
			styleData = styleData ^ 0x1;
			AttrHelper.setDoubleAttr(context, recordId, 0x20000, level, 
					135, x1p);
		}
		
		if ((flag & 0x2) != 0x2) {
			styleData = styleData ^ 0x2;
			AttrHelper.setDoubleAttr(context, recordId, 0x20000, level, 
					136, x2p);
		}

		if ((flag & 0x4) != 0x4) {
			styleData = styleData ^ 0x4;
			AttrHelper.setDoubleAttr(context, recordId, 0x20000, level,
					137, y1p);
		
		}
		if ((flag & 0x0008) != 0x0008 ) {
			styleData = styleData ^ 0x8;
			AttrHelper.setDoubleAttr(context, recordId, 0x20000, level, 
					138, y2p);
		}
		if ((flag & 0x0010) != 0x0010 ) {
			styleData = styleData ^ 0x10;
			AttrHelper.setDoubleAttr(context, recordId, 0x20000, level, 
					139, x0p);
		}
		
		if ((flag & 0x40) == 0x40 ) {
			styleData = styleData | 0x80;
		}
		
		if ((flag & 0x80) == 0x80 ) {
			styleData = styleData | 0x100;
		}

		// The -140 slot is replaced outright rather than merged with the value read back, unlike
		// readStyleRecord and readFill.
		AttrHelper.setIntAttrTwo(context, recordId, 0x20000, 
				level, 0x1d, -140, styleData);
	}
	
	/**
	 * Rebuilds bits 4 to 15 of styleFlags from three selectors, writes gradient angle attributes,
	 * and returns the palette color for a later 0x1026 record, or null when bit 0x0001 of the
	 * format word is set.
	 */
	private com.android.a.a.g readBrush() {
		int rLength = stream.readShort();
		int start = stream.available();
		
		int fFollow = stream.readStatus();
		// Only the kind bits and bit 16 survive; each selector 0 to 3 then adds one bit per group,
		// and any other value adds none.
		this.styleFlags &= 0x1000f;
		if (fFollow == 0) {
			styleFlags = styleFlags | 0x10;
		} else if (fFollow == 1) {
			styleFlags = styleFlags | 0x40;
		} else if (fFollow == 2) {
			styleFlags = styleFlags | 0x20;
		} else if (fFollow == 3) {
			styleFlags = styleFlags | 0x80;
		}
		
		int fFromWall = stream.readStatus();
		if (fFromWall == 0) {
			styleFlags = styleFlags | 0x100;
		} else if (fFromWall == 1) {
			styleFlags = styleFlags | 0x400;
		} else if (fFromWall == 2) {
			styleFlags = styleFlags | 0x200;
		} else if (fFromWall == 3) {
			styleFlags = styleFlags | 0x800;
		}
		
		int fFromFloor = stream.readStatus();
		if (fFromFloor == 0) {
			styleFlags = styleFlags | 0x1000;
		} else if (fFromFloor == 1) {
			styleFlags = styleFlags | 0x4000;
		} else if (fFromFloor == 2) {
			styleFlags = styleFlags | 0x2000;
		} else if (fFromFloor == 3) {
			styleFlags = styleFlags | 0x8000;
		}
		
		stream.truncate(21);
		
		int gmFMCOPC = stream.readShort();
	    short gmPCR = (short) stream.readShort();
	    // bring the palette index into the range 8..63
	    while (gmPCR > 63) 
	    	gmPCR -= 56;
	    while (gmPCR < 8)
	    	gmPCR += 8;
		// For example index 70 becomes 14, 3 becomes 11, and -5 becomes 3 and then 11.
		com.android.a.a.g colorValue = info.model.colorPalette[gmPCR];
		int deg = stream.readInt();
		// Angles outside 0..90 other than 255 are mirrored as 90 - deg, so 120 gives -30 and -10
		// gives 100.
		if (deg < 0 || deg > 90) {
			if (deg != 255)  {
	    		if (deg != 255) {
	    			deg = 90 - deg;
	    		}
	    	} 
		}

	    int nDeg = 90;
	    // A field of 1 with angle 255 writes -256 and leaves no angle; 2 and 3 force 90 and -90;
	    // every other case keeps deg, including 255 itself.
	    int fft = FileUtil2.extractBits(2, 3, gmFMCOPC);
	    if (fft == 1 && deg == 255) {	   
	    	AttrHelper.setIntAttrTwo(context, this.recordId, 0x20000, level, 0x1a,
					-256, 1);
	    	nDeg = 0;
	    } else if (fft == 2) {  
	    	nDeg = 90;
        } else if (fft == 3) {    
        	nDeg = -90;
        } else {
        	nDeg = deg;
        }

        // When bit 0x20 is set the angle is dropped, so -255 is written only when bit 0x20 is
        // clear and the angle is not zero.
        if ((gmFMCOPC & 0x20) != 0x20) {
        	AttrHelper.setIntAttrTwo(context, this.recordId, 0x20000, level, 0x1a,
					-149, 0);
        } else {
        	nDeg = 0;
        }

        if (nDeg != 0) {
        	AttrHelper.setIntAttrTwo(context, this.recordId, 0x20000, level, 0x1a,
					-255, nDeg);
        }    
        
        int excessLen = start + rLength;
		stream.setFlags(excessLen);
		
        if ((gmFMCOPC & 0x0001) == 0x0001) {
        	colorValue = null;
        }
		return colorValue;
	}
	
	/**
	 * Reads a frame style into the converter and applies it to the target chosen by phase and
	 * subType; phase 3 writes to the 0x40000 group with index -1 instead of the current level.
	 */
	private void applyLineShape() {
		this.painter.readFrameStyle();
		int[] values = this.painter.styleFlags;
		if (phase == 0) {
			if (values[0] == 1 && values[4] == 0) {
				// Disabling here skips the flagBits update at the end of parseBody and lets a pen
				// color read in the same body be reset to 0.
				enabled = false;
				return;
			}
			this.painter.applyProperties(0x20000, level, 70, values);
		} else if (phase == 1) {
			flags |= 2;
			this.painter.applyProperties(0x20000, level, 71, values);
		} else if (phase == 2) {
			flags |= 0x40;
			this.painter.applyProperties(0x20000, level, 82, values);
		} else if (phase == 3 && subType == 0) {
			this.painter.applyProperties(0x40000, -1, 27, values);
			this.painter.applyProperties(0x40000, -1, 75, values);
		} else if (phase == 3 && subType == 1) {
			this.painter.applyProperties(0x40000, -1, 74, values);
		}
	}
	
	/**
	 * Reads a short id from an int-length record, maps it to a label and stores the label's format
	 * type and string index for the current level.
	 */
	private void readNamedItem() {
		int rLength = stream.readInt();
		int start = stream.available();
		short attrId = (short) stream.readShort();
		int excessLen = start + rLength;
		stream.setFlags(excessLen);
		
		// Ids of 59 and above use their hex text directly; lower ids use it only when
		// resourceStrings knows it, so id 10 becomes "a" or else "INNER_a".
		String sKey = attrId >= 59 ? Integer.toHexString(attrId) : 
			info.model.resourceStrings.get(Integer.toHexString(attrId)) == null? 
					"INNER_"+Integer.toHexString(attrId) : 
						Integer.toHexString(attrId);
		String label = info.model.resolveFontName(sKey);

		if (label == null) {
			return;
		}
		
		// The toggle happens before the format check, so a label with no known format type still
		// changes flags.
		this.flags ^= 0x10;
		
		int valueType = FormatTypeResolver.detectFormatType(label);
		if (valueType == -1 || label == null) {
			return;
		}

		AttrHelper.setIntAttrTwo(context, recordId, 0x20000, 
				level, 0x19, -260, valueType);

		int iAttr0 = AttrHelper.getIntAttrDThird(context, recordId, 0x20000, level, 0x19);
		// The label is looked up among the string attributes and its index is stored under 0x19 of
		// this level.
		int nKey = AttrHelper.findStringAttr(context, 268435485, 
				iAttr0, 0x7c, label);
		AttrHelper.setIntAttrWithIndex(context, recordId, 0x20000, level, 0x19, nKey);  
		
	}
	
	/**
	 * Skips four bytes, reads the pen color status and stores it under -138; parseBody treats this
	 * record as an explicit pen setting.
	 */
	private void readPenColor() {
		int rLength = stream.readInt();
		int start = stream.available();
		stream.truncate(4);
		int gmPC = stream.readStatus();
	    AttrHelper.setIntAttrTwo(context, recordId, 0x20000, level, 0x1d, -138, gmPC);
	    int excessLen = start + rLength;
		stream.setFlags(excessLen);
	}
	
	/**
	 * Skips four bytes, keeps the opacity value in the field and stores it under -148 of the
	 * current level.
	 */
	private void readOpacity() {
		int rLength = stream.readShort();
		int start = stream.available();
		
		stream.truncate(4);
		opacity = (int) stream.readShort();
		int excessLen = start + rLength;
		stream.setFlags(excessLen);
		
		AttrHelper.setIntAttrTwo(context, recordId, 0x20000, level, 0x1a, -148,
				opacity);

	}
	
	/**
	 * Both branches parse text records first, then apply to targets 72 and 66 when the shape was
	 * transformed or mode is not 0, and to 27 and 19 otherwise.
	 */
	private void emitShape() {
		if (this.transformed || this.mode != 0) {
            this.painter.parseTextRecords(true);
            this.painter.applyProperties(0x40000, -1, 72, this.painter.styleFlags);
            this.painter.applyOutline(0x40000, -1, 66, this.painter.colorParams);
        } else {
            this.painter.parseTextRecords(true);
            this.painter.applyProperties(0x40000, -1, 27, this.painter.styleFlags);
            this.painter.applyOutline(0x40000, -1, 19, this.painter.colorParams);
        }
	}
	
	/**
	 * Reads the header, then dispatches records until 0x1034, counting 0x101d bodies in level;
	 * flag only matters for the 0x104f bounds record.
	 */
	protected void parseRecords(boolean flag) {
		boolean settedByPaper = false;
		
		this.readHeader();
		
		// Mode 0 starts at -1, so its bodies take levels 0, 1 and then 4 instead of 2, and a
		// fourth reaches 5 and is skipped; mode 1 starts at 1 and takes 2 and 3 before skipping.
		this.level = this.mode*2-1;
		int id;
    	do
    	{
    		id = stream.readInt();
    		switch (id)
    		{
    		case 0x1025:
    			this.info.styleHandler.parse(mode + 4);
                break;
    		case 0x101d:
    			if (++this.level > 3) 
                	this.painter.skipGroup(true);
                else
                {
                	if(this.level == 2 && this.mode == 0)
                		this.level = 4;
                	settedByPaper |= parseBody();
                }
                break;
    		case 0x1032:
    			emitShape();
    			// Emitting the shape counts as having set the paper, which stops the default
    			// writes below.
    			settedByPaper = true;
    			break;
    		case 0x1014:
    			new ChartRecordParser(stream, this.context, this.recordId, mode, this.info).parse();
    			break;
    		case 0x104f:
       		 	readBounds(flag);
    			break;
    		default:
    			// Records at this level carry an int length, while unknown records inside a body
    			// carry a short one.
    			int length = stream.readInt();
    			stream.truncate(length);
    			break;
    		}
    	} while (id != 0x1034);
    	
    	// Mode 0 groups that set nothing themselves and did not reach level 4 get default values
    	// under targets 27 and 19.
    	if (this.mode == 0 && !settedByPaper && this.level != 4) {
			AttrHelper.setIntAttrEx(context, this.recordId,
					0x40000, 27, -155, 1);
			AttrHelper.setIntAttrEx(context, this.recordId,
					0x40000, 19, -210, 1);
    	}

    	// Level 0 here means exactly one body was decoded in mode 0.
    	if(this.mode == 0 && this.level == 0)
    		info.flagBits |= 0x20;
	}
	
	/**
	 * In mode 0 with flag set, reads four unsigned bytes as fractions after an int length; every
	 * other case reads a short length and passes it to truncate.
	 */
	protected void readBounds(boolean flag) {
		int isize;
		if(mode == 0 && flag) {
	         isize = stream.readInt();
	         int start = stream.available();
	         int l = 4;
	          stream.truncate(l);
	         float r1, r2, r3, r4;
	         // Each byte is divided by 4000, so a byte of 200 gives 0.05.
	         r1 = stream.readUnsignedByte() / 4000f;
	         r2 = stream.readUnsignedByte() / 4000f;
	         r3 = stream.readUnsignedByte() / 4000f;
	         r4 = stream.readUnsignedByte() / 4000f;
	         
	         // The four fractions are stored only when width and height are positive and each
	         // origin plus extent stays within 1, or 1.01 vertically.
	         if((r3 > 0) && (r4 > 0) && (r1+r3 <= 1) && (r2 + r4 <= 1.01)) {
	        	 AttrHelper.setFloatAttr(context, this.recordId,
	        			 0x40000, 16211, r1);
	        	 AttrHelper.setFloatAttr(context, this.recordId,
	        			 0x40000, 16212, r2);
	        	 AttrHelper.setFloatAttr(context, this.recordId,
	        			 0x40000, 16213, r3);
	        	 AttrHelper.setFloatAttr(context, this.recordId,
	        			 0x40000, 16214, r4);
	         }
	          
	          int excessLen = start + isize;
	 		 stream.setFlags(excessLen);
		} else {
			int len = stream.readShort();
	         stream.truncate(len);

		}
	}

}
