package emo.wp.layout;

import emo.api.table.layout.StructuredView;
import app.table.model.TableElement;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.layout.ColorHelper;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.ColorFontPainter;
import emo.commonkit.font.FontGraphics;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.SimpleTextUtils;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import emo.wp.numbering.list.ListNumberFormatter;

public final class ViewUtil {

	/** 根据文档中的一个脚注或者尾注位置，生成序号。 
	 * @param doc 文档
	 * @param view
	 * @param offset 注释对应的doc内容偏移
	 * @return 序号字符串*/
	public static String getNoteText(Document2 doc, LayoutView view, long offset){
		String s = String.valueOf(doc.getTextString(offset, 1).charAt(0));
		if(s.charAt(0) != '\u0002') return s;
		long sect = WpTextUtils.getAreaType(offset);
		// 页眉页脚中的注释不计算序号
		if(sect != 1152921504606846976L && sect != 2305843009213693952L){
			// 拿到当前页对应的段
			Paragraph p = doc.getSection(offset);
			AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
			AttributeSet2 attr_p = p.getAttributes();
			// 判断当前是脚注还是尾注   脚注为2
			boolean isFoot = asm.getNoteType(doc.getLeaf(offset).getAttributes()) == 2;
			int elemType = isFoot ? 104 : 105; // 脚注尾注
			int format = isFoot ? asm.getFootNoteNumberFormat(attr_p) : asm.getEndNoteNumberFormat(attr_p);
			int beginNumber = isFoot ? asm.getFootNoteBeginNumber(attr_p) : asm.getEndNoteBeginNumber(attr_p);
			int numbertype = isFoot ? asm.getFootNoteNumberType(attr_p) : asm.getEndNoteNumberType(attr_p);
			long areaType = isFoot ? 3458764513820540928L : 4611686018427387904L;
			if(sect == 0 && !WpTextUtils.containsElement(doc, elemType, offset)){
				return "1";
			}
			if(sect != 0){ //位于注释区域中，找到对应的注释元素
				if(sect != 4611686018427387904L && sect != 3458764513820540928L){
					return "1";
				}
				int positionID = ((ComposeElement) doc.getElement(sect == 4611686018427387904L ? 105 : 104,
						WpTextUtils.queryNoteArea(offset, sect, doc))).getPositionID();
				offset = doc.getPM().getOffsetByPosition(positionID);
				areaType = sect;
			}
			return ListNumberFormatter.format(getNoteNumberText(doc, areaType, offset, numbertype, view) + beginNumber, (byte) format);
		}
		return "1";
	}
	
