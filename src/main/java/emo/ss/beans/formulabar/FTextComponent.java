/*
 * A text input control whose document edits every insertion before it is stored, by a length
 * limit, a line-break cut, control-character replacement, upper-casing and numeric checks. Which
 * of these apply is chosen by bits of the shared mode field. getValue parses numbers, including
 * full-width digits and signs, and records whether the last parse failed by setting or clearing
 * ILLEGAL_MODE in mode. The document's insertString reads that bit right after calling getValue.
 * Each insert, remove or change in the document then reaches the update listener through
 * fireUpdate.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.android.a.a.g;
import com.android.a.a.b.a;
import com.android.a.a.b.b;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import app.doors.TableAccess;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STDocument;

import java.lang.ref.WeakReference;

/**
 * 输入控件
 */

public abstract class FTextComponent extends STWord implements Titleable {

    /** mode的不合法状态 */
    final static int ILLEGAL_MODE = 0x2000;

    /** 传入的对话框 */
    protected WeakReference dialog;

    /** 标题Label */
    private TextView label;

    /** 前缀 */
    private String prefix;

    /** 值的最大最小值 */
    protected long valueRange;

    /** 支持输入最大字数 */
    protected int limit;

    /** 控件的特殊属性 */
    protected int componentFlag;

    /** 属性 */
    protected int mode;

    /** 监听文本发生变化的事件 */
    private b updataListener;

    /**
     * 构造
     * 
     * @param cont
     *            上下文
     * @param type
     *            类型
     * @param flag
     *            控件的特殊属性
     * @param prop
     *            创建组件的属性
     * @param limit
     *            支持的最大长度
     */
    protected FTextComponent(Context cont, int type, int flag, int prop, int limit) {
        super(cont, type);
        setPauseUndo(true);
        this.limit = limit;
        componentFlag = flag;
        setFocusable(true);
        // Bit 2 is set on every new component, whatever prop holds; setMode(-1) is the only path
        // here that clears it.
        this.mode = prop | 2;
        setFont(ThemeColors.defaultFont);
    }

    /**
     * 查询一个属性
     * 
     * @param pro
     *            属性
     * @param yes
     *            true赋值
     * @return 不合法返回0
     */
    protected int checkProperty(int pro, boolean yes) {
        // The base version returns 1, so setEnabled always applies the change unless a subclass
        // returns 0 or less.
        return 1;
    }

    /**
     * 删除系统引用
     */
    public void clearReference() {
        // A negative mode marks the component as cleared, so a second call returns at once; any
        // other negative mode set through setMode has the same effect.
        if (mode < 0) {
            return;
        }
        mode = (short) -1;
        prefix = null;
        dialog = null;
        updataListener = null;
        if (label != null) {
            label = null;
        }
        // The document is read before super.dispose() runs, so its editor link can still be
        // cleared afterwards.
        Document2 d = getDocument();
        super.dispose();
        if (d instanceof EBeanDocument) {
            ((EBeanDocument) d).editor = null;
        }
    }

    /**
     * 创建抽象文档
     * 
     * @param DOCFLAG
     *            文档类型标志
     * @return 新文档
     */
    @Override
    public Document2 createDocument(int DOCFLAG) {
        // Every document made for this component is an EBeanDocument bound to it, so all text
        // entered passes through the filtering in its insertString.
        return new EBeanDocument(this, DOCFLAG);
    }

    /**
     * 创建传统文档对象
     */
    static class EBeanDocument extends STDocument {

        /** 公式编辑器 */
        FTextComponent editor;

        /** 传统文档 */
        EBeanDocument(FTextComponent edit, int DOCFLAG) {
            super(TableAccess.INSTANCE.getSecondaryTable(), DOCFLAG);
            editor = edit;
        }

        /**
         * Each of the three notifications first runs the base listeners, then calls the editor's
         * fireUpdate, so the update listener sees every insert, remove and attribute change.
         */
        @Override
        public void fireChangedUpdate(DocumentEvent event) {
            super.fireChangedUpdate(event);
            editor.fireUpdate();
        }

        @Override
        public void fireInsertUpdate(DocumentEvent event) {
            super.fireInsertUpdate(event);
            editor.fireUpdate();
        }

