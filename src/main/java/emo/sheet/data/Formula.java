/*
 * Holds one formula cell: its parsed tokens, a cached result value and two sets of bits.
 * formulaType keeps the type in the low 8 bits, with state above it, such as 0x200 need-calculate
 * and 0x400 recalculated. The transient formulaFlag holds the bits used during calculation. Saving
 * runs adjustBeforeSave, which builds the stack bytes for the type, and then getBytes, which
 * writes the value bytes, the stack and the 4-byte formulaType; adjustAfterSave and
 * adjustAfterOpen drop the stack again, the latter after reading it back. While calculating,
 * getValueForCalc either returns the cached value or defers the formula, and the setters pass
 * results to setResultValue, which reuses NumberValue and LongValue holders in place when it can.
 */
package emo.sheet.data;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.ConstantPool;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.object.FormulaCommonError;
import emo.autosave.RecordStream;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula.token.ShortArrayToken;
import emo.ss.formula.token.Token;
import emo.ss.recalc.ChangeListener;
import emo.ss.model.format.SheetEditor;
import emo.ss1.attr.CellValueCalc;
import emo.ss1.attr.SheetRangeHelper;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;

/**
 * 公式对象，可计算，并存储计算结果。
 */

public class Formula implements Disposable, Copyable, DoorsObject, ValueWrapper, ChangeListener, Serializable
{
    
    /**
     * Only type 1 formulas use this; it is read from and written to the stack bytes, and equals
     * compares it instead of tokens.
     */
    private transient int index = -1;
    /**
     * 公式的token数组。
     */
    private transient Token[] tokenArray;
    /**
     * adjustBeforeSave sets this for saving, and adjustAfterSave and adjustAfterOpen clear it;
     * hashCode hashes it, and Arrays.hashCode gives 0 while it is null.
     */
    private byte[] stack;
    
    /**
     * getValueType tells apart Double, String, Long, FormulaCommonError and Boolean results and
     * the mutable NumberValue and LongValue holders, which setResultValue overwrites in place.
     */
    private Object value;
    
    /**
     * 低8位为公式类型，高位为公式状态（含需计算、已重新计算标志）。
     */
    private int formulaType;
    
    /**
     * During recalculation, any bit of 0x3c00 makes getValueForCalc defer the formula, and 0x4000
     * records an in-progress evaluation; clone and setTokenArray keep only 0x8002.
     */
    public transient int formulaFlag;
    public transient ValueWrapper nextFml;
    public transient ValueWrapper prevFml;
    /**
     * setResultValue passes sheet, row and col to SheetEditor.getNumericValue.
     */
    public transient SheetView sheet;
    public transient int row;
    public transient short col;
    
    /**
     * 初始化公式类型为普通公式。
     */
    public Formula(){
        this(0);
    }
    
    /**
     * 用公式类型初始化构造。
     * @param type 公式类型。
     */
    public Formula(int type){
        // Masking leaves every state bit zero, so a new formula starts without the need-calculate
        // or recalculated bits.
        this.formulaType = type & 0xff;
    }
    
    @Override
    public void adjustAfterOpen(DoorsRecord range, int row, int col)
    {
        int type = getFormulaType();
        switch (type)
        {
            case 1:
                //如果是别名，从stack中读取index
                index = FormulaUtil.readRowCount(stack);
                // Byte 2 of the stack carries the calculate state, which adjustBeforeSave writes
                // with markCalculateFlag.
                FormulaUtil.applyCalculateFlag(stack[2], this);
                break;
            case 3: break;
            default:
                FormulaUtil.readFormulaBytes(range.getOwner(), this);
                break;
        }
        // Clearing the stack for every type also brings hashCode back to 0.
        stack = null;
    }
    
    @Override
    public void adjustAfterSave(DoorsRecord range, int row, int col)
    {
        stack = null;
    }
    
