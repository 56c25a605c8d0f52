/*
 * Measures character advances, baseline offsets and line heights for one font. It starts from the
 * inherited scaled metrics, then applies size- and family-specific corrections chosen by
 * fontSpec.familyHash and by the rounded point size in tenths. Raw widths from measureChar are
 * kept in the shared FontCache matrices, indexed by the row and slot bits of the plane or fontname
 * argument, with -1 marking an unmeasured slot; measureCharStyled uses the single cachedWidth
 * field instead. Every width path runs scaleAdvance before its corrections, so size, strike mode,
 * scale and charSpace come first. getHeightFor stores its result in cachedHeight, so the first
 * call fixes the height for later calls.
 */
package emo.ss.font.cache;

import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.ScaledFontMetrics;
import emo.simpletext.layout.CharStyle;

import java.util.HashMap;

/**
 * Font metrics that apply per-font adjustments to advance widths and line heights, keyed by
 * fontSpec.familyHash, at fixed point sizes.
 */
public class ScriptFontMetrics extends ScaledFontMetrics {

	public ScriptFontMetrics(CompatFont font) {
		super(font);
	}

	/**
	 * Returns true for the first group of families when the rounded size is one
	 * FontCache.indexOfStandardSize recognises; family 746792 also returns true at sizes 115 and
	 * 15; every other family returns false.
	 */
	private boolean needRound(int name) {
		// The int cast drops the fraction, so 10.5 becomes 10 here, unlike the tenths value f used
		// by the width methods.
		float sz = (int) Math.abs(MeasureUtil.pixelsToRoundedUnit(this.fontSize));
		switch (name) {
    	case -1858986692:
    	case -1547891447:
    	case -1349033639:
    	case 650348:
    	case 772106:
    	case 857276:
    	case 1216112:
    	case 1280674:
    	case 444932784:
    	case 499763907:
    	case 766224877:
    	case 802856630:
    	case 1182990432:
    	case 1871484359:
    		break;

    	case 746792:
    		// If the size is neither 115, 15 nor standard, the break reaches the standard-size
    		// check below, which then returns false.
    		if (sz != 115 && sz != 15 && FontCache.indexOfStandardSize(sz) == -1) {
    			break;
    		}
    		return true;

        default:
            return false;
    	}
		return FontCache.indexOfStandardSize(sz) != -1;
	}

