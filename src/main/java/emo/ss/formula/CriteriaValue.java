/*
 * Holds one parsed criterion, with its operator type, operand and database column offset, and
 * clone copies all three fields.
 */
package emo.ss.formula;

class CriteriaValue implements Cloneable {
   int type;
   Object value;
   int offset;

   @Override
   public Object clone() {
      CriteriaValue cv = new CriteriaValue();
      cv.value = this.value;
      cv.type = this.type;
      cv.offset = this.offset;
      return cv;
   }
}