    @Override
    public void adjustBeforeSave(DoorsRecord range, int row, int col)
    {
        int type = getFormulaType();
        
        // Mirrors adjustAfterOpen: type 1 stores the index with its calculate flag, type 3 passes
        // the cell position to storeFormulaText, and other types use writeFormulaBytes on the
        // owner.
        if(type == 1){
            //如果是别名，存储时修改stack数组
            stack = FormulaUtil.cachedRefBytes(index);
            FormulaUtil.markCalculateFlag(stack, this);
        }else if(type == 3){
            FormulaUtil.storeFormulaText((SheetView) range, row, col, this);
        }else{
            FormulaUtil.writeFormulaBytes(range.getOwner(), this);
        }
        
        //针对NumberValue和LongValue变成Number对象，避免存到文件中
        if(value instanceof NumberValue){
            value = new Double(((NumberValue) value).value);
        }else if(value instanceof LongValue){
            value = new Long(((LongValue) value).value);
        }
    }
    
    public long adjustDOORSAddress(int rowOffset, int colOffset, int level,
                                   int count, long address)
    {
        // Returns -1 for any arguments, as readContent and writeContent also do.
        return -1;
    }
    
    @Override
    public void clear(DoorsRecord range, int row, int col)
    {
        
    }
    
    @Override
    public void clearFlag(int flag)
    {
        formulaFlag &= ~flag;
    }
    
    @Override
    public DoorsObject clone(DoorsRecord oldRange, int clonflag,
                             DoorsRecord newRange, int row, int col)
    {
        return (DoorsObject) clone();
    }
    
    @Override
    public Object clone()
    {
        try
        {
            // super.clone copies fields shallowly, so stack and the prevFml and nextFml links are
            // shared; only the token array is copied deeply.
            Formula f = (Formula) super.clone();
            if(tokenArray != null){
                //拷贝公式内部数组
                f.tokenArray = cloneTokenArray();
            }
            // For formulaFlag 0xC402, the copy keeps 0xC402 & 0x8002 = 0x8002.
            if(formulaFlag != 0){
                //只保留部分公式标记
                f.formulaFlag &= 0x8002;
            }
            CellValueCalc.setCellValueCopy(f, value);
            return f;
        }
        catch(CloneNotSupportedException ex)
        {
            return null;
        }
    }
    
    /**
     * 复制公式的token数组。
     */
    public Token[] cloneTokenArray()
    {
        // Requires a non-null tokenArray with no null entries, because every element is cloned.
        int len = tokenArray.length;
        Token[] cloneArray = new Token[len];
        for(int i = 0; i < len; i++){
            // A slot is already filled when an earlier ShortArrayToken shares its shorts array. If
            // tokens 0 and 3 share one array, slot 0 gets t.clone(), slot 3 gets the copy() of
            // that clone, and the loop skips slot 3.
            if(cloneArray[i] == null){
                Token t = tokenArray[i];
                cloneArray[i] = (Token) t.clone();
                if(t instanceof ShortArrayToken){
                    //长度不为256时，后面引用同一shorts数组的token共用一个复制出的token。
                    ShortArrayToken shortToken = (ShortArrayToken) t;
                    short[] shorts = shortToken.shorts;
                    if(shortToken.getCode() != 256){
                        ShortArrayToken dupToken = null;
                        for(int j = i + 1; j < len; j++){
                            Token token = tokenArray[j];
                            
                            if(token instanceof ShortArrayToken)
                            {
                                if(shorts == ((ShortArrayToken) token).shorts)
                                {
                                    // One copy is made per group, so every later token that shares
                                    // the array gets the same copied token.
                                    if(dupToken == null)
                                    {
                                        dupToken = ((ShortArrayToken) cloneArray[i]).copy();
                                    }
                                    cloneArray[j] = dupToken;
                                }
                            }
                        }
                    }
                }
            }
        }
        return cloneArray;
    }
    
    @Override
    public void dispose()
    {
        stack = null;
        tokenArray = null;
    }
    
