/*
 * Runs spelling (type 1) and grammar (type 2) checks on a background thread, stores the results in
 * the document's per-area auxiliary arrays through SectionAttrHelper, and paints wavy underlines
 * under flagged text. Callers wake the thread with resumeCheck, which stores a hint range and
 * notifies run(). run() then calls checkSpGm for each enabled type: it finds unchecked ranges,
 * splits them into sentences in stepCheck, validates each tool result in verifyToolsResult and
 * merges it back in resetSpGmAttribute. The flags dead, finished, playable and snooze are shared
 * between the worker and callers such as suspendCheck, which polls snooze until the current pass
 * stops. fireStateChange turns these flags and found_error into a CHECKER_* code for the toolbar.
 */
package emo.wp.funcs.spgm;

import android.graphics.Canvas;

import emo.editor.control.EditableObject;
import app.table.action.DocumentChecker;
import app.table.action.ToolbarState;
import app.table.action.ViewMarker;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.i18n.BreakIterator;
import emo.commonkit.spell.check.GrammarChecker;
import emo.commonkit.spell.check.SpellChecker;
import emo.commonkit.spell.check.WordLists;
import emo.commonkit.segment2.CharUtil;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.simpletext.section.SectionAttrHelper;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;
import emo.system.link.ClipItem;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/**
 * 为线程方式, 启动后, 由验证者发信息者逐字逐句调用, 可调唤或停止运作.
 * 但文档对象被关闭, 验证者会随之停止运作.
 */
public class EngSpGmChecker extends Thread implements DocumentChecker
{
	/**拼写与语法检查共用同一个断句器*/
	protected static BreakIterator spellingBoundary;
	/**
	 * Both fields refer to one sentence iterator held statically; stepCheck calls setText on it
	 * for every range, which resets its position.
	 */
	protected static BreakIterator grammarBoundary = spellingBoundary = BreakIterator.getSentenceInstance();

	protected static BreakIterator spellingBoundary0;
	/**
	 * A second shared iterator pair, handed out by getEngSpGmChecherIterator, so setText calls
	 * made by other callers do not move the iterator that stepCheck uses.
	 */
	protected static BreakIterator grammarBoundary0 = spellingBoundary0 = BreakIterator.getSentenceInstance();

	/**检查尚未开始*/
	public static final int CHECKER_NOT_BEGIN = -1;
	/**检查结束, 没有错误*/
	public static final int CHECKER_OVER_RIGHT = 0;
	/**检查结束, 有错误*/
	public static final int CHECKER_OVER_ERROE = 1;
	/**正在检查*/
	public static final int CHECKER_PROCESSING = 2;


	/**
	 * Set by dispose or by an exception in doCheck; once it is true, run() leaves its outer loop
	 * and the thread ends.
	 */
	private boolean dead = false;

	/**
	 * 表示验证者当前的工作是否已完成.
	 */
	private boolean finished = true;

	/**
	 * 激活标志.当以线程方式启动时, 表示验证者是否被调唤了.
	 * 逻辑值为{@code false}仅表示未调唤状态, 不表示验证者已被终止.
	 */
	private boolean playable = false;

	/**
	 * True whenever no checkSpGm pass is running; suspendCheck waits for it, and stepCheck's
	 * sentence loop and checkSpGm's range loop stop when it becomes true.
	 */
	private boolean snooze = true;

	/**
	 * Reused three-slot result {absolute start, length, 0} for a sentence with no usable tool
	 * result; it is overwritten for each such sentence.
	 */
	private transient int[] EMPTY = new int[3];

	private ViewMarker spellingEngine;
	private ViewMarker grammarEngine;
	private STWord editor;
	private WPDocument doc;

	/**是否开启拼写语法检查 默认false*/
	private boolean openSpFlag = false;

	/**
	 * Holds one of the CHECKER_* codes; isDocumentSpGmError sets it after each pass and
	 * fireStateChange reads it.
	 */
	transient byte found_error = CHECKER_NOT_BEGIN;

	/**由验证工具调唤接口输入的修订区域值*/
	private long hintPos, hintLength;

	/**为true时, resetChecker会重新启动检查*/
	boolean checkFlag = false;

	/**
	 * Set by setCheckFlag and turnOnChecker; while it is 0, paintError draws nothing and does not
	 * wake the checker.
	 */
	private byte checkType;

	/**创建验证者线程.*/
	public EngSpGmChecker(STWord editor)
	{
		this.editor = editor;
		setName("English Speling & Grammar checker");
		setPriority(Thread.MIN_PRIORITY);
		// The document is captured once here; dispose sets it to null, after which fireStateChange
		// returns immediately.
		doc = (WPDocument)editor.getDocument();
	}

