/*
 * Declares a cell value holder with an Object value, its string form and value type, a formula
 * type, and a byte[] stack alongside a Token[] array. It also keeps an int index, int-keyed flags,
 * and need-calculate and recalculated state.
 */
package emo.book.model;

import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.token.Token;

public abstract interface ValueWrapper
{
  public abstract Object getValue();

  /**
   * Flags are addressed by int: setFlag(int) and setFlag(boolean, int) write them, getFlag reads
   * one and clearFlag clears one.
   */
  public abstract void setFlag(int paramInt);

  public abstract int getIndex();

  public abstract void setIndex(int paramInt);

  public abstract boolean getFlag(int paramInt);

  public abstract void setFormulaType(int paramInt);

  /**
   * Takes two Objects and a CellFormulaEvaluator, unlike setValue, which takes a single Object.
   */
  public abstract void setValueForCalc(Object paramObject1, Object paramObject2, CellFormulaEvaluator paramCellFormulaEvaluator);

  public abstract void clearFlag(int paramInt);

  public abstract Object clone();

  public abstract void setValue(Object paramObject);

  public abstract void setFlag(boolean paramBoolean, int paramInt);

  public abstract boolean hasRecalculated();

  public abstract boolean needCalculate();

  public abstract byte[] getStack();

  public abstract void setStack(byte[] paramArrayOfByte);

  public abstract int getFormulaType();

  public abstract int getValueType();

  public abstract void setNeedCalculate(boolean paramBoolean);

  public abstract Token[] getTokenArray();

  public abstract void setTokenArray(Token[] paramArrayOfToken);

  public abstract String getValueString();

  public abstract void setRecalculated(boolean paramBoolean);
}