        @Override
        public void fireRemoveUpdate(DocumentEvent event) {
            super.fireRemoveUpdate(event);
            editor.fireUpdate();
        }

        /**
         * 在指定位置插入字符串
         * 
         * @param offset
         *            偏移
         * @param newText
         *            插入字符串
         * @param attrSet
         *            属性集
         * @return 偏移位置
         */
        @Override
        public long insertString(long offset, String newText, AttributeSet2 attrSet) {
            // A null newText inserts nothing. A limit of 0 skips every filter and inserts the text
            // unchanged; the offset passed in is returned in all cases.
            String str = newText;
            if (newText != null) {
                int lim = editor.limit;
                if (lim != 0) {
                    int mode = editor.mode;
                    // A negative limit caps length the same way as its absolute value, and also
                    // turns every control character below 32 into a space.
                    int max = lim > 0 ? lim : -lim;
                    // cur is the document length minus one. For example, limit 10, length 4 and a
                    // 10-character insert give cur 3 and target min(7, 10) = 7.
                    int cur = (int) getLength(0L) - 1;
                    int target = str.length();
                    target = Math.min(max - cur, target);
                    // Mode bit 1 cuts the text at whichever of '\r' or '\n' comes first, so
                    // "ab\ncd" keeps only "ab".
                    if ((mode & 1) != 0) {
                        // 在第一个换行处截断
                        int cr = newText.indexOf('\r');
                        int lf = newText.indexOf('\n');
                        if (cr >= 0 || lf >= 0) {
                            if (cr >= 0 && (lf < 0 || cr <= lf))
                                target = Math.min(target, cr);
                            else
                                target = Math.min(target, lf);
                        }
                    }
                    // Nothing is inserted when the box is full or the text starts with a line
                    // break under bit 1.
                    if (target <= 0) {
                        return offset;
                    }
                    int pos = target;
                    char[] ch = null;
                    // The walk runs backwards over the kept characters and copies them into ch
                    // only on the first change, so unchanged text makes no array.
                    for (pos--; pos >= 0; pos--) {
                        char c = (ch != null) ? ch[pos] : str.charAt(pos);
                        // 不允许的控制字符替换为空格
                        char t = (c != 4
                                && (c >= 32 || (lim >= 0
                                        && ((mode & 0x200) == 0 || c == '\n' || c == '\r'))) ? c : 32);
                        // Mode bit 4 upper-cases ASCII letters by subtracting 32, so 'a' becomes
                        // 'A'.
                        if ((mode & 4) != 0 && t >= 'a' && t <= 'z') {
                            t -= 32;
                        }
                        if (t != c) {
                            if (ch == null) {
                                ch = new char[target];
                                str.getChars(0, target, ch, 0);
                            }
                            ch[pos] = t;
                        }
                    }
                    if (ch != null) {
                        str = new String(ch, 0, target);
                    } else if (target != newText.length()) {
                        str = newText.substring(0, target);
                    }

                    // Any of bits 0x38 makes the insert depend on the number the whole text would
                    // hold afterwards, built by splicing str into the current text at offset.
                    if ((mode & 0x38) != 0) {
                        double min;
                        String text = getTextString(0, cur);
                        text = text.substring(0, (int) offset) + str + text.substring((int) offset, cur);
                        // Code 256 parses without trimming and with no decimal point allowed; 257
                        // also skips trimming but allows one decimal digit.
                        if ((mode & 0x18) != 0) {
                            min = editor.getValue(text, 256);
                        } else {
                            min = editor.getValue(text, 257);
                        }
                        // editor.mode is read again here because getValue has just updated its
                        // ILLEGAL_MODE bit; the local copy predates that. An incomplete but legal
                        // text such as "-" gives NaN with the bit cleared, so it is still
                        // accepted.
                        if ((min != min && (editor.mode & ILLEGAL_MODE) != 0)
                                || (min < 0 && ((mode & 0x10) != 0))
                                || (editor.valueRange != 0 && (min < (int) editor.valueRange
                                        || min > (int) (editor.valueRange >> 32)))) {
                            return offset;
                        }
                    }
                    // With bit 0x40, an insert that fills the text to the limit calls focusSearch
                    // toward the right.
                    if (str.length() + cur >= max && (mode & 0x40) != 0) {
                        editor.focusSearch(View.FOCUS_RIGHT);
                    }
                }
                super.insertString(offset, str, attrSet);
            }
            return offset;
        }
    }

