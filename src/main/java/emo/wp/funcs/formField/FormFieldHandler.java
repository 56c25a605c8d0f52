/*
 * Manages form fields (text input, check box and drop-down) built on top of ordinary document
 * fields. insertFormField creates the field through the field handler, then writes each setting as
 * an integer entry in the segment's "others" list; strings and string-index arrays are kept in the
 * system sheet's record cache and referenced by index. The text-form settings are also cached in
 * instance fields, and doFormFieldResult later reads those cached values. Text forms of type 3 and
 * 4 get a nested Date or Time field, and the text of that nested field supplies the shown result.
 * getSaveFormData walks every field in document order and joins the form values into one
 * comma-separated string, while updateCalculateTextForm rewrites the result of each type 5 text
 * form.
 */
package emo.wp.funcs.formField;

import app.doors.AttributeTable;
import app.ui.widget.BookmarkInfo;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.format.FormatException;
import emo.e.format.DateFormats;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.ss.formula2.FormulaEvaluator;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.AttributeTextBuilder;

import java.util.List;
import java.util.Vector;

public class FormFieldHandler implements IFormFieldHandler {
	private Document2 doc;
	/**
	 * Text-form settings from the latest insertFormField call; doFormFieldResult reads them, so
	 * they only describe the most recently inserted text form.
	 */
	private int formType;
	private String defaultText;
	private String formBookmark;
	private String helpText;
	private int maxLen;
	private int textFormFormat;
	/**
	 * Set by every branch of insertFormField and written onto the field after the branch ends.
	 */
	private boolean isEnabled;
	private boolean isCalculateOnExit;
	/**
	 * Resolved once in the constructor from handler slot 4; methods that take an STWord fetch
	 * their own handler from that word's document instead.
	 */
	private FieldHandler fieldHandler;
	/**
	 * When true, getSaveFormData reports a check box's filled-in value rather than its default
	 * checked state.
	 */
	private  boolean isCheckBoxFilledFlag  = false;
	
	public int getHandlerType() {
		// The same slot that getSaveFormData and updateCalculateTextForm pass to doc.getHandler
		// when they look this handler up.
		return 25;
	}

	public FormFieldHandler(Document2 doc) {
		this.doc = doc;
		// The document must already have a FieldHandler registered under slot 4, because the cast
		// runs here.
		fieldHandler = (FieldHandler) doc.getHandler(4);
	}