    @Override
    public boolean equals(Object object)
    {
        if(!(object instanceof Formula)){
            return false;
        }
        /*判断公式的类型和内容是否一样*/
        final int formulaType = this.getFormulaType();
        Formula f2 = (Formula) object;
        if(f2.getFormulaType() != formulaType){
            return false;
        }
        
        // Type 1 formulas are equal when their index matches; their tokens are not compared.
        if(formulaType == 1){
            return f2.index == this.index;
        }else{
            return equalsTokenArray(f2.tokenArray);
        }
    }
    
    public boolean equalsTokenArray(Token[] tokens)
    {
        // Two null arrays are equal and one null array is not; the elements of this array must be
        // non-null.
        if(tokenArray == null || tokens == null){
            return tokenArray == tokens;
        }
        
        int len = tokenArray.length;
        if(len != tokens.length){
            return false;
        }
        for(int i = 0; i < len; i++){
            if(!tokenArray[i].equals(tokens[i])){
                return false;
            }
        }
        return true;
    }
    
    public int getAttrType()
    {
        return 0;
    }
    
    @Override
    public byte[] getBytes(DoorsRecord range, int oper)
    {
        byte[] valueBytes = SheetRangeHelper.toBytes(range, value, oper);
        ByteBuf buf = new ByteBuf();
        if(valueBytes != null){
            buf.writeBytes(valueBytes);
        }
        if(stack != null){
            buf.writeBytes(stack);
        }
        final byte[] typeBytes = new byte[4];
        ArrayCodec.writeInt(typeBytes, 0, this.formulaType);
        buf.writeBytes(typeBytes);
        return buf.toByteArray();
    }
    
    public long getCompatibleIndex()
    {
        return -10000;
    }
    
    public long getDoorsObjectSize(int oper)
    {
        return 0;
    }
    
    @Override
    public int getDoorsObjectType()
    {
        return 0x2C0000/*FORMULA*/;
    }
    
    /**
     * 返回未经转换的value。
     *
     * @return 原始的Value对象
     */
    public Object getExactValue()
    {
        return value;
    }
    
    @Override
    public boolean getFlag(int flag)
    {
        return (formulaFlag & flag) != 0;
    }
    
    public int getFormulaState()
    {
        // The unsigned shift returns every bit above the type, so need-calculate 0x200 shows as
        // state 2.
        return formulaType >>> 8;
    }
    
    /**
     * @return 返回公式的类型。
     */
    @Override
    public int getFormulaType()
    {
        return this.formulaType & 0xff;
    }
    
    @Override
    public int getIndex()
    {
        return index;
    }
    
    @Override
    public int getInternalType()
    {
        // Doubles and NumberValue holders are tested first, so 3.0 gets 0x980b. A Long 5 gives
        // 0x9809 because (int) 5 == 5, while 5000000000 gives 0x980a.
        if(value instanceof Double || value instanceof NumberValue){
            return 0x980b;
        }
        if(value instanceof Number){
            long l = ((Number) value).longValue();
            if(l == (int) l){
                return 0x9809;
            }else{
                return 0x980a;
            }
        }
        return 0x2C0000/*FORMULA*/;
    }
    
    @Override
    public int getSharedAttrIndex()
    {
        return 0;
    }
    
    @Override
    public byte[] getStack()
    {
        return stack;
    }
    
    /**
     * 返回公式的token数组。
     */
    @Override
    public final Token[] getTokenArray()
    {
        return tokenArray;
    }
    
    /**
     * 获取Formula对象的值，NumberValue和LongValue转换为Double和Long返回。
     *
     * @return 根据类型转化的值。
     */
    @Override
    public Object getValue()
    {
        // Fresh Double and Long objects are returned because setResultValue later overwrites the
        // holders in place.
        if(value instanceof NumberValue){
            return new Double(((NumberValue) value).value);
        }
        if(value instanceof LongValue){
            return new Long(((LongValue) value).value);
        }
        return value;
    }
    