	/**
	 * The raw width is measured only while cachedWidth is still -2; after that the stored width is
	 * scaled again on every call, and c only affects the checks and corrections that follow.
	 */
	@Override
	public float measureCharStyled(char c, CharStyle style, int category) {
		// -2 marks a width that has not been measured yet
		if (cachedWidth == -2.0f) {
            // A middle dot (183) in a CJK font is measured as '囧'; when
            // FontFileParseKit.canDisplay() is false the raw width is fixed at 1000 without
            // measuring.
            if (c == 183 && fontSpec.cjk) {
                c = '囧';
            }
            cachedWidth = !FontFileParseKit.canDisplay() ? 1000 : measureChar(c);
		}
        float w = scaleAdvance(cachedWidth, style);
        // An ideographic space with smallCaps 1 is narrowed to 80%.
        if (c == '　' && style.smallCaps == 1) {
        	w *= 0.8f;
        }
        if (this.style == 1 || this.style == 3) {
        	float fsz;
        	if (this.fontSpec.familyHash == 746792) {
        		if ((category & 1) != 0) {
        			fsz = MeasureUtil.pixelsToRoundedUnit(this.fontSize);
        			fsz = Math.abs(fsz - 28);
        		} else {
        			fsz = MeasureUtil.pixelsToRoundedUnit(this.fontSize);
        			fsz = Math.abs(fsz - 14);
        		}
        	} else if (this.fontSpec.familyHash == 1280674 || this.fontSpec.familyHash == 845309149) {
        		fsz = this.fontSize;
        	}
        }

		// charSpace is added here only for category bit 27 or for characters FontNameUtil marks as
		// taking leading or trailing spacing; scaleAdvance has already added it once for any style
		// other than DEFAULT.
		if (style.charSpace != 0 && (FontNameUtil.hasBit(category, 27) || FontNameUtil.takesTrailingSpacing(c) || FontNameUtil.takesLeadingSpacing(c))) {
			w += style.charSpace;
		}
		// Negative widths clamp to zero before any family correction runs.
		if (w < 0)
			return 0;
		// f is the rounded point size times ten, so 10.5 pt gives 105 and 11 pt gives 110; the
		// cases below compare against these tenths.
		float f = (MeasureUtil.pixelsToRoundedUnit(fontSize) * 10);
		switch (fontSpec.familyHash) {
		case -1858986692:
		case 802856630:
		case 1871484359:
			if (f == 100 || f == 130 || f == 160) {
				w += 0.7f;
			} else if (f == 110 || f == 140 || f == 170) {
				w += 1.4F;
			}
			break;
		case -1547891447:
			// Adds 0.5 and truncates to round to a whole unit, so 7.6 becomes 8 and 7.4 becomes 7;
			// at 110 a small offset is then added, giving 8.181816.
			w = (int) (w + 0.5);
			if (f == 110) {
				w = (float) (w + 0.181816);
			}
			break;
		case -1349033639:
			w = (int) (w + 0.5);
			break;
		case 660950565:
			// At size 100 this family returns at once with 97% of the width.
			if (f == 100) {
				return (float) (w * 0.97);
			}
			break;
		case 766224877:
			// Sizes not listed keep w unchanged.
			switch ((int) f) {
            case 100:
                w -= 0.35f;
                break;

            case 110:
                w += 0.35f;
                break;

            case 140:
                w *= 1.0446265f;
                break;

            case 160:
                w -= 0.125f;
                break;
            	}
				break;
		case 650348:
		case 772106:
		case 857276:
		case 1216112:
		case 1280674:
		case 1182990432:
			switch ((int) f) {
			case 100:
			case 130:
			case 160:
				w += 0.7f;
				break;

			case 80:
				w *= 1.125f;
				break;

			case 110:
				w *= 1.097f;
				break;

			case 140:
			case 170:
				w += 1.4F;
				break;
			// At 200 the multiplier depends on style: 1.03 for styles 1 and 3, 1.055 otherwise.
			case 200:
				if (this.style == 1 || this.style == 3) {
					w *= 1.03f;
				} else {
					w *= 1.055f;
				}
				break;
			}
			break;
		case 746792:
			// Size 105 leaves the width as is; at 110 and 80, styles 1 and 3 scale while other
			// styles round; every other size rounds.
			if (f == 105)
				break;
			else if (f == 110) {
				if (this.style != 1 && this.style != 3) {
					w = (int) (w + 0.5);
				} else {
					w *= 1.077106f;
				}
			}
			else if (f == 80) {
				if (this.style != 1 && this.style != 3) {
					w = (int) (w + 0.5);
				} else {
					w *= 1.068f;
				}
			} else {
				w = (int) (w + 0.5);
			}
			break;
		case 444932784:
			switch ((int) f) {
            case 100:
            case 130:
            case 160: 
                w += 0.7f;
                break;

            case 80:
                w *= 1.125f;
                break;

            case 110:
                w *= 1.0726f;
                break;

            case 140:
            case 170:
            	w += 1.4F;
            	break;
            case 200:
                if (this.style == 1 || this.style == 3) {
                    w *= 1.03f;

                } else {
                	 w *= 1.055f;
                }
                break;
            	}
			break;
		// Only sizes 80, 100 and 110 change the width; a width of 10 at size 100 becomes 9.8.
		case 1010838:
			switch ((int) f) {
			case 80:
				w = (float) (w * 1.05);
				break;
			case 100:
				w = (float) (w * 0.98);
				break;
			case 110:
				w = (float) (w * 1.03);
				break;
			}
			break;
			
		default:
			break;
		}
		return w;
	}