	public static void updateStructures(int type, DocumentEvent event,
			RootView root) {
		long offset = event.getOffset();
		Document2 doc = event.getDocument();

		long offset_end = offset + event.getLength() - 1;

		// 如果发生变化的是表格，则查找表格位置
		if (type == 5) {
			long start_loc = TableUtils.findTableStart(doc, offset, offset_end);
			// 返回值小于0，表示在offset到offset_end位置之间不存在表格
			if (start_loc < 0) {
				return;
			}

			TableElement foundTable = TableUtils.getTable(start_loc, doc);
			if (foundTable == null) {
				return;
			}
			long table_end = foundTable.getEndOffset();

			int type_tble = 6;
			while (start_loc >= 0) {
				// t_offset：本次更新的结束偏移
				long t_offset;
				if (start_loc < offset) {
					t_offset = foundTable.getEndOffset();
					type_tble = 9;
				} else if (start_loc >= offset) {
					t_offset = foundTable.getEndOffset();
					type_tble = 6;
					offset = start_loc;
				} else if (offset_end >= table_end) {
					offset = 0;
					t_offset = 0;
				} else {
					t_offset = offset_end;
					type_tble = 9;
				}

				long ty = SimpleTextUtils.getAreaType(foundTable.getStartOffset());

				if (ty == 1152921504606846976L || ty == 2305843009213693952L) {
					return;
				}

				ParaView pView = (ParaView) root.findView(SimpleTextUtils.getRootElement(doc, offset), offset);
				// 如果发现这个段落没有Layout，就不需要处理
				if (pView == null) {
					return;
				}
				if (pView.getType() != 4) {
					return;
				}
				((StructuredView) pView).updateStructure(event, root, type_tble);

				offset = t_offset + 1;
				if (offset > offset_end) {
					return;
				}

				start_loc = TableUtils.findTableStart(doc, offset, offset_end);
				// 返回值小于0，表示在offset到offset_end位置之间不存在表格
				if (start_loc < 0) {
					return;
				}

				foundTable = TableUtils.getTable(start_loc, doc);
				if (foundTable == null) {
					return;
				}
				table_end = foundTable.getEndOffset();
			}
			return;
		} else if (type == -2) {
			long sect_type = SimpleTextUtils.getAreaType(offset);
			if (sect_type == 1152921504606846976L || sect_type == 2305843009213693952L) {
				return;
			}

			long start_loc = Long.MAX_VALUE;
			long end_loc = -1;

			boolean refresh = false;
			// sectKey：段落、表格元素的key
			boolean to_do_pre = false;
			if (sect_type == 3458764513820540928L
					|| sect_type == 4611686018427387904L) {
				NodeInfo preInfo = event.getPreInfo();
				Paragraph[] ppa = null;
				if (preInfo != null) {
					if (preInfo.getElements() != null) {
						ppa = preInfo.getElements();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}
								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}

					if (preInfo.getChildElements() != null) {
						ppa = preInfo.getChildElements();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}

								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}
					to_do_pre = true;
				}

				NodeInfo postInfo = event.getPostInfo();
				if (postInfo != null) {
					if (postInfo.getElements() != null) {
						ppa = postInfo.getElements();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}

								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}

					if (postInfo.getChildElements() != null) {
						ppa = postInfo.getChildElements();
						if (ppa != null) {
							int count = ppa.length;
							for (int i = 0; i < count; i++) {
								if (ppa[i] == null) {
									continue;
								}

								long sectKey = ((ComposeElement) ppa[i]).getLocation(doc);
								start_loc = Math.min(sectKey, start_loc);
								end_loc = Math.max(sectKey, end_loc);
							}
						}
					}
					to_do_pre = true;
				}
				//拿到所有的偏移范围
				if (to_do_pre && (start_loc != Long.MAX_VALUE || end_loc != -1)) {
					long edit = TableUtils.findTableStart(doc, start_loc, end_loc);

					// 返回值等于-1，表示在start_loc到end_loc位置之间不存在表格
					if (edit != -1) {
						TableElement foundTable = TableUtils.getOuterTable(edit, doc);
						if (foundTable != null) {
							long table_start = foundTable.getStartOffset();
							long table_end = foundTable.getEndOffset();
							if (start_loc >= table_start
									&& end_loc <= table_end) {
								refresh = true;
							}
						}
					}
				}

			}

			if (refresh) {
				ParaView pView = (ParaView) root.findView(WpTextUtils.getRootElement(doc, start_loc), start_loc);
				if (pView == null || pView.getType() != 4) {
					return;
				}

				long elemEnd = pView.getElemEnd(doc);
				long footLength = (int) (elemEnd - start_loc);

				if (WpTextUtils.hasSectionElements(doc, start_loc, footLength)) {
					Paragraph[] sectElems = WpTextUtils.getSectionElements(doc, start_loc, footLength);
					if (sectElems != null && sectElems.length > 0) {

						int count = sectElems.length;
						long[] sectKeys = new long[count];
						for (int i = 0; i < count; i++) {
							if (sectElems[i] == null) {
								continue;
							}
							sectKeys[i] = ((ComposeElement) sectElems[i]).getLocation(doc);
						}
						
						((StructuredView) pView).updateViewByOffset(sectKeys,
								doc);
					}
				}

				if (WpTextUtils.hasNoteElements(doc, start_loc, footLength)) {
					Paragraph[] sectElems = WpTextUtils.getNoteElements(doc, start_loc, footLength);
					if (sectElems != null && sectElems.length > 0) {

						int count = sectElems.length;
						long[] sectKeys = new long[count];
						for (int i = 0; i < count; i++) {
							if (sectElems[i] == null) {
								continue;
							}

							sectKeys[i] = ((ComposeElement) sectElems[i]).getLocation(doc);
						}

						((StructuredView) pView).updateViewByOffset(sectKeys,
								doc);
					}
				}

			}
			return;
		}

		long sect_type = WpTextUtils.getAreaType(offset);
		if (sect_type == 1152921504606846976L
				|| sect_type == 2305843009213693952L) {
			return;
		}

		ParaView pView = (ParaView) root.findView(WpTextUtils.getRootElement(doc, offset), offset);
		if (pView == null || pView.getType() != 4) {
			return;
		}

		((StructuredView) pView).updateStructure(event, root, type);
	}
	
	
	/**
	 * 在计算可用区域时，按父view的可用范围对区域进行裁减或扩展。
	 * @param g Graphics对象
	 * @param x view算上leftInset的绘制位置
	 * @param y view算上topInset的绘制位置
	 * @param root 页容器view
	 * @param view 可用区域
	 * @param cellView 当前单元格
	 * @param color 绘制的颜色
	 * @param border 如果传入border，会考虑border对区域的扩展。
	 * @param direction 排版方向
	 * @param  b2 是否屏蔽视区的裁减（边线）
	 * @param zoom 缩放比值
	 */
	public static void fillViewRect(com.android.a.a.p g, float x, float y, RootView root, LayoutView view, LayoutView cellView, com.android.a.a.g color, Recyclable border, short direction, boolean b2, float zoom){
		if(view == null) return;
		float startx;
		float starty;
		float w;
		float h;
		// 方向为0、1时为横排，其余为竖排
		if (direction != 0 && direction != 1) {
			float leftInset = view.getLeftInset();
			startx = x - leftInset;
			float location = cellView.getLayoutLocation((byte) 1);
			w = view.getWidth() + leftInset;
			h = cellView.getLayoutSpan((byte) 1);
			float height = view.getHeight();
			if (view.getDirection() == 2) {
				if (b2) {
					float parentHeight = view.getParent().getHeight();
					if (view.getY() + height > parentHeight) {
						float spacing = view.getType() == 1 ? ((CompositeView) view).getSpacing() : 0.0F;
						height = Math.max(parentHeight, height + view.getY() - spacing) - view.getY();
					}
				} else if (view.getType() == 1) {
					height -= ((CompositeView) view).getSpacing();
				}
				float end = location + h;
				if (end > height) {
					// 超出的部分按父view可扩展的范围处理
					h = height - location + expandSpan(view.getParent(), cellView, direction, null, end - height);
				}
			} else {
				if (b2) {
					view.getParent().getHeight();
					if (view.getY() + location < 0.0F) {
						float overflow = Math.abs(view.getY() + location);
						float newLocation = location - view.getY();
						float span = h + view.getY();
						float extra = expandSpan(view.getParent(), cellView, direction, null, overflow);
						location = newLocation - extra;
						h = span + extra;
					}
				} else if (view.getType() == 1) {
					float spacing = ((CompositeView) view).getSpacing();
					if (location < spacing) {
						float overflow = spacing - location;
						float span = h - overflow;
						float extra = expandSpan(view.getParent(), cellView, direction, null, overflow);
						location = spacing - extra;
						h = span + extra;
					}
				}
			}
			starty = location + y;
			if (border != null) {
				ManagedBorderBox box = (ManagedBorderBox) border;
				starty += box.getTopExtent();
				h -= box.getTopExtent() + box.getBottomExtent();
				w -= box.getLeftExtent();
			}
		} else {
			float topInset = view.getTopInset();
			float location = cellView.getLayoutLocation((byte) 0);
			starty = y - topInset;
			w = cellView.getLayoutSpan((byte) 0);
			h = view.getHeight() + topInset;
			float width = view.getWidth();
			if (b2) {
				float parentWidth = view.getParent().getWidth();
				if (view.getX() + width > parentWidth) {
					float spacing = view.getType() == 1 ? ((CompositeView) view).getSpacing() : 0.0F;
					width = Math.max(parentWidth, width + view.getX() - spacing) - view.getX();
				}
			} else if (view.getType() == 1) {
				width -= ((CompositeView) view).getSpacing();
			}
			float end = location + w;
			if (end > width) {
				// 超出的部分按父view可扩展的范围处理
				w = width - location + expandSpan(view.getParent(), cellView, direction, null, end - width);
			}
			startx = location + x;
			if (border != null) {
				ManagedBorderBox box = (ManagedBorderBox) border;
				startx += box.getLeftExtent();
				w -= box.getLeftExtent() + box.getRightExtent();
				h -= box.getBottomExtent();
			}
		}
		com.android.a.a.g color0 = g.getColor();
		boolean isColorPainter = g instanceof ColorFontPainter;
		if(isColorPainter) {
			((ColorFontPainter) g).setBaseColor(ColorHelper.toGrayscale(color));
		} else {
			//高对比度模式
			g.setColor(g instanceof FontGraphics && ((FontGraphics) g).getShowType() == 2
					? com.android.a.a.g.a : color);
		}
		float right = (w + startx) * zoom;
		float bottom = (h + starty) * zoom;
		// 在排版方向的垂直方向上多填充0.25
		if (direction != 0 && direction != 1) {
			right += 0.25;
		} else {
			bottom += 0.25;
		}
		int x1 = (int)(startx*zoom);
		int y1 = (int)(starty*zoom);
		g.fillRect(x1, y1, (int)right-x1, (int)bottom-y1);
		if(isColorPainter){
			((ColorFontPainter) g).setBaseColor(color0);
		} else {
			g.setColor(color0);
		}
	}
	
	/** 把view的填充色画出来。
	 * @param g Graphics对象
	 * @param x 绘制的x坐标位置
	 * @param y 绘制的y坐标位置
	 * @param view 当前view
	 * @param p 段落
	 * @param doc 文档
	 * @param addr 字符属性
	 * @param direction 排版方向
	 * @param b2 视口打印标志
	 * @param zoom 缩放比值
	 */
	public static void paintHighlight(com.android.a.a.p g, float x, float y,
				LayoutView view, Paragraph p, Document2 doc, CharStyle addr, short direction, boolean b2, float zoom) {
		RootView rootView = view.getRoot();
		if (rootView==null) {
			return;
		}
		int addrType = rootView.getType();
		if (addrType==27) {
			return;
		}
		AttributeStyleManager asm  = (AttributeStyleManager) doc.getAttributeStyleManager();
		com.android.a.a.g color = null;
		boolean flag = (addrType == 14 && AppSettings.isPageHighlightEnabled()) || (!ContentTypeUtil.isEditable(doc.getContentType()) && addrType != 14);
		if(flag){
			color = asm.getHighlightColor(p.getAttributes());
		}
		if (color == null) {
			STWord c = (STWord)view.getContainer();
			boolean isbackground = AppSettings.getBackgroundMode() == 1;
			if(addr != null && ((addr.hidden && ContentTypeUtil.isFieldType(doc.getContentType()))|| addr.hasBackground)){
				if(addr.hasBackground && isbackground){	//如果字符有背景，显示黑色
					color = com.android.a.a.g.e;
				}else if(addr.hidden &&  ContentTypeUtil.isFieldType(doc.getContentType())){	//隐藏字符
					FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
					TextSegment segments = fieldHandler.getOutsideField(((StyledView) view).getStartOffset(doc));
					int type1 = 1;
					if (null != segments) {
						type1 = segments.getFieldType();
					}
					if (type1 == 131 || type1 == 132 || type1 == 133) {
						if (AppSettings.isFieldShadingShown()) {
							color = com.android.a.a.g.e;
						}
					} else if (isbackground) {
						color = com.android.a.a.g.e;
					}
				}
			}
		}
		
		if(color==null) return;
		fillViewRect(g, x, y, rootView, view.getParent(), view, color, view.getBorder(), direction, false, zoom);
	}
	
	/** 画可绘制的子view的背景。
	 * @param g Graphics对象
	 * @param view 父view
	 * @param doc 文档对象。
	 * @param rootView 页容器view
	 * @param x 绘制的x坐标位置
	 * @param y 绘制的y坐标位置
	 * @param zoom 缩放比值
	 */
	public static void paintChildViews(com.android.a.a.p g, LayoutView view, Document2 doc, RootView rootView, float x, float y, float zoom) {
		if (view instanceof CompositeView) {
			if (rootView==null) {
				return;
			}
			int addrType = rootView.getType();
			if (addrType==27) {
				return;		
			}
			LayoutContext addr = rootView.getLayoutContext();
			boolean canVerticalClip = addr==null || addr.verticalClip;
			AttributeStyleManager asm  = (AttributeStyleManager) doc.getAttributeStyleManager();
			 
			int contentType = doc.getContentType();
			boolean iseditable = ContentTypeUtil.isEditable(contentType); 
			boolean isField = ContentTypeUtil.isFieldType(contentType);
			boolean flag = (addrType == 14 && AppSettings.isPageHighlightEnabled()) || (!iseditable && addrType != 14);
			LayoutView cellView=view.getChildView();
			boolean canPaint = doc.existHandler(4) && ((FieldHandler)doc.getHandler(4)).getCanPaint();
			boolean isColorPainter = g instanceof ColorFontPainter;
			while (cellView != null) {
				com.android.a.a.g cshading = getHighlightedFieldColor(asm, isField, flag, cellView, canPaint, false, isColorPainter);
				if (cshading != null) {
					boolean view_b2 = cellView.getType() == 22 ? false : canVerticalClip;
					
					fillViewRect(g, x, y, rootView, view, cellView, cshading, 
							cellView.getBorder(), cellView.getDirection(), view_b2, zoom);
				}
				cellView = cellView.getNextView();
			}
		}
	}
	
	/**
	 * 填充渐变色
	 */
	public static void fillWithPaint(FontGraphics g2, float x, float y, float w1, float h1, float zoom, RootView rootView, 
			com.android.a.a.aa paint) {
		com.android.a.a.aa paint0 = g2.getPaint();
		g2.setPaint(paint);
		g2.fillRect(0, 0, (int)(w1*zoom), (int)(h1*zoom));
		g2.setPaint(paint0);	
	}

}