    /**
     * 触发更新监听器
     */
    protected void fireUpdate() {
        if (updataListener != null) {
            // The listener gets an event built from this component with id -1 and a null third
            // argument, once per document change.
            updataListener.actionPerformed(new a(this, -1, null));
        }
    }

    /**
     * 返回光标位置
     * 
     * @return 文字偏移
     */
    public int getCaretPosition() {
        // The caret dot is a long and is narrowed to int here.
        return (int) getCaret().getDot();
    }

    /**
     * 返回前缀
     * 
     * @return 前缀
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 返回选中文字颜色
     * 
     * @return 选中前景 色
     */
    public g getSelectedTextColor() {
        return g.k;
    }

    /**
     * 返回文字选取背景色
     * 
     * @return 选中背景色
     */
    public g getSelectionColor() {
        return g.A;
    }

    /**
     * 返回标题的标签 如果没创建标题 则返回null
     * 
     * @return 标签
     */
    @Override
    public TextView getTitleLabel() {
        // A positive componentFlag ignores the label held here and returns the label of the
        // nearest Titleable ancestor, or null if there is none.
        if (componentFlag > 0) {
            ViewParent p = getParent();
            while (p != null) {
                if (p instanceof Titleable) {
                    return ((Titleable) p).getTitleLabel();
                }
                p = p.getParent();
            }
            return null;
        } else {
            return label;
        }
    }