	@Override
	public float measureCharFlagged(char c, CharStyle style, int plane, int flags) {
		int fstyle = this.style;
		// A space or no-break space in style 1 or 3 is looked up in the style 0 matrix when flag
		// bit 1 is set or the family is one of the two listed.
		if ((c == ' ' || c == (char)0xA0) &&
			(this.style == 1 || this.style == 3)
				&& ((flags & 1) != 0
				|| fontSpec.familyHash == 499763907
				|| fontSpec.familyHash == 63529059)
			) {
			fstyle = 0;
		}
		
		// The matrix is keyed by family and fstyle, so the substituted space reads and writes the
		// style 0 table.
		float [][]matrix = FontCache.getMatrix(fontSpec.familyHash, fstyle);
		
		// Bits 16-23 of plane select the row and the low byte selects the slot; l must stay below
		// the row length from blockSizes.
		int h = (plane >> 16) & 0xFF;
        int l = plane & 0xFF;


        // Rows are created on first use, sized from FontNameUtil.blockSizes[h] and filled with -1
        // so each unmeasured slot is recognised.
        if (matrix[h] == null) {
        	int length = FontNameUtil.blockSizes[h];
            matrix[h] = new float[length];

            for (int i = 0; i < length; i++) {
            	matrix[h][i] = -1;
            }
        }
        
        if (matrix[h][l] == -1) {
        	
        	 // With flag bit 4, 0x1F is measured as U+F0AC, and any char whose top four bits are
        	 // clear moves into the 0xF000 block, so 'A' (0x41) is measured as U+F041; without the
        	 // flag, 0x1E is measured as a hyphen. The replaced c is also what the later checks
        	 // see.
        	 if ((flags & 4) != 0) {
                 // symbol characters are measured in the private use area
                 if (c == '\u001F') {
                     c ='\uF0AC';
                 } else if ((c & 0xF000) == 0) {
                     c = (char)(c + 0xF000);
                 }

             } else if (c == '\u001E') {
                 c = '-';

             } 
        	matrix[h][l] = measureChar(c);
        	if (c != '…') {
        		if (fontSpec.cjk) {
        		}
        	}
        	
        }
        
        float w0 = matrix[h][l];

        if (fstyle == 1 || fstyle == 3) {

	  		if ((plane & 0xF0000000) < 0x50000000) {
	  			if (this.fontSpec.cjk) {
	  				if (c == ' ') {
	  					char n = familyName.charAt(0);
	  				}
	  			}
	  		} else {
	  			if (c != '　' && !(this.fontSize > 30f 
                        && this.familyName.charAt(0) == '华')) {
                }
            }
        }
		
        // The matrix holds unscaled widths, so every CharStyle sharing this table gets its own
        // scaling here.
        float w = scaleAdvance(w0, style);
        // An ellipsis gets one extra unit after scaling.
        if (c == '…') {
        	w += 1;
        }
		if (style.charSpace != 0 ) {
			// A space with negative charSpace takes only 15% of it, so -4 subtracts 0.6;
			// characters FontNameUtil marks take the full charSpace.
			if (c == ' ' && style.charSpace < 0) {
				w += style.charSpace * 0.15f;
			} else if (FontNameUtil.takesTrailingSpacing(c) || FontNameUtil.takesLeadingSpacing(c)) {
				w += style.charSpace;
			}
		}
		if (w < 0)
			return 0;
		// Here the size passes through Math.abs and an int cast before the tenths are compared.
		int f = (int) (Math.abs(MeasureUtil.pixelsToRoundedUnit(fontSize)) * 10);
		switch (fontSpec.familyHash) {
		case -1858986692:
		case -1547891447:
		case -1349033639:
		case 499763907:
		case 766224877:
		case 802856630:
		case 1871484359:
			// indexOfSize takes the size in points; with an index s, printable ASCII chars read
			// their width from this family's array in charIndexMaps, while other chars and missing
			// entries round with +0.4, so 7.6 gives 8 and 7.5 gives 7.
			int s = FontCache.indexOfSize(f / 10f);
			if (s != -1) {
				HashMap buff = FontCache.charIndexMaps.get(new Integer(fontSpec.familyHash));
				if (buff == null || c <= ' ' || c >= 0x7F) {
					w = (int) (w + 0.4);
					break;
				}
				
				int[] bw = (int[]) buff.get(new Character(c));
				if (bw == null) {
					w = (int) (w + 0.4);
					break;
				}
				w = bw[s];
				// A zero entry is filled from charWidthMaps, converted with toPixelsInt and stored
				// back, so later calls read it directly; strike scaling is applied on this filling
				// call.
				if (w == 0) {
					float sw = (float) FontCache.charWidthMaps.get(new Integer(fontSpec.familyHash)).get(new Character(c))[s];
					bw[s] = MeasureUtil.toPixelsInt(sw);
					w = bw[s];
					if (style.strikeMode == 2) {
						w *= this.scriptData[0];
					} else if (style.strikeMode == 1) {
						w *= this.scriptData[2];
					}
				}
				break;
			} else {
				// Without a size index, family 499763907 is scaled by 1.03 at size 105 and left
				// unrounded; other families round below.
				if (fontSpec.familyHash == 499763907) {
					if  (f == 105){
						w *= 1.03f;
					}
					break;
				}
			}
			w = (int) (w + 0.4);
			break;

		case 650348:
		case 746792:
        case 772106:
        case 857276:
        case 1216112:
        case 1280674:
        case 444932784:
        case 1182990432:
        	// Printable ASCII gets a fixed width per size from this table via toPixelsInt, then
        	// strike scaling; unlisted sizes and other chars round with +0.5. Size 110 falls
        	// through and gets the width of 120.
        	if (c > ' ' && c < 127) {
		        switch (f) {
		        case 60:
		            w = MeasureUtil.toPixelsInt(3);
		            break;
		        case 72:
		            w = MeasureUtil.toPixelsInt(36F);
		            break;
		        case 80:
		        case 90:
		            w = MeasureUtil.toPixelsInt(4.5F);
		            // At 80 and 90, styles 1 and 3 widen the fixed width by 1.3.
		            if (this.style == 1 || this.style == 3) {
		                w *= 1.3f;
		            }
		            break;
		        case 100:
		            w = MeasureUtil.toPixelsInt(5.25F);
		            break;
		        case 110:
		        	MeasureUtil.toPixelsInt(6);
		        case 120:
		            w = MeasureUtil.toPixelsInt(6);
		            break;
		        case 140:
		            w = MeasureUtil.toPixelsInt(7.5F);
		            break;
		        case 160:
		            w = MeasureUtil.toPixelsInt(8.25F);
		            break;
		        case 180:
		            w = MeasureUtil.toPixelsInt(9);
		            break;
		        case 200:
		            w = MeasureUtil.toPixelsInt(10.5F);
		            break;
		        case 220:
		            w = MeasureUtil.toPixelsInt(11.25F);
		            break;
		        case 240:
		            w = MeasureUtil.toPixelsInt(12);
		            break;
		        case 260:
		            w = MeasureUtil.toPixelsInt(13.5F);
		            break;
		        case 280:
		            w = MeasureUtil.toPixelsInt(14.25F);
		            break;
		        case 360:
		            w = MeasureUtil.toPixelsInt(18);
		            break;
		        case 480:
		            w = MeasureUtil.toPixelsInt(24);
		            break;
		        default:
		            w = (int) (w + 0.5);
		            break;
		        }
		        // This reads the scriptData field, which scaleAdvance sets when the style has a
		        // strike mode.
		        if (style.strikeMode == 2) {
                    w *= this.scriptData[0];
                } else if (style.strikeMode == 1) {
                    w *= this.scriptData[2];
                }

            } else {
                w = (int) (w + 0.5);
            }
    		break;
		case 1010838:
			switch (f) {
			case 80:
				w = (float) (w * 1.05);
				break;
			case 100:
				w = (float) (w * 0.98);
				break;
			case 110:
				w = (float) (w * 1.03);
				break;
			}
			break;
		default:
			break;
		}

		// After the family corrections, a space gains one unit at size 60 and 80 for the listed
		// families and at 140 for family 766224877.
		if (c == ' ') {
            switch (f) {
            case 60:
                if (fontSpec.familyHash == 1871484359 
                        || fontSpec.familyHash == -1547891447) {
                    w += 1.0f;
                }
                break;
            case 80:
                if (fontSpec.familyHash == 746792
                        || fontSpec.familyHash == 1280674
                        || fontSpec.familyHash == 1216112
                        || fontSpec.familyHash == 857276
                        || fontSpec.familyHash == 772106
                        || fontSpec.familyHash == 650348) {
                    w += 1.0f;
                }
                if (fontSpec.familyHash == 766224877) {
                    w += 1.0f;
                }
                break;
            case 140:
                if (fontSpec.familyHash == 766224877) {
                    w += 1.0f;
                }
                break;
			}
		}
		return w;
	}
	
	
	/**
	 * For a width of 20 and a fontSpec.size of 25 this gives 10; the DEFAULT style gets only that
	 * size scaling.
	 */
	protected float scaleAdvance(float aw, CharStyle cs) {
        // The advance is scaled by fontSpec.size over 50; a size of 50 leaves it (field names as in the twin ScaledFontMetrics.scaleAdvance)
        // unchanged.
        float w = aw * this.fontSpec.size / 50.0f;
        if (cs != CharStyle.DEFAULT) {
            if (cs.strikeMode != 0) {
                // scriptData is reloaded for familyName and style on each call; mode 2 uses entry
                // 0 and mode 1 uses entry 2.
                scriptData = FontFileParseKit.getScriptData(familyName, style);
                if (cs.strikeMode == 2) {
                    w *= this.scriptData[0];
                } else if (cs.strikeMode == 1) {
                    w *= this.scriptData[2];
                }
            }
            // A width of 10 with scale 1.2 and charSpace -15 gives -3, which clamps to 0.
            w = w * cs.scale + cs.charSpace;
            if (w < 0) {
                w = 0;
            }
        }
        return w;
	}
	