	/**
	 * 返回语句或段落的检查结果, 可以为{@code null}.
	 * 格式为 { 起始位置a, 长度b,值c, ... }.
	 */
	private int[] checkSentence(String sentence, int fun) {
		int[] ret;
		// fun 1 goes to the spelling tool and fun 2 to the grammar tool; any other value yields
		// null, so the caller treats the sentence as having no errors.
		switch (fun) {
			case 1:
				ret = SpellChecker.findErrors(sentence);
				break;
			case 2:
				ret = GrammarChecker.analyze(sentence);
				break;
			default:
				ret = null;
				break;
		}

		return verifyToolsResult(sentence, fun, ret);
	}

	/**
	 * 在读锁下逐个查找未验证的区域并进行检查.
	 */
	private void checkSpGm(int AuxT) {
		// The read lock is held for the whole pass and released in finally, together with snooze =
		// true, so suspendCheck stops waiting even when an exception ends the pass.
		doc.readLock();


		try { 
			snooze = false;

			// Local copies, because resumeCheck can overwrite hintPos and hintLength from another
			// thread during the pass.
			long hintPo = hintPos, hintLeng = hintLength;
			long[] sect = getVisibleAreaUncheckRange(hintPo, hintLeng, AuxT);
			EditableObject[] AreaBoxs = WPShapeUtil.getEditAreaTextBox(doc);
			long start;
			long len;

			// When the hint area has no unchecked range, the search falls back to the first
			// unchecked range anywhere, through locateUncheckState.
			if(sect == null) {
				// 检查范围为一个区
				long[] sect0 ={hintPo,hintLeng,-1};
				start = doc.getLength(sect0[0])+doc.getAreaStartOffset(hintPo)+1;
				sect =locateUncheckState(AuxT, AreaBoxs);

				if(sect != null && sect.length > 2 ){
					len =doc.getLength(sect[0]);
					start = doc.getAreaStartOffset(sect[0])+len;
				}
			} else {
				len =doc.getLength(sect[0]);
				start = doc.getAreaStartOffset(hintPo) +len;
			}
			// start is the area's start offset plus its length, so the loop only checks ranges
			// that end inside their area. It stops when setCheckerFinshed marks the work finished
			// or when snooze is set after playable was cleared. Each iteration looks up the next
			// range whose status is still -1.
			while(sect !=null && sect[1] + sect[0] <= start &&  !finished && !snooze) {
				doCheck(sect[0], sect[1],AuxT); 
				sect = locateUncheckState(AuxT,
						AreaBoxs);


				if(sect != null ){
					len =doc.getLength(sect[0]);
					start =doc.getAreaStartOffset(sect[0])+len;
				}
			}
			
		} catch(Exception te) {
		} finally {
			snooze = true;
			doc.readUnlock();
		}
	}

	/**
	 * 对来自{@linkplain STWord 请求}的信息进行验证和通报
	 * @param offset 验证对象在文档内的位置
	 * @param dot 验证对象的长度
	 * @param spOrGm 验证类型
	 */
	private void doCheck(long offset, long dot,final int spOrGm) {
		try {
			// Spelling runs when isShowComments is on or openSpFlag is set; grammar runs only when
			// isHighContrast is on. Any exception marks the checker dead, which ends run() for
			// good.
			if(spOrGm == 1 && (AppSettings.isShowComments() || openSpFlag) ){
				stepCheck(offset, dot, spellingBoundary,1);
			}

			if(spOrGm == 2 && AppSettings.isHighContrast()) { 
				stepCheck(offset, dot, grammarBoundary,2);
			}
		} catch(Exception ignore) {
			playable = false;
			finished = true;
			dead = true;
		}
	}

	private void fireStateChange() {
		STWord editor = this.editor;
		if(editor == null || doc == null)
			return;
		ToolbarState sources = editor.getRSManager();
		if(sources == null){
			return;
		}
		// While dead the code is NOT_BEGIN. While alive and unfinished, finished is false, so the
		// code is OVER_ERROE when playable is false and PROCESSING when it is true.
		if(dead||(!dead&&!finished)){
			sources.setState(dead?CHECKER_NOT_BEGIN:(finished||!playable)?CHECKER_OVER_ERROE:CHECKER_PROCESSING);
			return;
		} else if(found_error == CHECKER_OVER_ERROE) {
			DoorsRecord rec = doc.getAuxSheet();
			int[] info;
			int count = AuxSheetUtil.getCount(rec, 67);
			boolean noError = true;
			for(int i = 0; i < count; i++) {
				info = (int[])AuxSheetUtil.getEntry(rec, 67, i);
				if (info != null) {
					// An entry counts as clean only when it is exactly one triple {0, section
					// length, -1}. Any extra triple, or any other start, length or status, sets
					// noError to false.
					if (info.length > 3 || info[0] != 0 || info[1] != doc.getLength(SectionAttrHelper.encodeSectionKey(i)) || info[2] != -1) {
						noError = false;
						break;
					}
				}
			}
			if(noError) {
				sources.setState(CHECKER_OVER_RIGHT);
			} else
				sources.setState(CHECKER_OVER_ERROE);
		} else if(found_error == CHECKER_OVER_RIGHT) {
			sources.setState(CHECKER_OVER_RIGHT);
		} else
			sources.setState(CHECKER_NOT_BEGIN);
	}