    /**
     * 得到控件输入的值
     * 
     * @param s
     *            字符串 （为空会判断本控件的值）
     * @param mode
     *            判断方式
     * @return 得到的双精度值
     */
    public double getValue(String s, int mode) {
        // A null s parses the component's own text.
        if (s == null) {
            s = getText();
        }
        // 超出short时高16位为长度；超出byte时不去除首尾空白；剩余的低位为允许的小数位数
        int len = (short) mode == mode ? s.length() : ((mode) >> 16);
        mode = (short) mode;
        int start = 0;
        // A mode that fits in a byte trims chars up to 32 from both ends and keeps the whole byte
        // as the decimal-digit count. Otherwise nothing is trimmed and only the low byte is kept,
        // so 256 becomes 0 and 257 becomes 1.
        if ((byte) mode == mode) {
            while (start < len && s.charAt(start) <= 32) {
                start++;
            }
            while (len > start && s.charAt(len - 1) <= 32) {
                len--;
            }
        } else {
            mode = (byte) mode;
        }
        // Empty or all-blank text returns positive infinity, not NaN, and leaves ILLEGAL_MODE as
        // it was.
        if (start == len) {
            return Double.POSITIVE_INFINITY;
        }
        // state 1 means the text ends in an unfinished token such as "-", "." or "5e"; state -1
        // means it can never form a number. Either one stops the loop.
        int state = 0;// 双精度值状态 > 0 合法 < 0 非法
        boolean exponent = false;// 指数
        boolean flag = false;
        int exponentValue = 0;
        int exponentSymbol = 0;// 指数符号
        double newdValue = Double.NaN;
        int decimal = -1;
        int symbol = 0;
        double value = Double.NaN;

        double dec_div = 0.1d;
        for (; start < len && state == 0; start++) {
            int c = s.charAt(start);
            switch (c) {
            case '1':
            case '\uff11':
            case '2':
            case '\uff12':
            case '3':
            case '\uff13':
            case '4':
            case '\uff14':
            case '5':
            case '\uff15':
            case '6':
            case '\uff16':
            case '7':
            case '\uff17':
            case '8':
            case '\uff18':
            case '9':
            case '\uff19':
            case '0':
            case '\uff10': {
                c &= 0xF;
                if (exponent) {
                    exponentValue = exponentValue * 10 + c;
                    // An exponent that reaches 1000 is rejected at once, before any scaling.
                    if (exponentValue >= 1000) {
                        state = -1;
                    }
                } else {
                    if (!flag) {
                        newdValue = 0;
                    }
                    if (decimal < 0) {
                        newdValue = newdValue * 10 + c;
                    } else {
                        newdValue += c * dec_div;
                        dec_div /= 10;
                        decimal++;
                    }
                    // 超出允许小数位数的数字不计入结果
                    if (decimal < 0 || decimal <= mode || mode < 0) {
                        value = newdValue;
                    }

                }
                flag = true;
                break;
            }

            case '.':
            case '\uff0e':
            case ',':
            case '\uff0c':
            case '\u3001':
            case '\u3002': {
                // A decimal mark is refused when the count is 0, when one was already seen, or
                // inside an exponent. A lone trailing mark with no digit before it counts as
                // unfinished.
                if (mode != 0 && decimal < 0 && !exponent) {
                    if (start + 1 == len && !flag) {
                        state = 1;
                    } else {
                        if (!flag) {
                            newdValue = 0;
                            flag = true;
                        }
                        decimal = 0;
                    }

                } else {
                    state = -1;
                }
                break;
            }
            case 'E':
            case 'e': {
                // An exponent needs a digit before it and mode bit 0x1000 clear in the component.
                if (flag && !exponent && ((this.mode & 0x1000) == 0)) {
                    if (start + 1 == len) {
                        state = 1;
                    } else {
                        exponent = true;
                        exponentValue = 0;
                        flag = false;
                    }
                } else {
                    state = -1;
                }
                break;
            }
            case '+':
            case '\uff0d':
            case '-':
            case '\uff0b': {
                // 负号记为-1
                if (c == '-' || c == '\uff0d') {
                    // Minus signs are stored as -1, and plus keeps its positive char code, so only
                    // symbol < 0 negates the result.
                    c = -1;
                }
                // A sign is legal only before the digits of its own part, and only once in that
                // part.
                if (!flag && !(exponent ? exponentSymbol != 0 : symbol != 0)) {
                    if (start + 1 == len) {
                        state = 1;
                    } else if (!exponent) {
                        symbol = c;
                    } else {
                        exponentSymbol = c;
                    }
                } else {

                    state = -1;
                }
                break;
            }
            default: {
                state = -1;
            }
            }
        }
        if (state == 0) {
            if (exponent) {
                if (exponentSymbol < 0) {
                    exponentValue = -exponentValue;
                }
                if (newdValue != 0) {
                    // The exponent path scales newdValue, not value, so the decimal-digit cap is
                    // ignored here. "25e1" becomes 2.5 with exponent 2, giving 250.
                    while (newdValue >= 10) {
                        newdValue /= 10;
                        exponentValue++;
                    }
                    while (newdValue < 1) {
                        newdValue *= 10;
                        exponentValue--;
                    }
                    // The exponent window keeps Math.pow and the product within double range.
                    if (exponentValue <= 307 && exponentValue >= -309) {
                        value = newdValue * Math.pow(10, exponentValue);
                    } else {
                        state = -1;
                    }
                } else {
                    value = 0;
                }
            } else if (!flag) {
                value = 0;
            }
        }
        if (state != 0) {
            // Only failed parses change ILLEGAL_MODE: unfinished text clears it and invalid text
            // sets it. A successful parse leaves it as it was.
            this.mode = state > 0 ? (this.mode & ~ILLEGAL_MODE) : (this.mode | ILLEGAL_MODE);
            return Double.NaN;
        }
        return symbol < 0 ? -value : value;
    }

    /**
     * 返回控件的背景色
     * 
     * @return 背景色
     */
    @Override
    public g getViewBackground() {
        // Enabled components use the highlight colour and disabled ones the panel colour.
        return isEnabled() ? ThemeColors.highlightText : ThemeColors.panelColor;
    }

    /**
     * 返回控件的前景色
     * 
     * @return 前景色
     */
    @Override
    public g getViewForeground() {
        return ThemeColors.mutedText;
    }

    /**
     * 选取文字
     * 
     * @param pos
     *            移动到的位置
     */
    public void moveCaretPosition(int pos) {
        // moveDot moves only the dot end, so text between the old mark and pos becomes selected.
        getCaret().moveDot(pos);
    }