	@Override
	public float getBaselineOffset(CharStyle em) {
		float offset = this.fontSpec.size / 2f;
        if (this.fontSpec.cjk) {
            offset += 0.04f;
        }
        if (em != CharStyle.DEFAULT) {
            if (em.strikeMode != 0) {
                scriptData = FontFileParseKit.getScriptData(familyName, style);
                if (em.strikeMode == 2) {
                    offset *= this.scriptData[0];
                } else if (em.strikeMode == 1) {
                    offset *= this.scriptData[2];
                }
            }
            if (em.smallCaps == 1) {
                offset *= 0.8f;
            }
            offset = offset * em.scale + em.charSpace * 2;
            if (offset < 0) {
                offset = 0;
            }
        }
        return offset;
	}

	@Override
	public float measureCachedChar(char c, CharStyle em, int fontname) {
		float[][] matrix = FontCache.getMatrix(fontSpec.familyHash, this.style);
		int h = (fontname >> 16) & 0xFF;
        int l = fontname & 0xFF;


        if (matrix[h] == null) {
            int length = FontNameUtil.blockSizes[h];

            matrix[h] = new float[length];

            for (int i = 0; i < length; i++) {
                matrix[h][i] = -1;
            }
        }

		if (matrix[h][l] == -1) {
	  		if ((c & 0xF000) == 0 ) {
				c = (char)(c + 0xF000);
			} 
	  		  
		    matrix[h][l] = measureChar(c);   
        }	
        float w = scaleAdvance(matrix[h][l], em);
		
        if (em.charSpace != 0 && (FontNameUtil.takesTrailingSpacing(c) || FontNameUtil.takesLeadingSpacing(c))) {
            w += em.charSpace;
        }
        return w;
	}
	