	private STWord getEditor(){
		return ContentTypeUtil.getManager().getEWord(doc);
	}

	/**
	 * 提供BreakIterator对象以供统一语法检查从逐句分隔文字.
	 * @param type 语法检查类型, ﹝1=拼写检查；2=语法检查﹞.
	 */
	public static BreakIterator getEngSpGmChecherIterator(int type) {
		// Any type other than 2 receives the spelling iterator.
		if(type == 1)
			return spellingBoundary0;
		if(type == 2)
			return grammarBoundary0;
		return spellingBoundary0;
	}

	/**
	 * 返回offset所在区第一段未验证的区域 { 起始位置, 长度, -1 }, 没有则返回{@code null}.
	 */
	private long[] getUnCheckState(int spOrGm,long offset) {
		// The aux array holds triples {start relative to the area, length, status}, where status
		// -1 means not yet checked; it is created when missing.
		int[] info = SectionAttrHelper.getAuxArray(doc, offset,spOrGm);
		if(info == null)
			info =SectionAttrHelper.createAuxArray(doc, offset, spOrGm);

		if(info != null) {
			for (int j = 0, eni = info.length; j < eni; j++) {
				// Returns the first unchecked triple as an absolute range. Example: offset 0 with
				// info {0,5,0, 5,7,-1} gives {5,7,-1}.
				if(j % 3 == 2 && info[j] == -1) {
					return new long[]{
						offset + info[j - 2],
						info[j - 1],
						-1
					};
				}
			}
		}

		return null;
	}

	/**
	 * 返回提示区域内尚未验证的区间 { 起始位置, 长度, -1 }, 没有则返回{@code null}.
	 */
	private long[] getVisibleAreaUncheckRange(long startOffset, long dot,int spOrGm) {
		int[] info = SectionAttrHelper.getAuxArray(doc, startOffset, spOrGm);

		if (info == null) {
			info = SectionAttrHelper.createAuxArray(doc, startOffset,spOrGm);
		}

		if (info == null) {
			return null;
		}

		long[] ranges = SectionAttrHelper.getAuxRanges(doc, startOffset, dot, spOrGm);

		// The range is accepted only when its status is -1, so the test below always picks
		// ranges[0]; the result is {ranges[0], ranges[1], -1}, or null when that length is not
		// positive.
		if(ranges != null && ranges.length >= 3 && ranges[2] == -1 ){
			long start = ranges[2] > 0 || ranges[2] == -1 ? ranges[0]
					: Math.max(startOffset, ranges[0]);
			long len = ranges[1] + ranges[0] - start;
			if (len <= 0) {
				return null;
			}
			return new long[] { start, len, -1};
		}
		return null;
	}

	/**
	 * 返回是否隐藏拼写(1)或语法(2)错误标记.
	 */
	public static boolean isHideSpellingError(int spOrGm) {
		if(spOrGm == 1){
			// For spelling the answer comes from AppSettings.isShowPageBreaks; for any other type
			// it comes from AppSettings.isHideGrammarError.
			return AppSettings.isShowPageBreaks();
		}
		return AppSettings.isHideGrammarError();
	}

	/**
	 * 扫描节是否只包含不需要验证的字段.
	 */
	private boolean isSpecial(Paragraph elem) {
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		String v = elem.getText();
		// True for fields of any hidden kind, element type 19, autoshapes, notes, hyperlinks (only
		// while isShowScrollBars is on), input underline type 0, pinyin runs of length at least 1,
		// or an element whose text is a lone "\r" or "\n"; the painter skips underlines over such
		// elements.
		return asm.isField(elem)
				|| asm.isFieldSpecialHidden(elem)
				|| asm.isFieldHidden(elem)
				|| elem.getType(doc) == 19
				|| asm.getAutoshape(elem) >= 0
				|| asm.getNoteType(elem) > 0
				|| AppSettings.isShowScrollBars() && asm.getHyperLink(elem) != null
				|| asm.getInputUnderlineType(elem) == 0
				|| ( asm.getPinYin(elem)!=null && elem.getLength(doc)>=1)
				|| (v != null && (v.equals("\r") || v.equals("\n")));
	}