    /**
     * 处理正在发生的鼠标事件
     * 
     * @param e
     *            鼠标事件
     */
    public void processMouseEvent(MotionEvent e) {
    }

    /**
     * 处理正在发生的鼠标移动事件
     * 
     * @param e
     *            鼠标移动事件
     */
    public void processMouseMotionEvent(MotionEvent e) {
    }

    /**
     * 设置光标的位置
     * 
     * @param pos
     *            光标位置
     */
    public void setCaretPosition(int pos) {
        getCaret().setDot((long) pos);
    }

    /**
     * 传入组件所属的对话框 可使用null清空引用
     * 
     * @param obj
     *            传入的对话框
     */
    public void setDialog(Object obj) {
    }

    /**
     * 是否响应操作
     * 
     * @param enable
     *            是否可用
     * @see #checkProperty(int, boolean)
     */
    @Override
    public void setEnabled(boolean enable) {
        // Whether the label follows is not affected by checkProperty; the label always takes the
        // new state.
        if (checkProperty(0, enable) > 0) {
            super.setEnabled(enable);
        }
        if (label != null) {
            label.setEnabled(enable);
        }

    }

    /**
     * 设置允许输入的最大长度
     * 
     * @param max
     *            允许输入的长度
     */
    public void setLimit(int max) {
        limit = max;
    }

    /**
     * 设置属性
     * 
     * @param properties
     *            属性掩码
     */
    public void setMode(int properties) {
        // -1 makes the text read-only, clears bits 0x80 and 0x2, and puts the caret at 0.
        if (properties == -1) {
            setOnlyRead(true);
            mode &= ~0x82;
            setCaretPosition(0);
        } else {
            // A positive value adds bits. Zero or another negative value is used as an AND mask,
            // so setMode(~4) clears only the upper-case bit and setMode(0) clears all of them.
            mode = properties > 0 ? (mode | properties) : (mode & properties);
        }
    }

    /**
     * 设置前缀
     * 
     * @param s
     *            前缀
     */
    public void setPrefix(String s) {
        prefix = s;
    }

    public void setSelectionEnd(int pos) {
        // The current start is kept and only the end moves.
        select(getSelectionStart(), pos);
    }

    public void setSelectionStart(int pos) {
        // The current end is kept and only the start moves.
        select(pos, getSelectionEnd());
    }

    /**
     * 设置标签
     * 
     * @param property
     *            标签
     */
    public void setTitleLabel(TextView property) {
        // A null label is ignored, so the previous label stays.
        if (property != null) {
            label = property;
            // The held WeakReference itself is passed to setDialog, which does nothing in this
            // class.
            if (dialog != null) {
                setDialog(dialog);
            }
        }
    }

    /**
     * 设置工具提示
     * 
     * @param property
     *            提示
     */
    public void setToolTipText(String property) {
    }

    /**
     * 添加更新监听器
     * 
     * @param l
     *            监听器
     */
    public void setUpdateListener(b l) {
        this.updataListener = l;
    }

    /**
     * 设置值的最大可能值 只有带数值的组件才有效
     * 
     * @param min
     *            最小值
     * @param max
     *            最大值
     */
    public void setValueRange(int min, int max) {
        long temp = (long) max;
        temp <<= 32;
        // Masking min to 32 unsigned bits keeps a negative minimum from borrowing from the high
        // half. For min -5 and max 100, the low half reads back as -5 and the high half as 100.
        temp += (long) (min & 0xFFFFFFFFL);

        valueRange = temp;
    }

    /**
     * 使控件停止输入状态
     */
    public void stopInputState() {
    }

    /** Replaces the whole text of the component, as the formula bar does when it loads a cell. */
    public void setText(String text) {
        setText(text, null);
    }

    /** Replaces the whole text of the component with text in the given attributes. */
    public void setText(String text, AttributeSet2 attrs) {
        // The whole document length, the same count that insertString subtracts one from, is
        // removed before the new text goes in at 0.
        remove(0L, getDocument().getLength(0L));
        insertString(0L, text, attrs);
    }
}