    public final Object getValueForCalc(CellFormulaEvaluator stat)
    {
        // A formula left at 0x4000 marks the evaluator as in progress, and setResultValue copies
        // that state back into 0x4000.
        if((formulaFlag & 0x4000) != 0){
            stat.inProgress = true;
        }
        if(stat.needRecalc){
            // Any of 0x400, 0x800, 0x1000 or 0x2000 defers the formula, unless the listener itself
            // needs recalculation.
            if((formulaFlag & 0x3c00) != 0 && !stat.isListenerNeedRecalc()){
                return getValueForAutoCalc(stat);
            }
        }
        return value;
    }
    
    private Object getValueForAutoCalc(CellFormulaEvaluator st)
    {
        final int type = this.getFormulaType();
        // Type 3 formulas are never deferred.
        if(type == 3){
            return value;
        }
        // Evaluator status only ever rises: 0x3000 forces 0x2000, and 0x800 and 0x400 raise it to
        // at least that level; only the 0x400 case moves this formula to the head of the recalc
        // list, so it is evaluated before the formula that reads it.
        if(getFlag(0x3000)){
            st.status = 0x2000;
        }else if(getFlag(0x800)){
            if(st.status < 0x800){
                st.status = 0x800;
            }
        }else if(getFlag(0x400)){
            if(st.status < 0x400){
                st.status = 0x400;
                st.listener.recalcFormula(this);
            }
        }
        // Every deferred case yields the placeholder, even when status was left unchanged.
        return CellValueCalc.placeholder;
    }
    
    @Override
    public String getValueString()
    {
        return this.toString();
    }
    
    @Override
    public int getValueType()
    {
        if(value instanceof Double || value instanceof NumberValue){
            // The holders report the same codes as Double and Long; URL and unknown types give 0.
            return -1879048210;
        }
        
        if(value instanceof String){
            return -1879048201;
        }
        
        if(value instanceof Long || value instanceof LongValue){
            return -1879048208;
        }
        
        if(value instanceof FormulaCommonError){
            return 2752512;
        }
        
        if(value instanceof Boolean){
            return -1879048203;
        }
        
        if(value instanceof URL){
            return 0;
        }
        return 0;
    }
    
    /**
     * 判断公式是否重新计算过。
     *
     * @return 返回公式有没有重新计算过，标志位在FLAG的第11位。
     */
    public boolean hasRecalcFlag()
    {
        // This is bit 0x400 of formulaFlag, separate from the same bit in formulaType that
        // hasRecalculated reads.
        return (formulaFlag & 0x400) != 0;
    }
    