	/**
	 * 在各文档区及文本框中查找第一段未验证的区域, 没有则返回{@code null}.
	 * 格式为 { 起始位置, 长度, -1 }.
	 */
	private long[] locateUncheckState(int spOrGm, EditableObject[] tbs) {
		long[] ret = null;
		// Checks the five area base offsets i * 0x1000000000000000L in order, then the start
		// offset of each text box; the first unchecked range found is returned.
		for (int i = 0; i < 5; i++) {
			if((ret = getUnCheckState(spOrGm, i * 0x1000000000000000L)) != null)
				return ret;
		}
		if(tbs != null) {
			TextObject sh;
			for(int b = 0, n = tbs.length; b < n; b++) {
				sh = (TextObject)tbs[b].getObject();
				ComposeElement area = sh.getRange();
				Document2 doc0 = sh.getEWord().getDocument();
				if(area != null && doc0 != null) {
					if((ret = getUnCheckState(spOrGm,area.getStartOffset(doc0)))!= null) {
						return ret;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 提交语法检查的提示.
	 */
	private void resetSpGmAttribute(int[] result, long offset,final int spOrGm) {
		// Stores the sentence result in the aux array before the repaint decision, so the next
		// locateUncheckState call no longer sees this text as status -1.
		SectionAttrHelper.mergeAuxRange(doc, offset, result,spOrGm, true);

		// When playable has been cleared by suspendCheck, snooze is raised here, which ends the
		// sentence and range loops and releases suspendCheck.
		if (!playable) {
			snooze = true;
		} else if (!isHideSpellingError(spOrGm)) {
			boolean charged = false;

			// A repaint is requested as soon as any triple has status >= 0.
			for (int i = 0, eni = result.length; i < eni; i += 3) {
				if (result[i + 2] >= 0) {
					charged = true;
				} else {
					charged = false;
				}
				if (charged) break;
			}

			if (charged)
				editor.repaint2();
		}
	}

	/**
	 * 逐句调查并通知错误情况.
	 */
	private void stepCheck(long startOffset, long len,
			final BreakIterator iter, final int spOrGm) {
		// Without an aux array for the start offset there is nowhere to store results, so the
		// range is skipped.
		if(SectionAttrHelper.getAuxArray(doc, startOffset, spOrGm) == null)
			return;
		String text = WpTextUtils.getPlainText(editor, startOffset, len);
		iter.setText(text);
		int pre, next;
		int limit = (int) len;
		int[] result;

		// Walks sentence boundaries pre..next. It stops when the iterator returns -1, when pre
		// reaches the range length, or when snooze is set.
		for(pre = iter.first(),
			next = iter.next();
				next != -1
						&& pre < limit && !snooze;
						pre = next,
						next = iter.next()){
			result = checkSentence(text.substring(pre, next), spOrGm);
			if(result == null || result.length < 3) {
				// Example: startOffset 100 and a sentence spanning 12..30 with no usable result
				// gives {112, 18, 0}.
				result = EMPTY;
				result[0] = (int) startOffset + pre;
				result[1] = next - pre;
				result[2] = 0;
			} else {
				// 结果为句内相对位置, 换算为文档位置
				for(int j = 0, enj = result.length/3; j < enj; j++)
					result[3 * j] += (int) startOffset + pre;
			}

			resetSpGmAttribute(result, startOffset,spOrGm);
		}
	}

	/**
	 * 检查验证工具返回的结果, 不合法时返回{@code null};
	 * 否则在首尾补上无错误的区段.
	 *
	 * @param s 原句
	 * @param spOrGm 验证类型
	 * @param info 从验证工具接口取得的信息
	 */
	private int[] verifyToolsResult(String s, int spOrGm, int[] info) {
		if (info == null) {
			return null;
		}

		int infoLen = info.length;

		if (infoLen <= 0) {
			return null;
		}

		if (info.length % 3 != 0) {
			return null;
		}

		int sLen = s.length();
		int segEnd = -1;
		int prePos = 0;
		// Rejects the whole result if starts go backwards, a run has zero length, a run ends past
		// the sentence, or a status is negative.
		for(int i = 0, eni = infoLen / 3; i < eni; i++) {
			int segStart = info[3 * i];
			segEnd = info[3 * i + 1] + segStart;
			if(segStart < prePos || segEnd == segStart || segEnd > sLen
					|| info[3 * i + 2] < 0) {
				return null;
			}
			prePos = segStart;
		}

		// Pads the text before the first run and after the last run with status-0 runs. Example: a
		// sentence of length 20 with {4,3,2} becomes {0,4,0, 4,3,2, 7,13,0}.
		int prePo = info[0];
		if(prePo > 0) {
			info = WpTextUtils.spliceRuns(0, 0, new int[]{
				0, prePo, 0
			}, info);
		}
		if(segEnd < sLen) {
			int[] latterSeg = new int[]{
				segEnd,
				sLen - segEnd,
				0
			};
			info = WpTextUtils.spliceRuns(info.length, 0, latterSeg, info);
		}

		return info;
	}

	/**
	 * 文本编辑后调用, 判断是否需要重新检查, 结果保存在checkFlag中.
	 * 检查光标位置/范围内或左侧是否有拼写语法错误标记.
	 */
	public void checkEditForSpGmFlag(long startOffset, long dot, String typedString, ClipItem cbi) {
		if(editor.getChecker()==null) return;
		// Nothing is decided unless at least one of the spelling or grammar switches is on; the
		// hint range is recorded only after this test.
		if(!AppSettings.isHighContrast() && !AppSettings.isShowComments() && !openSpFlag){
			return;
		}

		hintPos = startOffset;
        hintLength = dot;

		/**有剪贴内容*/
		if(cbi != null) {
			checkFlag = true;
			return;
		}

		/**输入的文字以空格或换行结束*/
		if(typedString != null && typedString.length() >= 1) {
			char last = typedString.charAt(typedString.length()-1);
			if(last == ' ' || last == '\n' || last == '\r') {
				checkFlag = true;
				return;
			}
		}

		/**未给出文字时从文档中取得*/
		if(typedString == null) {
			TextSegment textTmp = doc.getText(startOffset, dot);
			if(textTmp.length() <= 0) {
				return;
			}
			char last = textTmp.last();
			if(last == ' ' || last == '\n' || last == '\r') {
				checkFlag = true;
				TextSegment.recycle(textTmp);
				return;
			}
			TextSegment.recycle(textTmp);
		}

		long[] ranges;
		boolean inChecked;
		// For a one-character edit, a recheck is requested when the caret lies in a run whose
		// spelling status is above 0.
		if(isSpellingCheckerOpen() && dot == 1) {
			ranges = SectionAttrHelper.getAuxRanges(doc, startOffset, dot, 1);

			checkFlag = inChecked = (ranges != null && ranges.length >= 3 && ranges[2] > 0);
			if(inChecked)
				return;
			// 位于区间起点时, 再检查左侧的文字
			if(ranges != null && ranges.length >= 3 && ranges[0] == startOffset && (int)startOffset > 0){
				ranges = SectionAttrHelper.getAuxRanges(doc, startOffset-1, dot, 1);
				checkFlag = inChecked = (ranges != null && ranges.length >= 3 && ranges[2] > 0);
				if(inChecked)
					return;
			}
		}

		if(isGrammarCheckerOpen() && dot == 1) {
			ranges = SectionAttrHelper.getAuxRanges(doc, startOffset, dot, 2);

			checkFlag = inChecked = (ranges != null && ranges.length >= 3 && ranges[2] > 0);
			if(inChecked)
				return;
			// 位于区间起点时, 再检查左侧的文字
			if(ranges != null && ranges.length >= 3 && ranges[0] == startOffset && (int)startOffset > 0){
				ranges = SectionAttrHelper.getAuxRanges(doc, startOffset-1, dot, 2);
				checkFlag = inChecked = (ranges != null && ranges.length >= 3 && ranges[2] > 0);

				if(inChecked)
					return;
			}
		}

		// For edits longer than two characters, checkFlag keeps its previous value; for shorter
		// ones it is cleared here.
		if(dot > 2) {
			return;
		}

		checkFlag = false;
	}

	@Override
	public void closeChecker(){
		// 中断后都应该设置一次图标状态.
		fireStateChange();
	}

	/**
	 * 停止线程的全部动作, 并撤消一切对自己的引用以资等待清除工作.
	 */
	@Override
	public void dispose() {
		// notifyAll wakes a run() blocked in wait(); it sees dead and exits. With editor null,
		// fireStateChange then returns early.
		dead = true;
		doc = null;
		editor = null;
		spellingEngine = grammarEngine = null;
        openSpFlag = false;

		synchronized(this) {
			notifyAll();
		}
	}

	/**
	 * 添加工具箱桥接器.
	 */
	public void installEngine(ViewMarker intf, int spOrGm) {
		// Any type other than 1 is stored as the grammar engine.
		if(spOrGm == 1) {
			spellingEngine = intf;
		} else {
			grammarEngine = intf;
		}
	}

	/**
	 * 当前线程是否为运作状态.
	 */
	public boolean isCheckerActive() {
		return playable;
	}
	public boolean isCheckerFinished(){
		return finished;
	}

	/**
	 * 根据辅助表中的检查结果设定found_error.
	 */
	public void isDocumentSpGmError() {
		// Ends as NOT_BEGIN when no entry exists, OVER_RIGHT when entries exist but no status is
		// above 0, and OVER_ERROE at the first status above 0.
		found_error = CHECKER_NOT_BEGIN;
		DoorsRecord record = doc.getAuxSheet();
		int[] info;
		int count = AuxSheetUtil.getCount(record, 67);
		for(int i = 0; i < count; i++) {
			info = (int[])AuxSheetUtil.getEntry(record, 67, i);
			if(info != null) {
				found_error = CHECKER_OVER_RIGHT;
				for(int j = 0, eni = info.length; j < eni; j++) {
					if(j % 3 == 2 && info[j] > 0) {
						found_error = CHECKER_OVER_ERROE;
						return;
					}
				}
			}
		}
	}
	public boolean isGrammarCheckerOpen(){
		// Looks up the editor again through ContentTypeUtil by document on each call, and asks its
		// checker about type 2.
		return getEditor()!=null&&getEditor().getChecker()!=null&&getEditor().getChecker().isTurnOnChecker(2);
	}

	public boolean isOpenSpGmFlag() {
		return openSpFlag;
	}

	public boolean isSpGmCheckerOpen(){
		if(getEditor()==null)return false;
		return getEditor().getChecker()!=null;
	}

	public boolean isSpellingCheckerOpen() {
		// && binds tighter than ||, so openSpFlag alone makes this true even without an editor.
		return getEditor()!=null&&getEditor().getChecker()!=null&&getEditor().getChecker().isTurnOnChecker(1)||openSpFlag;
	}

	/**
	 * 监测是否需要拼写语法检查以设定显示错误标记.
	 */
	@Override
	public boolean isTurnOnChecker(int spOrGm) {
		// Uses the same switches as doCheck and run(), so painting and checking agree on which
		// types are active.
		if(spOrGm == 1)
			return AppSettings.isShowComments()||openSpFlag;
		else if (spOrGm == 2)
			return AppSettings.isHighContrast();
		return false;
	}

	/**
	 * 绘制拼写和语法错误标记.
	 */
	@Override
	public void paintError(Canvas html, final Document2 doc, 
						   final com.android.a.a.p g, LayoutView target, float dx, float dy, long pos0, long pos1, float scale){
		// Painting drives checking: when the worker is not active, the painted range pos0..pos1
		// becomes the hint range and the worker is woken.
		if(checkType==0)return;
		if(!isCheckerActive())
			resumeCheck(pos0, pos1-pos0);
		/**
		 * 符合模式：语法检查、--隐藏拼写和语法错误-- 可写区
		 */
		if(AppSettings.isHighContrast() && !AppSettings.isHideGrammarError() 
				&& SectionAttrHelper.isEditable(doc, pos0)) {
			paintSpellingOrGrammarLine(target, g, pos0, pos1, dx, dy, scale, 2);
		}

		/**
		 * 符合模式：拼写、--常规模式-- 可写区
		 */
		if ((!AppSettings.isShowComments()||AppSettings.isShowPageBreaks())&&!openSpFlag)
			return;
		
		if(SectionAttrHelper.isEditable(doc, pos0))
			paintSpellingOrGrammarLine(target, g, pos0, pos1, dx, dy, scale, 1);
	}

	/**
	 * 在错误区域下方画波浪线.
	 */
	public void paintSpellingOrGrammarLine(LayoutView target, com.android.a.a.p g, long pos0, long pos1, float dx, float dy, float scale, int spOrGm) {
		// ranges is a list of triples {start, length, status} overlapping pos0..pos1; the original
		// color is restored in finally.
		long[] ranges = SectionAttrHelper.getSectionRanges(doc, target.getElement(), pos0, pos1-pos0, spOrGm);

		if(ranges == null || ranges.length == 0) {
			return;
		}

		com.android.a.a.g oc = g.getColor();
		g.setColor(spOrGm == 1 ? com.android.a.a.g.l : com.android.a.a.g.t);

		try {
			ViewBounds s, e;
			long startOffset;
			long endOffset;

			for(int j = 0, enj = ranges.length; j < enj; j += 3) {
				startOffset = target.getStartOffset(doc);
				endOffset = target.getEndOffset(doc);

				// Triples are clipped to the view's offsets. Processing stops at the first triple
				// starting past the view and skips triples that end before it.
				if(ranges[j] >= endOffset) {
					break;
				}

				if(ranges[j + 1] + ranges[j] <= startOffset) {
					continue;
				}

				startOffset = Math.max(startOffset, ranges[j]);
				endOffset = Math.min(ranges[j + 1] + ranges[j], endOffset);

				final String info = doc.getTextString(ranges[j],ranges[j+1]);
				if(WordLists.isKnown(info))continue;
				// Only statuses of 1 or more are drawn; for spelling, a status of 3 or more
				// switches to the grammar color.
				if(!( (ranges[j + 2] >= 1 && spOrGm == 1) || (ranges[j + 2] >= 1 && spOrGm == 2)))
					continue;
				if(ranges[j + 2] >= 3 && spOrGm == 1) {
					g.setColor(com.android.a.a.g.t);
				}

				LayoutView curV = target.getChildView(startOffset);

				boolean hasSpecial = false;

				// When the range fits in one child view, only that view is tested; otherwise each
				// following view that ends inside the range is tested until one is special.
				if(curV.getStartOffset(doc)<=startOffset&&curV.getEndOffset(doc)>=endOffset) {
					hasSpecial = isSpecial(curV.getElement());
				} else {
					LayoutView lastV = curV;
					while(lastV != null && lastV.getEndOffset(doc)<=endOffset) {
						hasSpecial = isSpecial(lastV.getElement());
						if(hasSpecial) {
							break;
						}
						lastV = lastV.getNextView();
					}
				}

				if(hasSpecial) {
					continue;
				}

				if(!AppSettings.isCompactModeEnabled()&&CharUtil.isChineseWord(doc.getTextString(startOffset,1))){
					continue;
				}

				s = target.modelToView(startOffset, false, NodeFactory.getInstance());
				e = target.modelToView(endOffset, true, NodeFactory.getInstance());

				short direction = target.getDirection();
				int crit = target.getRoot().getType();
				if(crit == 10 || crit == 47) {
					crit = 8;
				}

				// 波浪线每4个像素为一个折返
				if(direction == 0 || direction == 1) {
					// 横排: 画在文字下方
					float bound, ps;
					// Root type 18 positions from dx/dy plus the view coordinates; other root
					// types take their offset from ViewUtil.getRootOffset.
					if(crit == 18) {
						bound = dy + target.getY() + curV.getY() + curV.getHeight()
								- ((StyledView)curV).getFontMetrics().getDescent() - 1.0F;
						ps = dx + s.x;
					} else {
						bound = ViewUtil.getRootOffset(curV, crit, 1) + curV.getY() + curV.getHeight()
								- ((StyledView)curV).getFontMetrics().getDescent() - 1.0F;
						ps = ViewUtil.getRootOffset(curV, crit, 0) + s.x - target.getX();
					}
					float len = e.x - s.x;
					if(len <= 0.0F) {
						continue;
					}
					int limit = (int)((ps + len) * scale + 0.5);
					int base = (int)(bound * scale);
					// Each full 4-pixel step draws a down stroke p..p+2 and an up stroke p+2..p+4.
					// Example at scale 1 with ps 10 and len 10: limit is 20, steps at 10 and 14
					// are full, and at 18 step = 2 draws 18..20.
					for(int p = (int)(ps * scale + 0.5); p < limit; p += 4) {
						int step;
						if(p + 1 >= limit) {
							step = p + 1 == limit ? 1 : 0;
						} else if(p + 2 >= limit) {
							step = p + 2 == limit ? 2 : 1;
						} else if(p + 3 < limit) {
							if(p + 4 > limit) {
								g.drawLine(p, base, p + 2, base + 2);
								g.drawLine(p, base, p + 1, base + 1);
								continue;
							}
							g.drawLine(p, base, p + 2, base + 2);
							g.drawLine(p + 2, base + 2, p + 4, base);
							continue;
						} else {
							g.drawLine(p, base, p + 2, base + 2);
							step = p + 3 == limit ? 1 : 0;
						}
						g.drawLine(p, base, p + step, step + base);
					}
				} else if(direction == 2) {
					// 竖排: 自上而下
					float bound, ps;
					if(crit == 18) {
						bound = dx + target.getX() + curV.getX() + curV.getWidth()
								- ((StyledView)curV).getFontMetrics().getAscent() - 2.0F;
						ps = dy + s.y;
					} else {
						bound = ViewUtil.getRootOffset(curV, crit, 0) + curV.getX() + curV.getWidth()
								- ((StyledView)curV).getFontMetrics().getAscent() - 2.0F;
						ps = ViewUtil.getRootOffset(curV, crit, 1) + s.y - target.getY();
					}
					float len = e.y - s.y;
					if(len <= 0.0F) {
						continue;
					}
					int limit = (int)((ps + len) * scale + 0.5);
					int base = (int)(bound * scale);
					// Same pattern on the vertical axis: base is an x position and the wave bends
					// left toward base - 2.
					for(int p = (int)(ps * scale + 0.5); p < limit; p += 4) {
						int step;
						if(p + 1 >= limit) {
							step = p + 1 == limit ? 1 : 0;
						} else if(p + 2 < limit) {
							if(p + 3 >= limit) {
								g.drawLine(base, p, base - 2, p + 2);
								int tail = p + 3 == limit ? 1 : 0;
								g.drawLine(base, p, base - tail, p + tail);
								continue;
							}
							if(p + 4 > limit) {
								g.drawLine(base, p, base - 2, p + 2);
								g.drawLine(base, p, base - 1, p + 1);
								continue;
							}
							g.drawLine(base, p, base - 2, p + 2);
							g.drawLine(base - 2, p + 2, base, p + 4);
							continue;
						} else {
							step = p + 2 == limit ? 2 : 1;
						}
						g.drawLine(base, p, base - step, step + p);
					}
				} else if(direction == 3) {
					// 竖排: 自下而上
					float bound, ps;
					if(crit == 18) {
						bound = dx + target.getX() + curV.getX() + curV.getWidth()
								- ((StyledView)curV).getFontMetrics().getDescent();
						ps = dy + s.y - curV.getY();
					} else {
						bound = ViewUtil.getRootOffset(curV, crit, 0) + curV.getX() + curV.getWidth()
								- ((StyledView)curV).getFontMetrics().getDescent();
						ps = ViewUtil.getRootOffset(curV, crit, 1) + s.y - target.getY();
					}
					float len = s.y - e.y;
					if(len <= 0.0F) {
						continue;
					}
					int limit = (int)(ps * scale + 0.5);
					int base = (int)(bound * scale);
					// In this direction e.y lies above s.y, so the loop runs from ps - len up to
					// ps and the wave bends right toward base + 2.
					for(int p = (int)((ps - len) * scale + 0.5); p < limit; p += 4) {
						int step;
						if(p + 1 >= limit) {
							step = p + 1 == limit ? 1 : 0;
						} else if(p + 2 < limit) {
							if(p + 3 >= limit) {
								g.drawLine(base, p, base + 2, p + 2);
								int tail = p + 3 == limit ? 1 : 0;
								g.drawLine(base, p, base + tail, p + tail);
								continue;
							}
							if(p + 4 > limit) {
								g.drawLine(base, p, base + 2, p + 2);
								g.drawLine(base, p, base + 1, p + 1);
								continue;
							}
							g.drawLine(base, p, base + 2, p + 2);
							g.drawLine(base + 2, p + 2, base, p + 4);
							continue;
						} else {
							step = p + 2 == limit ? 2 : 1;
						}
						g.drawLine(base, p, base + step, step + p);
					}
				}
				// Returns the bounds objects after drawing one range.
				s.recycle();
				e.recycle();
			}
		} catch(Exception ex) {
		} finally {
			g.setColor(oc);
		}
	}

	/**
	 * 重新启动验证者.
	 */
	public void resetChecker(){
		// Restarts only after checkEditForSpGmFlag or setSpGmCheckerFlag has set checkFlag, and
		// reuses the last hint range.
		if(checkFlag) {
			finished = false;
			resumeCheck(hintPos, hintLength);
		}
	}

	/**
	 * 调唤验证器.
	 * 由验证工具的其它对象调唤激活时调用, 将导致本对象线程结束睡眠.
	 *
	 * @return 总为{@code true}
	 */
	@Override
	synchronized public boolean resumeCheck(long hintPosition, long hintLen) {
		hintPos = hintPosition;
		hintLength = hintLen;
		finished = false;
		if(!playable) {
			playable = true;
		}

		notifyAll();
		return true;
	}

	@Override
	public void run() {
		do {
			try {
				synchronized(this) {
					// Waits until the checker is dead, or is playable with work pending, and
					// reports the state before each wait.
					for(;;) {
						if(dead) {
							break;
						} else if(playable && !finished) {
							break;
						}

						fireStateChange();
						wait();
					}
				}

				if(!dead) {
					fireStateChange();
					if(( AppSettings.isShowComments()||openSpFlag) && !finished) {
						checkSpGm(1);
					}

					// Grammar runs only if the spelling pass left playable and finished unchanged.
					if(AppSettings.isHighContrast() && playable && !finished) {
						checkSpGm(2);
					}
					finished = true;
					// The pass is marked finished even if it was interrupted, then the overall
					// error state is recomputed from the aux entries.
					isDocumentSpGmError();
					fireStateChange();
				} else
					break;
			} catch(Exception e) {
				;
			}
		} while(true);
		fireStateChange();
		playable = false;
		snooze = true;
		finished = true;
	}

	@Override
	public void setCheckFlag(byte v) {
		checkType =v;
	}

	@Override
	public void setCheckerFinshed(boolean scanned) {
		finished = scanned;
	}

	public void setOpenSpGmFlag(boolean openSpFlag) {
		this.openSpFlag = openSpFlag;
	}

	public void setSpGmCheckerFlag(boolean f){
		checkFlag =f;
	}

	public void startChecker(){
		// finished starts true, so the thread only waits until resumeCheck supplies work.
		start();
		playable = true;
	}

	/**
	 * 停止验证者检查.
	 * 由验证工具的其它对象调唤停息时调用, 将导致本对象线程进入睡眠.
	 *
	 * @return 当前验证者是否进入睡眠状态
	 */
	@Override
	public boolean suspendCheck() {
		// Clearing playable makes the running pass raise snooze in resetSpGmAttribute. The caller
		// sleeps in 20 ms steps until that happens, and returns true.
		if(!playable) {
			return true;
		}

		playable = false;

		do {
			if(snooze) {
				break;
			}
			try {
				sleep(20);
			} catch(Exception ignore) {
			}
		} while(true);

		return snooze;
	}

	@Override
	public void turnOnChecker(boolean turnOn, int fun) {
		checkType = (byte) fun;
		// Turning a type off suspends the worker; checking restarts from hint {0, 1} unless both
		// types are now off.
		if(!turnOn){
			suspendCheck();
			if(!isTurnOnChecker(2)&&!isTurnOnChecker(1))
				return ;
		}
		finished = false;
		resumeCheck((long) 0L, (long) 1L);
	}
}