    @Override
    public float measureCachedCharFlags(char c, CharStyle em, int fontname, int flags) {
    	float[][] matrix = FontCache.getMatrixByName(familyName, this.style);
    	int h = (fontname >> 16) & 0xFF;
        int l = fontname & 0xFF;


        if (matrix[h] == null) {
            matrix[h] = new float[256];

            for (int i = 0; i < 256; i++) {
                matrix[h][i] = -1;
            }
        }

    	if (matrix[h][l] == -1) {
    		matrix[h][l] = measureChar(c);  
    		if ((0xF0000000 & fontname) == 0x50000000 && style == 1) {
    			matrix[h][l] *= 0.943F;
    		}
    	}
    	
    	return scaleAdvance(matrix[h][l], em);
	}

	@Override
    public float getLeadingFor(CharStyle em) {
        return super.getLeadingFor(em);
    }
    
    @Override
    public float getHeightFor(CharStyle em) {
    	float sz = (int) Math.abs(MeasureUtil.pixelsToRoundedUnit(fontSize));
    	int name = -1;
    	float rate = 1;
    	switch (fontSpec.familyHash) {
    	case -1858986692:
    	case -1547891447:
    	case -1349033639:
    	case 499763907:
    	case 766224877:
    	case 802856630:
    	case 1871484359:
    		name = fontSpec.familyHash;
    		break;
    	case 650348:
    	case 746792:
    	case 772106:
    	case 857276:
    	case 1216112:
    	case 1280674:
    	case 444932784:
    	case 1182990432:
    		name = 746792;
    		rate = sz == 115 ? 1.12f : 1.15f;
    		break;
    	
    	case 1010838:
    		rate = sz == 11 ? 1.26f : 1.23f;
    		break;
    	case 661408868:
                rate = 1.29f;
	 	default:
	 		break;
    	}
    	// The height is computed once while cachedHeight is negative; later calls return it
    	// whatever em is.
    	if (cachedHeight < 0) {

            if (name == -1 || FontCache.indexOfStandardSize(sz) == -1) {
            	// Ascent 10, descent 3, leading 2 and rate 1.15 give 17.25.
            	cachedHeight = ascent + descent + getLeadingFor(em);
            	cachedHeight *= rate;
				
			} else {
				HashMap<Float, Integer> sizeMap = FontCache.sizeIndexMaps.get(new Integer(name));
		    	// An entry of zero or less means the size is not yet converted; the value from
		    	// sizeWidthMaps goes through toPixelsInt, is stored back and is used without the
		    	// rate.
		    	int w = sizeMap.get(sz);
		    	if (w <= 0) {
		    		cachedHeight = MeasureUtil.toPixelsInt(FontCache.sizeWidthMaps.get(new Integer(name)).get(sz).floatValue());
		    		 sizeMap.put(new Float(sz), (int)cachedHeight);
		    	 } else  {
		    		 cachedHeight = w;
		    	 }
			}
    	}
        return cachedHeight;
    }