    /**
     * 判断formulaType中是否设置了已重新计算标志。
     */
    @Override
    public boolean hasRecalculated()
    {
        return CellValueCalc.hasFlagBit(formulaType, 0x400);
    }
    
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(stack);
    }
    
    public boolean isRegularState()
    {
        return (formulaFlag & 0x3c00) == 0;
    }
    
    @Override
    public boolean needCalculate()
    {
        // Bit 0x200 lies in the state part, so setFormulaState replaces it.
        return (formulaType & 0x200) != 0;
    }
    
    @Override
    public void prepareMove(DoorsRecord range, int oldIndex, DoorsRecord newRange,
                            int row, int col, int flag)
    {
    }
    
    public long readContent(RecordStream f, long length, DoorsRecord range, int row,
                            int col)
    {
        return -1;
    }
    
    /**
     * 数组公式计算后设置结果值。
     *
     * @param oldN 原有的结果值。
     * @param v    新值。
     * @param st   当前计算状态。
     */
    public void setArrayFormulaValueForCalc(SheetView tab, int row, int col,
                                            ValueWrapper w, Object oldN, Object v, CellFormulaEvaluator st)
    {
        if(st.isNeedRecalc()){
            // While recalculating, only formulas flagged 0x400 accept a result.
            if(!getFlag(0x400)){
                return;
            }
            // An empty result is not stored. On the wrapper, a null value becomes zero, status is
            // copied into calcMode and 0x4000 is set.
            if(CellValueCalc.isEmptyResult(v)){
                if(this == w){
                    if(value == null){
                        value = ConstantPool.longZero;
                    }
                    st.calcMode = st.status;
                    setFlag(true, 0x4000);
                }
                return;
            }else if(this == w){
                // Status 4 on the wrapper keeps the old value and sets calcMode to 4; other
                // statuses reset calcMode to 0 and store the result.
                if(st.status == 4){
                    st.calcMode = 4;
                    return;
                }else{
                    st.calcMode = 0;
                }
            }else{
                // When this is not the wrapper, 0x400 is cleared before the result is stored.
                setFlag(false, 0x400);
            }
        }
        setResultValue(oldN, v, st);
    }
    
    public void setCompatibleIndex(long index)
    {
    }
    
    @Override
    public void setFlag(int flag)
    {
        formulaFlag |= flag;
    }
    
    /**
     * 设置标志位。
     *
     * @param flag  true表示设置相应的标志位，false表示清除相应的标志位。
     * @param flags 要设置的标志位。
     */
    @Override
    public void setFlag(boolean flag, int flags)
    {
        formulaFlag = (flag ? formulaFlag | flags : formulaFlag & (~flags));
    }
    
    public void setFormulaState(int state)
    {
        // Shift binds tighter than | and &, so state 6 with type 2 gives 0x602; all old state bits
        // are replaced.
        formulaType = state << 8 | formulaType & 0x00ff;
    }
    
    @Override
    public void setFormulaType(int type)
    {
        // Keeps the state bits and replaces only the low 8 type bits.
        this.formulaType = (type & 0x00ff) | (formulaType & ~0x00ff);
    }
    
    @Override
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    /**
     * 设置是否需要重新计算。
     */
    @Override
    public void setNeedCalculate(boolean b)
    {
        formulaType = CellValueCalc.withFlag(formulaType, b, 0x200);
    }
    
    /**
     * 设置重新计算标志。
     */
    public void setRecalcFlag()
    {
        formulaFlag |= 0x400;
    }
    
    /**
     * 设置公式是否已重新计算过。
     *
     * @param selected 设置或清除formulaType中的0x400标志位。
     */
    @Override
    public void setRecalculated(boolean selected)
    {
        formulaType = CellValueCalc.withFlag(formulaType, selected, 0x400);
    }
    
    /**
     * 公式计算完成后，将结果设置到value中，可能的话直接修改原有结果对象。
     *
     * @param oldN 原有的结果值。
     * @param newN 新的结果值。
     * @param ptx  当前计算状态。
     */
    public void setResultValue(Object oldN, Object newN, CellFormulaEvaluator ptx)
    {
        // Copies the evaluator's inProgress into bit 0x4000 before any early return.
        formulaFlag = ptx.inProgress ? 0x4000 | formulaFlag
                : ~0x4000 & formulaFlag;
        if(newN instanceof Number){
            if(newN instanceof Long){
                // A Long is stored as given, without a holder.
                this.value = newN;
            }else if(newN instanceof LongValue){
                //同一对象，无需修改。
                if(newN == oldN){
                    return;
                }
                // An old NumberValue is updated, but the clone below still replaces it; only an
                // old LongValue is reused.
                if(oldN instanceof NumberValue){
                    ((NumberValue) oldN).value = ((LongValue) newN).doubleValue();
                }
                if(oldN instanceof LongValue){
                    ((LongValue) oldN).value = ((LongValue) newN).longValue();
                    return;
                }
                // Storing a clone keeps this value from being the caller's object.
                this.value = ((LongValue) newN).clone();
            }else if(newN instanceof NumberValue){
                double v = ((NumberValue) newN).doubleValue();
                long l = (long) v;
                // When enabled, SheetEditor may replace a non-integral result, and NaN keeps the
                // computed number. The identity check runs only when not enabled.
                if(ptx.enabled){
                    if(l != v){
                        double nv = SheetEditor.getNumericValue(sheet, row, col, v);
                        v = Double.isNaN(nv) ? v : nv;
                    }
                }else{
                    if(newN == oldN){
                        return;
                    }
                }
                // Old holders are overwritten in place. An old LongValue takes only integral
                // results, so 3.0 becomes 3 while 2.5 gets a new NumberValue; with no holder, an
                // integral result is stored as a LongValue.
                if(oldN instanceof NumberValue){
                    ((NumberValue) oldN).value = v;
                    return;
                }
                if(oldN instanceof LongValue){
                    if(l == v){
                        ((LongValue) oldN).value = l;
                        return;
                    }
                    this.value = new NumberValue(v);
                }else{
                    if(l == v){
                        this.value = new LongValue(l);
                    }else{
                        this.value = new NumberValue(v);
                    }
                }
            }else{
                // Any other Number reaching here must be a Double, or the cast throws; it then
                // follows the NumberValue rules without the identity check.
                double v = ((Double) newN).doubleValue();
                long l = (long) v;
                if(ptx.enabled && l != v){
                    double nv = SheetEditor.getNumericValue(sheet, row, col, v);
                    v = Double.isNaN(nv) ? v : nv;
                }
                if(oldN instanceof NumberValue){
                    ((NumberValue) oldN).value = v;
                    return;
                }
                if(oldN instanceof LongValue){
                    if(l == v){
                        ((LongValue) oldN).value = l;
                        return;
                    }
                    this.value = new NumberValue(v);
                }else{
                    if(l == v){
                        this.value = new LongValue(l);
                    }else{
                        this.value = new NumberValue(v);
                    }
                }
            }
        }else{
            // The same non-null object is left in place.
            if(oldN != null && newN == oldN){
                return;
            }
            // A null result becomes zero, reusing an old holder when there is one.
            if(newN == null){
                if(oldN instanceof NumberValue){
                    ((NumberValue) oldN).value = 0.0;
                }else if(oldN instanceof LongValue){
                    ((LongValue) oldN).value = 0L;
                }else{
                    this.value = ConstantPool.longZero;
                }
            }else{
                this.value = newN;
            }
        }
    }
    
    @Override
    public void setStack(byte[] bytes)
    {
        stack = bytes;
    }
    
    @Override
    public void setTokenArray(Token[] tokens)
    {
        // New tokens drop the runtime bits, keeping only 0x8002, as clone does.
        if(formulaFlag != 0){
            formulaFlag &= 0x8002;
        }
        tokenArray = tokens;
    }
    
    @Override
    public void setValue(Object v)
    {
        value = v;
    }
    
    /**
     * 计算后设置结果值。
     *
     * @param oldN 原有的结果值。
     * @param v    新值。
     * @param stat 当前计算状态。
     */
    @Override
    public void setValueForCalc(Object oldN, Object v, CellFormulaEvaluator stat)
    {
        if(stat.needRecalc){
            // With a nonzero status the result is not stored. The old value stays (zero if null)
            // and 0x4000 is set, so a later getValueForCalc marks the evaluator as in progress.
            if(stat.status != 0){
                if(value == null){
                    value = ConstantPool.longZero;
                }
                formulaFlag |= 0x4000;
                return;
            }
        }
        setResultValue(oldN, v, stat);
    }
    
    /**
     * 格式化公式值为字符串返回。
     */
    @Override
    public String toString()
    {
        
        // The text comes from the cached value, not from the tokens.
        return FormulaFormatter.formatValue(value);
    }
    
    public long writeContent(RecordStream f, DoorsRecord range, int row, int col)
    {
        return -1;
    }
}