	@Override
	public void dispose() {
		// Clears the cached strings and the document; the field handler and the numeric settings
		// are kept.
		defaultText = null;
		formBookmark = null;
		helpText = null;
		doc = null;
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public TextSegment insertFormField(long offset, int type, String name, Object argument, boolean noScroll) {
		STWord word = ContentTypeUtil.getCurrentWord();
		TextSegment field = null;
		// The current word's input attributes become the style of any date or time result text
		// inserted below.
		SimpleAttributeSet inherit = word != null ? (SimpleAttributeSet)word.getInputAttributes() : new SimpleAttributeSet();

		// If the attributes carry a note type, key 16040 is removed so the inserted result text
		// does not carry it.
		if(word != null && doc.getAttributeStyleManager().getNoteType(inherit) > 0) {
			inherit = new SimpleAttributeSet(AttributeTextBuilder.removeAttribute(inherit.getAttributes(doc), 16040));
		}
		List<?> params = (List<?>)argument;

		if (type == 131) {
			formType = (Integer)params.get(2);//文本类型
			defaultText = (String)params.get(3);//初始文本
			maxLen = (Integer)params.get(4);//最大字符数
			textFormFormat = (Integer)params.get(5);//文本格式
			formBookmark = (String)params.get(6);//form书签
			// The field is inserted before any setter runs, because every setter writes onto the
			// segment's others list.
			field = fieldHandler.insertField(offset, type, name);
			// Only types 3 and 4 insert result text at this point; the other text types get their
			// result from doFormFieldResult.
			if (formType == 3) {
				this.insertDateResult(doc, field, textFormFormat, maxLen, (SimpleAttributeSet)inherit);
			} else if (formType == 4) {
				this.insertTimeResult(doc, field, textFormFormat, maxLen, (SimpleAttributeSet)inherit);
			}
			this.setFormType(field, formType);//文本类型
			this.setDefaultText(field, defaultText);//初始文本
			this.setMaxLen(field, maxLen);//最大字符数
			this.setTextFormFormat(field, textFormFormat);//文本格式
			// Enabled, calculate-on-exit and help text are only cached here; they are written
			// after the branch together with the other form types.
			isEnabled =(Boolean)params.get(7);//启用
			isCalculateOnExit =(Boolean)params.get(8);//退出时计算
			helpText =(String)params.get(9);//帮助文字

		} else if (type == 132) {
			field = fieldHandler.insertField(offset, type, name);
			this.setAuto(field, (Boolean)params.get(2));//自动
			this.setExactlyValue(field, (Integer)params.get(3));//精确值
			this.setChecked(field, (Boolean)params.get(4));//默认值（是否选定）
			formBookmark = (String)params.get(5);//form书签
			isEnabled =(Boolean)params.get(6);//启用
			isCalculateOnExit =(Boolean)params.get(7);//退出时计算
			helpText =(String)params.get(8);//帮助文字

		} else if (type == 133) {
			field = fieldHandler.insertField(offset, type, name);
			this.setDropDownItems(field, (String[])params.get(2));//下拉列表项信息存储
			formBookmark = (String)params.get(3);//form书签
			isEnabled = (Boolean)params.get(4);//启用
			isCalculateOnExit = (Boolean)params.get(5);//退出时计算
			helpText = (String)params.get(6);//帮助文字
		}
		// The bookmark spans the whole field, from its start offset to its end offset, and is
		// added for every form type.
		word.getActionManager().insertBookmarkForFormField(word, new BookmarkInfo(formBookmark, field.getStartOffset(doc), field.getEndOffset(doc), 13));
		this.setFormBookmark(field, formBookmark);

		this.setEnabled(field, isEnabled);
		this.setCalculateOnExit(field, isCalculateOnExit);
		// A whitespace-only help text is skipped here, although setHelpText alone would store it.
		if(helpText != null && helpText.trim().length() > 0){
			this.setHelpText(field, helpText);
		}
		// With noScroll set, the selection is left where it was.
		if(!noScroll){
			FormFieldUtility.selectWithoutScoll(word, field.getStartOffset(doc), field.getEndOffset(doc));
		}

		return field;
	}

	public TextSegment getFormField(STWord word, long offset) {
		// Passing the same offset as both ends makes getField use the boundary-inclusive scan.
		return getFormField(word, offset, offset);
	}

	/**
	 * Filters the result of getField to the three form types; any other field at the position
	 * yields null.
	 */
	public TextSegment getFormField(STWord word, long start, long end) {
		TextSegment field = getField(word, start, end);
		if (field != null) {
			int flags = field.getLowFlags();
			if (flags == 131 || flags == 132 || flags == 133) {
				return field;
			}
		}
		return null;
	}
	/**
	 * Returns null when the document has no fields. A collapsed range scans for a field that
	 * contains the offset. Otherwise the nearby outside field from begin is used, and it is
	 * dropped when it starts at or after end, so a field starting exactly at end does not count.
	 */
	public TextSegment getField(STWord word, long begin, long end) {
		Document2 doc = word.getDocument();
		boolean hasField = FUtilities.hasField(doc);
		TextSegment field = null;

		if(hasField) {

			final FieldHandler fieldHandler = (FieldHandler)doc.getHandler(4);

			if(begin == end) {
				field = getOutsideField(word, begin);
			} else {
				field = fieldHandler.getNearbyOutsideField(begin, true);
				if(field != null && field.getStartOffset(doc) >= end) {
					field = null;
				}
			}
		}

		return field;
	}
	/**
	 * Walks from getFirstField(64) through getNext and returns the first field whose range
	 * includes offset at either boundary. A field spanning 10..20 matches both offset 10 and
	 * offset 20; null means no field matches.
	 */
	private TextSegment getOutsideField(STWord word, long offset) {//包括边界
		long start, end;
		Document2 doc = word.getDocument();
		FieldHandler fieldHandler = (FieldHandler)doc.getHandler(4);
		TextSegment field = fieldHandler.getFirstField(64);
		while(field != null) {
			start = field.getStartOffset(doc);
			end = field.getEndOffset(doc);

			if (start <= offset && end >= offset) {
				break;
			}

			field = field.getNext(doc);
		}
		return field;
	}
	public int getFormType(TextSegment field) {
		//表单类型
		int formType = AttributeTextBuilder.getOtherValue(field.getOthers(), 16612);
		return formType == Integer.MIN_VALUE ? 0:formType;
	}

	public void setFormType(TextSegment field, int formType) {

		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16612, formType));

	}

	public int getMaxLen(TextSegment field) {
		//最大长度
		int len = AttributeTextBuilder.getOtherValue(field.getOthers(), 16614);
		// An absent max length becomes Integer.MAX_VALUE, so the length checks elsewhere never
		// truncate.
		return  len == Integer.MIN_VALUE ? Integer.MAX_VALUE : len;
	}

	public void setMaxLen(TextSegment field, int maxLen) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16614, maxLen));

	}

	public int getTextFormFormat(TextSegment field) {
		//文本格式
		int textFormFormat = AttributeTextBuilder.getOtherValue(field.getOthers(), 16615);
		return  textFormFormat == Integer.MIN_VALUE ? 0 : textFormFormat;
	}

	public void setTextFormFormat(TextSegment field, int format) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16615, format));

	}

	public String getDefaultText(TextSegment field) {
		//默认文本

		int defaultText = AttributeTextBuilder.getOtherValue(field.getOthers(), 16613);
		return defaultText < 0 ? null : (String)doc.getSysSheet().getModel().getRecordCache().getObjectAt(536870966, defaultText);
	}

	/**
	 * A null or empty text leaves any earlier index in place, so this setter cannot clear a
	 * default text.
	 */
	public void setDefaultText(TextSegment field, String textForm) {
		//默认文本

		if(textForm != null && textForm.length() > 0) {
			int tFIndex = doc.getSysSheet().getModel().getRecordCache().setValue(textForm, 536870966);
			field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16613, tFIndex));

		}

	}

	public boolean isAuto(TextSegment field) {
		// Any non-zero value counts, so an absent key (MIN_VALUE) reads as true; isChecked below
		// needs exactly 1, so an absent key reads as false there.
		return AttributeTextBuilder.getOtherValue(field.getOthers(), 16620) != 0;
	}

	public void setAuto(TextSegment field, boolean auto) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16620, auto ? 1 : 0));

	}

	public int getExactlyValue(TextSegment field) {
		//精确值
		int exactlyValue = AttributeTextBuilder.getOtherValue(field.getOthers(), 16621);
		// The two exact-value getters differ only when the key is absent: this one returns 10 and
		// getRealExactlyValue returns 0.
		return  exactlyValue == Integer.MIN_VALUE ? 10 : exactlyValue;
	}

	public int getRealExactlyValue(TextSegment field) {
		int exactlyValue = AttributeTextBuilder.getOtherValue(field.getOthers(), 16621);
		return exactlyValue == Integer.MIN_VALUE ? 0 : exactlyValue;
	}

	public void setExactlyValue(TextSegment field, int value) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16621, value));

	}

	public boolean isChecked(TextSegment field) {
		return AttributeTextBuilder.getOtherValue(field.getOthers(), 16622) == 1;
	}

	public void setChecked(TextSegment field, boolean defaultValue) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16622, defaultValue ? 1 : 0));

	}

	public String[] getDropDownItems(TextSegment field) {
		//下拉列表项信息存储
		int dropDownItems = AttributeTextBuilder.getOtherValue(field.getOthers(), 16623);
		int[] arr=null;
		if(dropDownItems == Integer.MIN_VALUE) {
			return null;
		} else {
			arr = (int[])doc.getSysSheet().getModel().getRecordCache().getObjectAt(536870967, dropDownItems);
			String[] dropDownItemsStr = null;
			if(arr != null && arr.length > 0) {
				dropDownItemsStr = new String[arr.length];
				for(int i = 0;i < arr.length; i++) {
					dropDownItemsStr[i] = (String)doc.getSysSheet().getModel().getRecordCache().getObjectAt(536870966, arr[i]);
				}
			}
			return dropDownItemsStr;
		}
	}
	/**
	 * Reads through the given table instead of the document and returns only the first item, or ""
	 * when nothing is stored.
	 */
	public static String getDropDownItems(TextSegment field, AttributeTable table) {
		//下拉列表项信息存储
		int dropDownItems = AttributeTextBuilder.getOtherValue(field.getOthers(), 16623);
		String res = "";
		int[] arr=null;
		if(dropDownItems == Integer.MIN_VALUE) {
			return res;
		} else {
			arr = (int[])table.getObjectAt(536870967, dropDownItems);
			String[] dropDownItemsStr = null;
			if(arr != null && arr.length > 0) {
				dropDownItemsStr = new String[arr.length];
				for(int i = 0;i < arr.length; i++) {
					dropDownItemsStr[i] = (String)table.getObjectAt(536870966, arr[i]);
				}
			}
			res = dropDownItemsStr != null ? dropDownItemsStr[0] : res;
			return res;
		}
	}


	/**
	 * Each item is cached separately, then the array of their indices is cached. Null or empty
	 * args store MIN_VALUE, which the getters treat as absent.
	 */
	public void setDropDownItems(TextSegment field, String[] args) {
		if(args != null && args.length > 0) {
			int[] intArr = new int[args.length];
			for(int i = 0; i < args.length; i++) {
				int strIndex = doc.getSysSheet().getModel().getRecordCache().setValue(args[i], 536870966);
				intArr[i] = strIndex;
			}
			int arrIndex = doc.getSysSheet().getModel().getRecordCache().setValue(intArr, 536870967);
			field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16623, arrIndex));

		} else {
			field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16623, Integer.MIN_VALUE));
		}

	}

	public boolean isEnabled(TextSegment field) {
		// An absent key reads as enabled because MIN_VALUE != 0, whereas isCalculateOnExit
		// requires exactly 1.
		return AttributeTextBuilder.getOtherValue(field.getOthers(), 16617) != 0;
	}

	public void setEnabled(TextSegment field, boolean enable) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16617, enable ? 1 : 0));

	}

	public boolean isCalculateOnExit(TextSegment field) {
		//退出时计算
		return AttributeTextBuilder.getOtherValue(field.getOthers(), 16618) == 1;
	}

	public void setCalculateOnExit(TextSegment field, boolean calculaetOnExit) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16618, calculaetOnExit ? 1 : 0));

	}


	public String getFormBookmark(TextSegment field) {
		//form书签
		int formBookmark = AttributeTextBuilder.getOtherValue(field.getOthers(), 16616);
		return formBookmark < 0 ? null : (String)doc.getSysSheet().getModel().getRecordCache().getObjectAt(536870966, formBookmark);
	}

	public void setFormBookmark(TextSegment field, String bookmark) {
		// An empty bookmark writes -1 so getFormBookmark returns null; unlike setDefaultText, this
		// setter always overwrites.
		int bookmarkIndex = (bookmark != null && bookmark.length() > 0) ? doc.getSysSheet().getModel().getRecordCache().setValue(bookmark, 536870966) : -1;
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16616, bookmarkIndex));

	}

	public String getHelpText(TextSegment field) {
		//帮助文字
		int helpText = AttributeTextBuilder.getOtherValue(field.getOthers(), 16619);
		return helpText < 0 ? null : (String)doc.getSysSheet().getModel().getRecordCache().getObjectAt(536870966, helpText);
	}

	public void setHelpText(TextSegment field, String helpText) {
		if(helpText != null && helpText.length() > 0) {
			int helpTextIndex = doc.getSysSheet().getModel().getRecordCache().setValue(helpText, 536870966);
			field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16619, helpTextIndex));
		}
	}
	public void insertTimeResult(Document2 doc, TextSegment field, int textFormFormat, int maxLen, SimpleAttributeSet atts) {
		// The nested-field helper marks atts hidden, and this call then clears that flag on the
		// same object, so the visible result is inserted unhidden; the order matters because atts
		// is mutated.
		String result = this.getTextFormCurrentTimeResult(doc, field, textFormFormat,maxLen, atts);
		doc.getAttributeStyleManager().setFieldHidden(atts,false);
		doc.insertString(field.getBodyOffset(doc), result, atts);
	}

	public void insertDateResult(Document2 doc, TextSegment field, int textFormFormat, int maxLen, SimpleAttributeSet atts) {
		String result = this.getTextFormCurrentDateResult(doc, field, textFormFormat, maxLen, atts);
		doc.getAttributeStyleManager().setFieldHidden(atts,false);
		doc.insertString(field.getBodyOffset(doc), result, atts);
	}
	/**
	 * 获取当前日期域结果
	 */
	private String getTextFormCurrentDateResult(Document2 doc, TextSegment field, int format, int maxLen, SimpleAttributeSet atts) {

		// Builds a Date field code, adding a \@ picture from zhTwPatterns[format] unless format is
		// -1. The field is inserted one position before the form's body, its result text (body to
		// one before end) is read, and the whole nested field is hidden. A 10-character result
		// with maxLen 4 keeps only its first 4 characters.
		FieldHandler fieldHandler = (FieldHandler)doc.getHandler(4);
		String fd = "Date";
		if(format != -1) {
			fd += " \\@ \""+ DateFormats.zhTwPatterns[format] +"\" ";
		} else {
			fd += " ";
		}
		TextSegment nextF = fieldHandler.insertField(field.getBodyOffset(doc) - 1, 76, fd);
		String result = doc.getTextString(nextF.getBodyOffset(doc), nextF.getEndOffset(doc) - nextF.getBodyOffset(doc) -1);
		doc.getAttributeStyleManager().setFieldHidden(atts,true);
		doc.setLeafAttributes(nextF.getStartOffset(doc), nextF.getEndOffset(doc) - nextF.getStartOffset(doc), atts);
		if(result.length() > maxLen) {
			result = result.substring(0, maxLen);
		}
		return result;
	}

	/**
	 * 获取当前时间域结果
	 */
	private String getTextFormCurrentTimeResult(Document2 doc, TextSegment field, int format, int maxLen, SimpleAttributeSet atts) {
		FieldHandler fieldHandler = (FieldHandler)doc.getHandler(4);
		String fd = "Time";
		if(format != -1) {
			fd += " \\@ \""+ DateFormats.jaShortPatterns[format] +"\" ";
		} else {
			// Unlike the date variant, format -1 does not drop the picture; it falls back to
			// jaShortPatterns[6].
			fd += " \\@ \""+ DateFormats.jaShortPatterns[6] +"\" ";
		}
		TextSegment nextF = fieldHandler.insertField(field.getBodyOffset(doc) - 1, 80, fd);
		String result = doc.getTextString(nextF.getBodyOffset(doc), nextF.getEndOffset(doc) - nextF.getBodyOffset(doc) -1);
		doc.getAttributeStyleManager().setFieldHidden(atts,true);
		doc.setLeafAttributes(nextF.getStartOffset(doc), nextF.getEndOffset(doc) - nextF.getStartOffset(doc), atts);
		if(result.length() > maxLen) {
			result = result.substring(0, maxLen);
		}
		return result;
	}
	private String getTextFormResult(Document2 doc, TextSegment field, int type, int formula, String defaultText, int maxLen) {
		// Five spaces is the placeholder whenever there is no default text. A negative formula
		// index means the default text is used unformatted. Types 3 and 4 return "", because their
		// result comes from a nested field. Any other type is executed as a formula, and only that
		// branch truncates to maxLen.
		String res = "     ";
		if(type == 0) {
			//普通文字
			if(defaultText == null || (defaultText != null && defaultText.length() == 0)) {
				res = "     ";
			} else {
				res = formula < 0 ? defaultText : FormFieldUtility.getFormatedText(formula, defaultText);
			}
		} else if(type == 1) { //数字
			Object value = null;
			if(defaultText == null || (defaultText != null && defaultText.length() == 0)) {
				res = "     ";
			} else {
				if(formula < 0) {
					res = defaultText;
				} else {
					double calcValue = 0;
					try {
						// If evaluation throws, value stays null and the else branch formats 0; a
						// String value, such as non-numeric input, also formats 0.
						value = FormulaEvaluator.evaluateSimple(defaultText);
					} catch (FormatException e) {
						res = FieldUtility.getFormatedNumberPicture(FieldFormatTables.NumberFormats[formula], 0);
					}
					if(value instanceof String) {
						res =FieldUtility.getFormatedNumberPicture(FieldFormatTables.NumberFormats[formula], 0);
					} else {
						if(value instanceof Double) {
							calcValue = ((Double)value).doubleValue();
						} else if(value instanceof Long) {
							calcValue = ((Long)value).doubleValue();
						}
						res = FieldUtility.getFormatedNumberPicture(FieldFormatTables.NumberFormats[formula], calcValue);
					}
				}
			}
		} else if(type == 2) {//日期
			if(defaultText == null || (defaultText != null && defaultText.length() == 0)) {
				res = "     ";
			} else {
				// The default text is turned into a number and then formatted with the selected
				// date pattern.
				res = formula < 0 ? defaultText : TableHelper.formatNumber(FormulaEvaluator.calcNumberIn(defaultText, null), DateFormats.zhTwPatterns[formula]); // choice: a date serial put through a date pattern, as AutoTextHandler:155 and ComposeBuilder:304 call TableHelper.formatNumber
			}
		} else if(type == 3 ||
				type == 4) {//当前日期或者时间
			res = "";
		} else {
			// A bare "=" keeps the five-space placeholder instead of running an empty formula.
			res = "=".equals(defaultText) ? res : (formula >= 0 ? FieldUtility.executeFormula(defaultText, FieldFormatTables.NumberFormats[formula], true) : FieldUtility.executeFormula(defaultText, null, true));
			if(res.length() > maxLen) {
				res = res.substring(0, maxLen);
			}
		}
		return res;
	}
	public void doFormFieldResult(TextSegment field, String str, AttributeSet2 atts) {
		//初始化域结果
		int type = field.getLowFlags();
		String result = " ";
				if(type == 131) {//文本形式
					result = this.getTextFormResult(doc, field, formType, textFormFormat, defaultText, maxLen);;
				} else if(type == 132 ||
						type == 133) {//复选框和下拉列表
					result = " ";
				} else {
					result = "";
				}

				doc.insertString(field.getBodyOffset(doc), result, atts);

		}

	public Vector<TextSegment> getAllFormFields() {
			// The result is never null; it is empty when the document has no form fields.
			Vector<Integer> typeVector = new Vector<Integer>();
			Vector<TextSegment> fields = new Vector<TextSegment>();
			typeVector.add(131);
			typeVector.add(132);
			typeVector.add(133);
			Vector<TextSegment> serirFields = fieldHandler.getSeriesFields(typeVector);
			if(serirFields != null && serirFields.size() > 0) {
				fields.addAll(serirFields);
			}
			return fields;
		}
	/**
	 * Text forms with types 3 and 4 are recomputed on each call, which inserts nested fields into
	 * the document. For a text form filled with "abc", a checked box, and a drop-down
	 * {"Red","Blue"} at index 0, the result is "abc",1,"Red".
	 */
	public String getSaveFormData(STWord word) {
		Document2 doc = word.getDocument();
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
		FormFieldHandler wpFormFieldHandler = (FormFieldHandler)doc.getHandler(25);
		TextSegment field = fieldHandler.getFirstField(64);
		String res = "";

		while(field != null) {
			if(FormFieldUtility.isFormField(field)) {
				int lowFlag = field.getLowFlags();
				String subString = "";
				if(lowFlag == 131) {//文本
					//类型
					int type = wpFormFieldHandler.getFormType(field);
					//格式
					int fomatType = wpFormFieldHandler.getTextFormFormat(field);
					//默认值
					String defaltValue = wpFormFieldHandler.getDefaultText(field);
					//最大长度
					int maxLen = wpFormFieldHandler.getMaxLen(field);
					String result = wpFormFieldHandler.getTextFormFillingVal(field);
					// A filled-in value takes priority; only an unfilled form falls back to its
					// computed default result.
					result = result == null ? this.getTextFormResult(doc, field, type, fomatType, defaltValue, maxLen) : result;
					SimpleAttributeSet atts = word != null ? (SimpleAttributeSet)word.getInputAttributes() : new SimpleAttributeSet();
					if(word != null && doc.getAttributeStyleManager().getNoteType(atts) > 0) {
						atts = new SimpleAttributeSet(AttributeTextBuilder.removeAttribute(atts.getAttributes(doc), 16040));
					}
					if(type == 3) {
						result = this.getTextFormCurrentDateResult(doc, field, fomatType, maxLen, atts);
					} else if(type == 4) {
						result = this.getTextFormCurrentTimeResult(doc, field, fomatType, maxLen, atts);
					}
					// The five-space placeholder is reported as an empty string.
					if("     ".equals(result)) {
						result = "";
					}
					// Only entries after the first get a leading comma; text and drop-down values
					// are quoted, check boxes are not.
					subString = res.length() != 0 ? ",\"" + result + "\"" : "\"" + result + "\"";
					res = res.concat(subString);
				} else if(lowFlag == 132){//复选框
					boolean isChecked = wpFormFieldHandler.isCheckBoxFilledFlag() ? wpFormFieldHandler.isCheckBoxFormFillingVal(field) : wpFormFieldHandler.isChecked(field);
					subString =  isChecked ?"1" : "0";
					subString = res.length() != 0 ? "," + subString : subString;
					res = res.concat(subString);
				} else if(lowFlag == 133) {//下拉
					String[] dropDown = wpFormFieldHandler.getDropDownItems(field);
					// An absent selection reads as 0, so the first item is reported.
					int selectIndex = wpFormFieldHandler.getDropDownFormFillingVal(field);
					String result =  dropDown != null ? (selectIndex >=0 ? dropDown[selectIndex] : dropDown[0]) : "" ;
					subString = res.length() != 0 ? ",\"" + result + "\"" : "\"" + result + "\"";
					res = res.concat(subString);
				}

			}
			// Advances by the current field's start offset rather than by getNext.
			field = fieldHandler.gotoNextField(field.getStartOffset(doc));
		}
		return res;

	}
	/**
	 * For each type 5 text form, re-runs its formula with the stored number format, truncates the
	 * result to maxLen, and replaces the body text.
	 */
	public void updateCalculateTextForm(STWord word) {
		//更新所有计算类型文本表单的域结果

		Document2 doc = word.getDocument();
		FormFieldHandler wpFormFieldHandler = (FormFieldHandler)doc.getHandler(25);
		Vector<TextSegment> allFormFields = wpFormFieldHandler.getAllFormFields();
		if(allFormFields != null && allFormFields.size() > 0) {//存在表单域
			for(TextSegment formField:allFormFields) {
				if(formField != null && formField.getLowFlags() == 131) {//是文本类型表单
					int type = wpFormFieldHandler.getFormType(formField);
					if(type == 5) {//计算表达式类型
						String defaultText = wpFormFieldHandler.getDefaultText(formField);
						int fomatType = wpFormFieldHandler.getTextFormFormat(formField);
						int maxLen = wpFormFieldHandler.getMaxLen(formField);
						String result = "=".equals(defaultText) ? "     " :FieldUtility.executeFormula(defaultText, fomatType >= 0 ? FieldFormatTables.NumberFormats[fomatType] : null, true);
						if(result.length() > maxLen) {
							result = result.substring(0, maxLen);
						}
						long iniStart = formField.getBodyOffset(doc);
						// Attributes are taken at the field start before the removal and marked as
						// field text, so the new result keeps the field's styling.
						AttributeSet2 atts = word.getInputAttrManager().getAttributesAt(formField.getStartOffset(doc));
						// The length stops one short of the end offset, which keeps the field's
						// final character in place.
						word.remove(iniStart, formField.getEndOffset(doc) - iniStart -1, true, true , false);
						doc.getAttributeStyleManager().setIsField((SimpleAttributeSet)atts, true);
						word.insertString(iniStart, result, atts);
					}
				}

			}
		}

	}
	public String getTextFormFillingVal(TextSegment field) {
		//文本类型表单活动域值
		int textFormResultIndex = AttributeTextBuilder.getOtherValue(field.getOthers(), 16624);
		return textFormResultIndex < 0 ? null : (String)doc.getSysSheet().getModel().getRecordCache().getObjectAt(536870966, textFormResultIndex);
	}
	public void setTextFormFillingVal(TextSegment field, String text) {
		// A null or empty text leaves the previous filled-in value stored.
		if(text != null && text.length() > 0) {
			int tFIndex = doc.getSysSheet().getModel().getRecordCache().setValue(text, 536870966);
			field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16624, tFIndex));
		}
	}
	public boolean isCheckBoxFormFillingVal(TextSegment field) {
		// Exactly 1 means checked, so an absent key reads as unchecked.
		return AttributeTextBuilder.getOtherValue(field.getOthers(), 16625) == 1;
	}
	public void setCheckBoxFormFillingVal(TextSegment field, boolean res) {
		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16625, res ? 1 : 0));
	}
	public int getDropDownFormFillingVal(TextSegment field) {

		int res = AttributeTextBuilder.getOtherValue(field.getOthers(), 16626);
		// An absent selection becomes index 0, the first drop-down item.
		return res == Integer.MIN_VALUE ? 0 : res;

	}
	public void setDropDownFormFillingVal(TextSegment field, int val) {

		field.setOthers(AttributeTextBuilder.setOtherValue(field.getOthers(), 16626, val));

	}

	public boolean isCheckBoxFilledFlag() {
		return isCheckBoxFilledFlag;
	}

	public void setCheckBoxFilledFlag(boolean isCheckBoxFilledFlag) {
		this.isCheckBoxFilledFlag = isCheckBoxFilledFlag;
	}

	public static boolean isDropDownField(TextSegment field) {
		// Static, so it needs no handler state and only checks the field's low flags.
		return field.getLowFlags() == 133;
	}
}