    @Override
    public int getLeading() {
        return (int)this.getLeadingFor(CharStyle.DEFAULT);
    }

    @Override
    public float getPlatformHeight(CharStyle cs) {
        // Families that needRound accepts at the current size report a platform height of 0;
        // others use the inherited value.
        if (needRound(fontSpec.familyHash)) {
            return 0;
        }
        return super.getPlatformHeight(cs);
    }

	// ---- the names FallbackFontMetrics and the cell text runs use ----

	/** The font's family name, as the runs read it. */
	public String fontName = familyName;

	/**
	 * Each of these methods passes its arguments unchanged to an inherited method under a
	 * different name.
	 */
	public float getBaseAscent(CharStyle attr) {
		return getSafeAscent(attr);
	}

	public float getBaseDescent(CharStyle attr) {
		return getSafeDescent(attr);
	}

	/** The line height, as the twin CompositeFont.measureHeight (getHeightFor). */
	public float getBaseHeight(CharStyle attr) {
		return getHeightFor(attr);
	}

	public float getBaseMaxAdvance(CharStyle attr) {
		return getMaxAdvanceFor(attr);
	}

	public float measureMaxAdvance(CharStyle attr) {
		return getMaxAdvanceFor(attr);
	}

	public float measureSymbol(char c, CharStyle attr, boolean textOnly, int flags) {
		return measureCharByStyle(c, attr, textOnly, flags);
	}

	public float measureWithFallback(char c, CharStyle attr, boolean textOnly, int flags) {
		return measureCharByType(c, attr, textOnly, flags);
	}

	/**
	 * This three-argument overload goes to measureCharWidth; it is not the one-argument
	 * measureChar used above for raw widths.
	 */
	public float measureChar(char c, CharStyle attr, boolean textOnly) {
		return measureCharWidth(c, attr, textOnly);
	}
}
