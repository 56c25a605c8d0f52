package emo.wp.layout;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.StyledView;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.model.AttributeStyleManager;

public final class ViewUtil {

    /**
     * Measures the characters of a run and stores the extent, flags and end index in the view.
     * Returns 0 when the run fits, 1 when the width is exceeded, 2 at a line break and 3 at a
     * page-type break character.
     */
    public static int layoutRun(char[] buffer, com.android.a.a.m fontMetrics, CharStyle charStyle, float width, TextLayoutEngine engine,
    							int offset, boolean level, int languageType, StyledView view, int flag, LayoutContext context, ParagraphAttributes pa, Document2 doc, int languageInfo, Paragraph para) {

    	short left2RightDirection;
		if (engine instanceof CompositeView) {
			CompositeView oldView = (CompositeView)engine;
			oldView.font = pa.font;
			oldView.charAttrs = pa.charPitch;
			oldView.color = context.autoSpace;
			left2RightDirection = oldView.getDirection();
		} else {
			left2RightDirection = 0;
		}

        boolean orphan = TextLayoutUtil.isBitSet(flag, 5);
		boolean oneWord = TextLayoutUtil.isBitSet(flag, 4);

        CompositeFont compFont = FontCache.getCompositeFont(fontMetrics.getFont());
        float spaceWidth = compFont.normalFont.measureCharWithFlags(' ', charStyle, level, languageInfo);
        float asianSpaceWidth = compFont.asianFont.getBaselineOffset(charStyle);

        char ch;
        char nextChar;
        float ht;
        int status;
        int i;
        int ilen = buffer.length;

        if (charStyle.autoFit) {
        	i = 0;
        	float sumW = 0.0F;
        	byte m = 32;
        	float gridWidth = 0.0F;
        	ht = 0.0F;
        	while (true) {
        		if (i >= ilen) {
        			status = 0;
        			break;
        		}
        		if (i > 0 && pa.availableSpace < pa.charPitch) {
        			view.setIndex(offset + 1);
        			return 1;
        		}
	        	ch = buffer[i];
	        	int lastIndex = ilen - 1;
	            boolean isLastChar = (i == lastIndex);
	            nextChar = isLastChar ? '\0' : buffer[i + 1];
	            byte curMode;
	            if (!FontNameUtil.isFarEastChar(ch, level, languageInfo)) {
	            	if (!TextLayoutUtil.isPrintableChar(ch)) {
	            		if (ch == '\u000b' || ch == '\n' || ch == '\r') {
	            			if (m == 32 || m == 0) {
	            				i++;
	            				view.setScale(8.0F);
	            				status = 2;
	            				break;
	            			}
	            			m |= 0x10;
	            			view.setFlags(m);
	            			status = 0;
	            			break;
	            		}
	            		if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && !TextLayoutUtil.isBitSet(flag, 22)) {
	            			if (m == 32 || m == 0) {
	            				if (orphan && i > 0 && (!oneWord || i != 0)) {
	            					status = 3;
	            					break;
	            				}
	            				i++;
	            				if (ch != '\u000f' || context.fullWidthBreak) {
	            					view.setScale(width - sumW);
	            					status = 3;
	            					break;
	            				}
	            				long startOffset = view.getStartOffset(doc);
	            				if (isLastChar) {
	            					nextChar = doc.getChar(i + startOffset);
	            				}
	            				if (nextChar != '\r' && nextChar != '\n' && nextChar != '\f'
	            						|| i + startOffset + 1L == doc.getLength(startOffset)) {
	            					view.setScale(width - sumW);
	            					status = 3;
	            					break;
	            				}
	            				ht = sumW + 190.0F;
	            				i++;
	            				view.setScale(8.0F);
	            				status = 2;
	            				break;
	            			}
	            			m |= 0x10;
	            			view.setFlags(m);
	            			status = 0;
	            			break;
	            		}
	            		curMode = m;
	            	} else {
	            		if (i == 0) {
	            			if (view.getAlignmentFlag() == 0) {
	            				m = 9;
	            			} else {
	            				m = 1;
	            			}
	            			view.setFlags(m);
	            		}
	            		if ((m & 7) != 1) {
	            			if (m != 0) {
	            				m |= 0x10;
	            				view.setFlags(m);
	            			}
	            			status = 0;
	            			break;
	            		}
	            		if (ch == ' ') {
	            			char preChar = (i == 0 ? '\0' : buffer[i - 1]);
	            			if (engine != null && engine.useAsianSpace(preChar, nextChar, offset + i, compFont.normalFont.familyName)) {
	            				sumW += asianSpaceWidth;
	            			} else {
	            				sumW += spaceWidth;
	            			}
	            		} else if (FontNameUtil.isSpaceLike(ch)) {
	            			sumW += spaceWidth;
	            		} else if (!FontNameUtil.isArabic(ch)) {
	            			if (languageType == 2 && Character.isDigit(ch) && languageInfo != 512) {
	            				FontNameUtil.convertDigits(buffer, i, 1, languageType);
	            				ch = buffer[i];
	            			}
	            			sumW += compFont.measureCharWithFlags(ch, charStyle, level, languageInfo);
	            			if (engine != null && charStyle.keepTogether) {
	            				sumW += engine.getCharSpacing(offset + i, ch, nextChar, charStyle, compFont.normalFont, i == lastIndex);
	            			}
	            		} else {
	            			sumW += compFont.measureArabicChar(ch, charStyle, level, languageInfo);
	            			int kashidaInfo;
	            			if (engine != null) {
	            				kashidaInfo = engine.getKashidaInfo(offset + i);
	            			} else {
	            				kashidaInfo = 0;
	            			}
	            			if (kashidaInfo != 0) {
	            				// the high byte holds the number of kashidas to add
	            				int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
	            				if (kashidaCount != 0) {
	            					sumW += compFont.measureArabicChar('\u0640', charStyle, level, languageInfo) * kashidaCount;
	            				}
	            			}
	            		}
	            		curMode = m;
	            	}
	            } else {
	        		byte directionType = FontNameUtil.getCharClass(ch);
	        		curMode = 6;
	        		if (directionType == 6) {
	        			boolean hasCharsLeding = context.autoSpace && charStyle.keepTogether;
	        			if (i == 0) {
	        				if (view.getAlignmentFlag() == 0) {
	        					curMode = 14;
	        				}
	        				view.setFlags(curMode);
	        				gridWidth = compFont.measureCharByType(ch, charStyle, level, languageInfo);
	        				if (hasCharsLeding) {
	        					gridWidth /= 2.0F;
	        				}
	                    } else {
	                    	curMode = m;
	                    }
	        			if ((curMode & 7) != 6) {
	        				if (curMode == 0) {
	        					m = curMode;
	        				} else {
	        					m = (byte) (curMode | 0x10);
	        					view.setFlags(m);
	        				}
	        				status = 0;
	        				break;
	        			}
	        			sumW += gridWidth;
	        			if (hasCharsLeding && curMode == 14) {
	        				boolean isCut;
	        				if (i == lastIndex) {
	        					long offsetLen = para.getStartOffset(doc) + offset + i;
	        					AttributeSet2 attr = doc.getLeaf(offsetLen).getAttributes();
	        					boolean isAutoSpaceDE = context.autoSpace
	        							&& doc.getAttributeStyleManager().getAutoSpaceFontSize(attr) > 0.0F;
	        					char chl = doc.getChar(offsetLen);
	        					isCut = !(isAutoSpaceDE && FontNameUtil.getCharClass(chl) == 6);
	        				} else {
	        					isCut = FontNameUtil.getCharClass(buffer[i + 1]) != 6;
	        				}
	        				// the trailing half of the grid cell becomes the end inset
	        				if (isCut) {
	        					if (left2RightDirection == 0) {
	        						view.setRightInset(gridWidth);
	        					} else if (left2RightDirection == 2) {
	        						view.setBottomInset(gridWidth);
	        					} else if (left2RightDirection == 3) {
	        						view.setTopInset(gridWidth);
	        					}
	        				}
	        			}
	        		} else if (directionType != 5) {
	        			if (i == 0) {
	        				for (float charWidth = compFont.measureCharByType(ch, charStyle, level, languageInfo); charWidth > 0.0F; charWidth -= pa.charPitch) {
	        					gridWidth += pa.charPitch;
	        				}
	        				view.setFlags((byte) 0);
	        				m = 0;
	        				sumW += gridWidth;
	        				curMode = m;
	        			} else {
	        				if (m != 0) {
	        					m |= 0x10;
	        					view.setFlags(m);
	        					status = 0;
	        					break;
	        				}
	        				sumW += gridWidth;
	        				curMode = m;
	        			}
	        		} else {
	        			boolean hasCharsLeding = context.autoSpace && charStyle.keepTogether;
	        			if (i == 0) {
	        				if (view.getAlignmentFlag() == 0) {
	        					curMode = 13;
	        				} else {
	        					curMode = 5;
	        				}
	        				view.setFlags(curMode);
	        				gridWidth = compFont.measureCharByType(ch, charStyle, level, languageInfo);
	        				if (hasCharsLeding) {
	        					gridWidth /= 2.0F;
	        				}
	        			} else {
	        				curMode = m;
	        			}
	        			if ((curMode & 7) != 5) {
	        				if (curMode == 0) {
	        					m = curMode;
	        				} else {
	        					m = (byte) (curMode | 0x10);
	        					view.setFlags(m);
	        				}
	        				status = 0;
	        				break;
	        			}
	        			if (i == 0 && hasCharsLeding && curMode == 13) {
	        				boolean isCut;
	        				if (view.getPreView() == null) {
	        					isCut = true;
	        				} else {
	        					long currentPos = para.getStartOffset(doc) + offset - 1L;
	        					AttributeSet2 beforeAttr = doc.getLeaf(currentPos).getAttributes();
	        					boolean isAutoSpaceDE = context.autoSpace
	        							&& doc.getAttributeStyleManager().getAutoSpaceFontSize(beforeAttr) > 0.0F;
	        					char chl = doc.getChar(currentPos);
	        					isCut = !(isAutoSpaceDE && FontNameUtil.getCharClass(chl) == 5);
	        				}
	        				// the leading half of the grid cell becomes the start inset
	        				if (isCut) {
	        					if (left2RightDirection == 0) {
	        						view.setLeftInset(gridWidth);
	        						view.setX(view.getX() + gridWidth);
	        					} else if (left2RightDirection == 2) {
	        						view.setTopInset(gridWidth);
	        						view.setY(view.getY() + gridWidth);
	        					} else if (left2RightDirection == 3) {
	        						view.setBottomInset(gridWidth);
	        						view.setY(view.getY() - gridWidth);
	        					}
	        				}
	        			}
	        			sumW += gridWidth;
	        		}
	            }
	            if (curMode == 0) {
	            	if (sumW > width) {
	            		view.setFlags(curMode);
	            		m = curMode;
	            		if (oneWord && i == 0) {
	            			i++;
	            			ht = sumW;
	            		}
	            		status = 1;
	            		break;
	            	}
	            	i++;
	            	m = curMode;
	            	ht = sumW;
	            	continue;
	            }
	            if ((curMode & 8) != 8) {
	            	if (sumW > width) {
	            		m = (byte) (curMode | 0x10);
	            		view.setFlags(m);
	            		if (oneWord && i == 0) {
	            			i++;
	            			ht = sumW;
	            		}
	            		status = 1;
	            		break;
	            	}
	            	i++;
	            	m = curMode;
	            	ht = sumW;
	            	continue;
	            }
	            if (!(sumW > width + pa.availableSpace * 100.0F / 1583.0F)) {
	            	i++;
	            	m = curMode;
	            	ht = sumW;
	            	continue;
	            }
	            m = (byte) (curMode | 0x10);
	            view.setFlags(m);
	            i++;
	            ht = sumW;
	            status = 0;
	            break;
        	}
        	if (i == ilen && status == 0 && m != 0 && (m & 0x10) != 16) {
        		long startOffset = para.getStartOffset(doc);
    			long offsetLen = offset + startOffset + i;
    			Paragraph p = doc.getLeaf(offsetLen);
    			AttributeStyleManager mgr = (AttributeStyleManager)doc.getAttributeStyleManager();
    			boolean isHidden = mgr.isHiddenForView(p, para, context, false);
    			if (isHidden) {
    				startOffset = para.getEndOffset(doc);
    			}
    			// skip hidden text to find the character that follows the run
    			while (isHidden && offsetLen < doc.getAreaEndOffset(offsetLen)) {
    				if (offsetLen == startOffset) {
    					para = doc.getParagraph(startOffset);
    					startOffset = para.getEndOffset(doc);
    				}
    				p = doc.getLeaf(offsetLen);
    				isHidden = mgr.isHiddenForView(p, para, context, false);
    				if (isHidden) {
    					offsetLen = doc.getLeafEndOffset(offsetLen);
    				}
    			}
                boolean isDifferScript = false;
                if (!isHidden) {
                	AttributeSet2 attrs = p.getAttributes();
                	boolean farEastScript = mgr.isFarEastScript(attrs);
                    char lastChar = doc.getChar(offsetLen);
                    byte curState = (byte) (m & 7);
                    if (FontNameUtil.isFarEastChar(lastChar, farEastScript, languageInfo)) {
                        byte lastCharType = FontNameUtil.getCharClass(lastChar);
                        if (lastCharType == 0 || lastCharType != curState || !mgr.isCharSnapToGrid(attrs)) {
                            isDifferScript = true;
                        }
                    } else if (TextLayoutUtil.isPrintableChar(lastChar) ? curState != 1 : curState != 3) {
                        isDifferScript = true;
                    }
            	} else {
            		isDifferScript = true;
            	}
	         	if (isDifferScript) {
	         		view.setFlags((byte) (m | 0x10));
	    		}
	    	}
        } else {
        	int mode = 32;
        	float sumW = 0.0F;
        	i = 0;
        	float gridWidth = 0.0F;
        	ht = 0.0F;
        	while (true) {
        		if (i >= ilen) {
        			status = 0;
        			break;
        		}
        		if (i == 0) {
        			if (view.getAlignmentFlag() == 0) {
        				mode = 12;
        			} else {
        				mode = 4;
        			}
                    view.setFlags((byte) mode);
                }
	        	ch = buffer[i];
	        	int lastIndex = ilen - 1;
	            boolean isLastChar = (i == lastIndex);
	            nextChar = isLastChar ? '\0' : buffer[i + 1];
	            if (FontNameUtil.isFarEastChar(ch, level, languageInfo)) {
	        		if (gridWidth == 0.0F) {
	        			gridWidth = compFont.asianFont.measureCharByType(ch, charStyle, level, languageInfo);
	        		}
	        		sumW += gridWidth;
	        	} else if (TextLayoutUtil.isPrintableChar(ch)) {
	                if (languageType == 2 && Character.isDigit(ch)) {
	                	if (languageInfo != 512) {
		                	FontNameUtil.convertDigits(buffer, i, 1, languageType);
			                ch = buffer[i];
	                	}
	                	sumW += (FontNameUtil.isNormalFontChar(ch) ? compFont.normalFont.measureCharFull(ch, charStyle, level, languageInfo) : compFont.measureUnicodeChar(ch, charStyle, level, languageInfo));
	                	if (engine != null && charStyle.keepTogether) {
	                		sumW += engine.getCharSpacing(offset + i,
	                                ch, nextChar, charStyle, compFont.normalFont, i == lastIndex);
		                }
		        	} else if (ch == ' ') {
	                	char preChar = (i == 0 ? '\0' : buffer[i - 1]);
		                if (engine != null && engine.useAsianSpace(preChar, nextChar, offset + i, compFont.normalFont.familyName)) {
		                    sumW += asianSpaceWidth;
		                } else {
	                        sumW += spaceWidth;
	                    }
	                } else if (!FontNameUtil.isSpaceLike(ch)) {
	                	if (FontNameUtil.isArabic(ch)) {
	                		sumW += compFont.arabFont.measureCharByStyle(ch, charStyle, level, languageInfo);
	                		int kashidaInfo;
	                		if (engine != null) {
	                			kashidaInfo = engine.getKashidaInfo(offset + i);
	                		} else {
	                			kashidaInfo = 0;
	                		}
	                		if (kashidaInfo != 0) {
	                			// the high byte holds the number of kashidas to add
	                			int kashidaCount = (~0xffffff & kashidaInfo) >> 24;
	                			if (kashidaCount != 0) {
	                				sumW += compFont.measureArabicChar('\u0640', charStyle, level, languageInfo) * kashidaCount;
	                			}
	                		}
	                	} else {
	                		if (ch == '\u001e') {
	                			ch = '-';
	                		}
	                		sumW += (languageInfo & 0x10) != 0 && FontNameUtil.isReservedChar(ch, languageInfo)
	                				? compFont.reservedFont.measureCharWidth(ch, charStyle, level)
	                				: compFont.normalFont.measureCharWithFlags(ch, charStyle, level, languageInfo);
	                		if (engine != null && charStyle.keepTogether) {
	                			sumW += engine.getCharSpacing(offset + i,
	                					ch, nextChar, charStyle, compFont.normalFont, i == lastIndex);
	                		}
	                	}
	                } else {
	                    sumW += spaceWidth;
	                }
	            } else {
	            	if (ch == '\u000b' || ch == '\n' || ch == '\r') {
	            		i++;
	            		view.setScale(8.0F);
	            		status = 2;
	            		break;
	            	}
	            	if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && !TextLayoutUtil.isBitSet(flag, 22)) {
	            		if (!orphan || i <= 0 && view.getPreView() == null || oneWord && i == 0) {
	            			i++;
	            			if (ch == '\u000f' && !context.fullWidthBreak) {
	            				if (isLastChar) {
	            					nextChar = doc.getChar(view.getStartOffset(doc) + offset + i);
	            				}
	            				if (nextChar == '\r' || nextChar == '\n' || nextChar == '\f') {
	            					ht = sumW + 190.0F;
	            					i++;
	            					view.setScale(190.0F);
	            					status = 2;
	            					break;
	            				}
	            			}
	            			view.setScale(width - sumW);
	            		}
	            		status = 3;
	            		break;
	            	}
	            }
	            if (sumW > width) {
					status = 1;
					break;
				}
	            i++;
                ht = sumW;
        	}
        	if (i == ilen) {
				long offsetLen = para.getStartOffset(doc) + offset + i;
	            AttributeSet2 attrs = doc.getLeaf(offsetLen).getAttributes();
	            boolean farEastScript = doc.getAttributeStyleManager().isFarEastScript(attrs);
	            if (FontNameUtil.isFarEastChar(doc.getChar(offsetLen), farEastScript, languageInfo) ? mode != 0 : mode != 9) {
	         		view.setFlags((byte) (0x10 | mode));
	    		}
	    	}
        }

        view.setIndex(offset + i);
        if (left2RightDirection != 0 && left2RightDirection != 1) {
        	view.setHeight(ht);
        } else {
        	view.setWidth(ht);
        }
        return status;
    }

    public final static int findBreak(char [] buffer, CompositeFont font,
    		CharStyle charStyle, float width, float height,
            TextLayoutEngine engine, int index, byte languageType,
            short left2RightDirection, boolean wraConnect, int languageInfo, int flag) {
        return findBreak(buffer, font, charStyle, width, height, engine, index, true, languageType, left2RightDirection, wraConnect, languageInfo, flag);
    }

    /**
     * Chooses the break search that matches the text direction.
     */
    public final static int findBreak(char [] buffer, CompositeFont font,
    		CharStyle charStyle, float width, float height,
            TextLayoutEngine engine, int index, boolean level, byte languageType,
            short direction, boolean wraConnect, int languageInfo, int flag) {
    	if (direction != 0 && direction != 2) {
    		return findBreakReverse(
    				buffer, font, charStyle, width, height, engine, index, level, languageType, direction, wraConnect, languageInfo, flag);
    	}
    	return findBreakForward(
                  buffer, font, charStyle, width, height, engine, index, level, languageType, direction, wraConnect, languageInfo, flag);
    }

}
