package emo.wp.funcs.sort;

import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import app.wp.control.ControlUtil;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

/**
 * 对文字进行排序操作的控制取得器
 */
public class TextSortUtil {
	
	/** TAB键 */
	private final static char TAB = '\t';

	/** 空格 32*/
	private final static char SPACE = ' ';
	
	/** 全角空格12288,应该是:'　' */
	private final static char SPACE_2 = 12288;
	/** 逗号 */
	private final static char DOT = ',';

	/*
	 * list的变量类型为String,String,List<Integer>,List<Integer>，
	 * 分别为原文，显示文字（主要域变了），域区，隐藏区及ShapeIndex
	 */
	public static final int LIST_TEXT_LEN = 4;
	/**
	 * 判断是否可以排序
	 * @param word 控制取得器对象
	 * @return 如果可以排序返回true，否则返回false
	 */
	public static boolean canSort(STWord word) {
		if (MainApp.getInstance().getAppType() != 1)
			return false;
		long selectionArray[] = word.getSelectionArray2();
		if (selectionArray[0] > 1) {
			return false;
		}
		long controlTypes = WpTextUtils.getAreaMask(selectionArray[2]);
		boolean isTable = controlTypes == 3458764513820540928L
				|| controlTypes == 4611686018427387904L;
		if (isTable) {
			return false;
		}
		boolean inField = selectionArray[2] >= 5764607523034234880L;
		Document2 doc = word.getDocument();
		if (inField) {
			EditableObject eo = TableHelper.findObjectByIndex(doc, selectionArray[2]);
			if(eo!=null&&eo.getObjectType()==23) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 处理一段字符串中的域，每个域区替换为一个标记字符
	 */
	private static String dealField(String src, ArrayList<Integer> l) {
		if ((src.length() == 0) || (l == null) || (l.size() < 1)) {
			return src;
		}
		
		int size = l.size();
		char[] c = src.toCharArray();
		int length = c.length;
		StringBuffer sBuffer = new StringBuffer();
		int i = 0;
		int j = 0;
		while (i < size) {
			sBuffer.append(c, j, l.get(i) - j);
			sBuffer.append('\u0001');
			j = l.get(i+1);   //域结束标志
			i += 2;	//下个域开始标志
		}
		if (j < length) {
			sBuffer.append(c, j, length - j);
		}
		return sBuffer.toString();
	}
	/**
	 * 将传入排序的数据显示文字从数据中取出，去掉其中的隐藏区。
	 * <br> ArrayList<Object> l 传入排序的数据
	 */
	public static ArrayList<ArrayList<String>> getShowField(ArrayList<Object> l, ArrayList<ArrayList<String>> orgString) {

		int size = l.size() / LIST_TEXT_LEN;  //数据块分为四部分：原文，显示文字，域区，隐藏区
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		for (int j = 0; j < size; j++) {
			ArrayList<String> t = orgString.get(j);
			ArrayList<Integer> region = (ArrayList<Integer>) l.get(j * LIST_TEXT_LEN + 3);
			int rs = 0;
			if (region != null) {
				rs = region.size();
			}
			
			ArrayList<String> ll = new ArrayList<String>();
			int ts = t.size();
			int preOffset = 0;//当前纯文本的开始位置
			
			if (rs > 0) {
				StringBuffer sBuffer = new StringBuffer();
				int i = 0;
				for (int os = 1; os < ts; os += 2) {//只处理t的奇数（纯文本部分）
					String ss = t.get(os);
					int stringLen = ss.length();
					int os_sub = os + 1;
					int DASize = os_sub < ts ? t.get(os_sub).length() : 1;
					if (i < rs) {
						sBuffer.delete(0, sBuffer.length());
						boolean dealSS = false;
						int rangeEnd = 0;
						while (i < rs) {
							int b = region.get(i).intValue();
							int e = region.get(i+1).intValue();
							int offset = preOffset + stringLen;
							if (offset < b) {
								if (!dealSS) {
									ll.add(ss);
								}
								break;//直接判断下一个纯文本
							}
							if (dealSS) {
								sBuffer.append(ss.substring(rangeEnd - preOffset, b
										- preOffset));
								dealSS = false;
							} else if (b - preOffset > 0) {
								sBuffer.append(ss.substring(0, b - preOffset));
							}
							if (offset <= e) {
								//此纯文本结束，判断下一个纯文本
								ll.add(sBuffer.toString());
								i += 2;
								break;
							}
							i += 2;	//下个区间
							rangeEnd = e;
							dealSS = true;
						}
						if (dealSS) {
							sBuffer.append(ss.substring(rangeEnd - preOffset));
							ll.add(sBuffer.toString());
						}
					} else {
						ll.add(ss);
					}
					preOffset += stringLen + DASize;
				}
			}
			else {
				for (int i = 1; i < ts; i += 2) {
					ll.add(t.get(i));
				}
			}
			result.add(ll);
		}
		return result;
	}
	/**
	 * 得到排序类型
	 * @param src 内容文字
	 * @return 排序类型
	 * */
	public static int getSortType(String src) {
		if(src != null && src.length() > 0){
			int end = src.charAt(src.length() - 1);
			if(end == '\r' || end == '\n'){
				src.substring(0, src.length() - 1);
			}
		}
		return 3;
	}
	
	private static boolean isReversionHidden(Document2 doc,
			AttributeStyleManager manager, int[] revs, int type,
			boolean first, boolean payAtts, boolean moveTo,
			boolean moveFrom) {
		
		if (revs == null || revs.length == 0) {
			return false;
		}
		for (int i = revs.length - 3; i >= 0; i -= 4) {
			int st = revs[i];
			if ((first || type == 3 || type == 2
					&& !moveFrom) && st == 1) {
				return true;
			}
			if ((payAtts || type == 1
					|| type == 0
					&& !moveFrom) && st == 2) {
				return true;
			}
			if (!moveTo || st != 12) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 把选中的文字提取出来（现存的只显范围内） 
	 * @param doc 文字所在的文档
	 * @param start 开始的位置
	 * @param end 结束的位置
	 * @param showToUserSelectStartOffset 依次存放每行的开始位置和长度
	 * @return 取出的文字，以集合的形式每行分四块返回（原文，显示文字，域区，隐藏区及shape位置），无法排序时返回null
	 */
	private static ArrayList<Object> parserSelectText (Document2 doc, long start, long end,
			ArrayList<Long> showToUserSelectStartOffset) {
		ArrayList<Object> list = new ArrayList<Object>();
		
		DoorsRecord rec = doc.getSheet(start);
		
		int row = WpTextUtils.getRowIndexAt(doc, start);
		int erow = WpTextUtils.getRowIndexAt(doc, end - 1);
		int rCount = rec.getRowCount();
		if (row < 0 || erow > rCount) {
			return list;
		}
		
		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		WPDocument wpDoc = (WPDocument) doc;
		int[] settings = wpDoc.getRevisionEditor().getMarkFormats(); // choice: the display settings read as the revision mark formats (insert, delete, format mark at 0, 2, 4)
		
		boolean isView = ControlUtil.getAreaType(start) == 5;

		boolean moveTo = false, moveFrom = false, first = false;
		if (settings != null) {
			moveTo = settings[0] == 6;
			moveFrom = settings[2] == 6;
			first = settings[4] == 6;
		}
		
		int revType = sm.getRevisionViewMode(wpDoc);
		Paragraph p;
		StringBuffer sBuffer = new StringBuffer();
		ArrayList<Integer> linkIndex;
		ArrayList<Integer> wordIndex;
		FileLink lastLink = null;
		FieldHandler fh = (FieldHandler) doc.getHandler(4);
		TextSegment field = null;
		long fieldEnd = -1;
		for(; row <= erow; row ++) {
			Object element = rec.getRaw(row, 0);
			if (element == null || !(element instanceof Paragraph)) {
				continue;
			}
			p = (Paragraph) element;
			
			byte t = p.getType(doc);
			if (t == 0) {
				showToUserSelectStartOffset.add(p.getStartOffset(doc));
				showToUserSelectStartOffset.add((long) p.getLength(doc));
				list.add("\n");  //原文
				list.add(""); //显示文字
				list.add(null);//域区
				list.add(null);//隐藏区
				continue;
			}
			
			if (t != 3) {
				continue;
			}
			
			long cellStart = p.getStartOffset(doc);
			long cellLen = p.getLength(doc);
			showToUserSelectStartOffset.add(cellStart);
			showToUserSelectStartOffset.add(cellLen);
			int cellCount = rec.rowLength(row);
			linkIndex = null;
			wordIndex = null;
			long fOffset = cellStart;
			boolean link = false;	//是否处于域区（域或超链接）中
			boolean revisionOn = false;	//是否处于修订隐藏区中
			boolean fieldConditionOn = false;	//是否处于隐藏的域文字中
			boolean firstLeaf = true;
			for (int t2 = 1; t2 < cellCount; t2++) {
				p = (Paragraph) rec.getRaw(row, t2);
				int target = sm.getTarget(p);
				if (target > 0)  {
					return null;
				}
				FileLink l = sm.getHyperLink(p);
				if(firstLeaf && l != null && l == lastLink) {
					return null;
				}
				long length = p.getLength(doc);
				if (field == null && fieldEnd == -1 || fOffset >= fieldEnd) {
					field = fh.getOutsideField(fOffset);
					if (field != null) {
						int ft = field.getLowFlags();
						if (ft == 81 || ft == 86) {
							return null;
						}
						fieldEnd = field.getEndOffset(doc);
						if (cellStart + cellLen < fieldEnd) {
							return null;
						}
					} else {
						fieldEnd = -1;
					}
				}
				
                LeafElement le = (LeafElement) p;
				
				char[] o = le.getChars();
				
				boolean fieldHidden = sm.isFieldHidden(p);
				boolean reversionHidden = isReversionHidden(doc, sm,
						sm.getRevision(p), revType, moveTo,
						moveFrom, first, isView);
				
				int curfl = (fieldEnd != -1 || l != null) ? 1 : 0;
				if (curfl == 0) {
					if(link) {
						linkIndex.add(sBuffer.length());	//域区结束
						link = false;
					}
				}
				else if(!link) {
					if (linkIndex == null) {
						linkIndex = 	new ArrayList<Integer>();
					}
					linkIndex.add(sBuffer.length());	//在这里加入域区
					link = true;
				}
				
				if (reversionHidden) {
					if (!revisionOn) {
						if (wordIndex == null) {
							wordIndex = new ArrayList<Integer>();
						}
						wordIndex.add(sBuffer.length());	//隐藏区开始
						revisionOn = true;
					}
				} else {
					if(revisionOn) {
						wordIndex.add(sBuffer.length());
						revisionOn = false;	//隐藏区结束
					}
					if (fieldHidden) {
						if (!fieldConditionOn) {
							if (wordIndex == null) {
								wordIndex = new ArrayList<Integer>();
							}
							wordIndex.add(sBuffer.length());	//this is begin
							fieldConditionOn = true;
						}
					} else  {
						if(fieldConditionOn) {
							wordIndex.add(sBuffer.length());
							fieldConditionOn = false;	//this is end
						}
						
						for (int k = 0; k < o.length; k++) {
							char c = o[k];
							//域边界
							if (c == '\u0007') { 
								if (wordIndex == null) {
									wordIndex = new ArrayList<Integer>();
								}
								wordIndex.add(sBuffer.length() + k); //this is the field range
								wordIndex.add(sBuffer.length() + k + 1); 
							} else if (c == '\b') {
								// 图文混排 ：　区分出非嵌入式的对象，以避免打乱同一行的文字顺序
								EditableObject eo = WPShapeUtil.getShapeByOffset(doc, k + fOffset);
								if(eo != null && eo.getLayoutType() != 6) {
									if (wordIndex == null) {
										wordIndex = new ArrayList<Integer>();
									}
									wordIndex.add(sBuffer.length() + k);
									wordIndex.add(sBuffer.length() + k + 1);
								}
							}
						}
					}
				}
				
				sBuffer.append(o);
				
				if(curfl == 1 && (lastLink != null && l != lastLink || fOffset + length == fieldEnd) ) {
					linkIndex.add(sBuffer.length());
					if (lastLink != null) {
						linkIndex.add(sBuffer.length());
					} else if (fOffset + length == fieldEnd) {
						link = false;
					}
		        }
				
				lastLink = l;
				
				fOffset += length;
				firstLeaf = false;
			}
			
			// 末尾的超链接域区未结束时补上结束位置
			if (lastLink != null && link
					&& (linkIndex.size() - (linkIndex.size() / 2) * 2) > 0) {
				linkIndex.add(sBuffer.length());
			}
			
			String text = sBuffer.toString();
			sBuffer.delete(0, sBuffer.length());
			list.add(text); //原文;顺序与显示文字不相符
			int tl;
			if (text != null && text.length() > 0) {
				int end2 = text.charAt(text.length() - 1);
				if(end2 == '\r' || end2 == '\n'){
					text = text.substring(0, text.length() - 1);
				}
			}
			tl = linkIndex == null ? 0 : linkIndex.size();
			if (linkIndex != null && (tl - (tl / 2) * 2) > 0) {
				linkIndex.remove(tl - 1);
			}

			tl = wordIndex == null ? 0 : wordIndex.size();
			if (wordIndex != null && (tl - (tl / 2) * 2) > 0) {
				wordIndex.remove(tl - 1);
			}
			
			list.add(dealField(text, linkIndex));  //域区文字替换
			list.add(linkIndex); //域区下标
			list.add(wordIndex);
		}
		return list;
	}
	
	/**
	 * 把句子分割成条目， 根据显示文字进行操作
	 * @param text 显示文字
	 * @param l 域区
	 * @param str 分割符
	 * @param orgText 原文
	 * @param merge 是否合并连续的分隔符
	 * @return 返回句子的条目
	 */
	private static ArrayList<String> splitField(String text,
			ArrayList<Integer> l, char str, String orgText, boolean merge) {
		ArrayList<String> word = new ArrayList<String>();
		if (text.length() == 0) {
			word.add(String.valueOf(str));
			word.add("");
			return word;
		}
		
		char[] oc = orgText.toCharArray();
		int rllen = 0;
		if (l != null) {
			rllen = l.size();
		}
		
		//判断是否含有分隔符
		boolean split = text.indexOf(str) >= 0;
		
		if(!split) {
			if(oc.length > 0) {
				char t = oc[oc.length - 1];
				if (t == '\r' || t == '\n'){
					orgText = orgText.substring(0, oc.length - 1);
				}
			}
			word.add(String.valueOf(str));    //分隔符
			word.add(orgText);
			return word;
		}
		
		char[] c = text.toCharArray();
		int i = 0;
		int split1 = 0, split2 = -1;
		boolean firstSplit = true;
		int last = c.length;
		while (i < last) {
			if (c[i] == str) {
				if (firstSplit) {
					word.add("");  //通过下标为奇数的条目来区分connect与split
					firstSplit = false;
				}
				if (split2 == -1) {
					if (split1 != i) {
						word.add(text.substring(split1, i));
					}
			
				}else if(!merge){
					word.add(text.substring(split2, i));
					word.add("");
				} else {
					i ++;
					continue;
				}
				split2 = i;
			} else {
				if(split2 != -1) {
					word.add(text.substring(split2, i));
					split1 = i;
					split2 = -1;
				}
				firstSplit = false;
			}
			i++;
		}
		
		if (split2 > -1 && split2 <= last - 1) {
			word.add(text.substring(split2, last));
			word.add(""); //通过下标为奇数的条目来区分connect与split
		} else if (split1 <= last - 1) {
			word.add(text.substring(split1, last));
		}
		
		if (rllen > 0) {
			// 把条目中的域区标记换回原文中的域文字
			int start1 = 0;//显示文字中当前条目的偏移
			StringBuffer buffer = new StringBuffer();
			int size = word.size();
			int index1 = 0;
			int index = 0;
			int s = 0;
			for (int i2 = 0; i2 < rllen; i2 += 2) {
				int b = l.get(i2).intValue();
				int i3 = i2 + 1;
				int e = l.get(i3).intValue();
				buffer.delete(0, buffer.length());
				while (index < size) {
					String ss = word.get(index);
					int length = (index + 1 < size) ? word.get(index + 1)
							.length() : 1;
					if ((index1 + ss.length()) <= b) {
						index += 2;
						index1 += ss.length() + length;
						start1 += ss.length() + length;
						s = 0;
						continue;
					}
					int from;
					if ((b - index1) > 0) {
						buffer.append(oc, index1, b - index1);
						from = b - index1 - s;
					} else {
						from = 0;
					}
					int fieldLen = e - b;
					buffer.append(oc, b, fieldLen);
					s += fieldLen - 1;	//减一：域区在显示文字中只占一个字符
					from++;
					
					int restLen = index1 + ss.length() - b - 1;
					if (restLen > 0) {   //ss减去域区部分，添加后面部分
						buffer.append(c, from + start1, restLen);  
					}
					String SS = buffer.toString();
					word.set(index, SS);
					if (i3 >= rllen || SS.length() <= fieldLen) {
						index1 += SS.length() + length;
						start1 += ss.length() + length;
						index += 2;
						s = 0;
					}
					break;
				}
			}
		}
		word.add(0, String.valueOf(str));    //分隔符
		
		return word;
	}
	/**
	 * 把传入的字符串分割成多个条目，根据分隔符即可
	 * @param l 存放排行句子的集合
	 * @return 返回句子的分割集合
	 */
	public static ArrayList<ArrayList<String>> splitField(ArrayList<Object> l, char str, boolean mc) {
		int size = l.size() / LIST_TEXT_LEN;
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
	
		int maxClumn = 1;
		for (int i = 0; i < size; i++) {
			int j = i * LIST_TEXT_LEN;
			String orgText = (String) l.get(j);
			ArrayList<String> word = splitField((String) l.get(j + 1),
					(ArrayList<Integer>) l.get(j + 2), str, orgText, mc);
			
			result.add(word);
			maxClumn = Math.max(maxClumn, word.size() / 2);//获得分了多少栏
		}
		
		for (int i = 0; i < size; i++) {
			ArrayList<String> word = result.get(i);
			int size2 = word.size() / 2;
			if(size2 < maxClumn) {
				String str1 = size2 < 1 ? String.valueOf(str) : word.get(0);

				for (int j = size2; j < maxClumn; j++) {
					word.add(str1);  //分隔符
					word.add("");
				}
				result.set(i, word);
			}
		}
		return result;
	}
}
