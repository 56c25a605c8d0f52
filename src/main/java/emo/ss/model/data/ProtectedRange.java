/*
 * Adds a comment, a password value and flags to a cell range. It counts the corners and password
 * in equality, and writes the three extra fields after the base range's bytes when saving.
 */
package emo.ss.model.data;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class ProtectedRange extends CellRange implements Copyable {
   public String comment;

   private int flags;

   private int password;

   public ProtectedRange() {
   }

   private boolean isSame(int first, int second) {
      return first == second;
   }

   public int getPassword() {
      return this.password;
   }

   @Override
   public Object clone() {
      return super.clone();
   }

   @Override
   public boolean equals(Object other) {
      boolean result = false;
      if (other instanceof ProtectedRange) {
         ProtectedRange range = (ProtectedRange)other;
         // Equality needs the same four corners and the same password; comment and flags are
         // ignored.
         if (super.equals(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) && this.isSame(range.password, this.password)) {
            result = true;
         }
      }

      return result;
   }

   @Override
   public byte[] getBytes(DoorsRecord record, int row) {
      // Layout: base range bytes, the encoded comment when non-null, then a 4-byte password and
      // 4-byte flags; with a null comment the password follows the base bytes directly.
      ByteBuf buffer = new ByteBuf();
      byte[] baseBytes = super.getBytes(record, row);
      buffer.writeBytes(baseBytes);
      if (this.comment != null) {
         byte[] commentBytes = ArrayCodec.encodeString(this.comment);
         buffer.writeBytes(commentBytes);
      }

      byte[] passwordBytes = new byte[4];
      ArrayCodec.writeInt(passwordBytes, 0, this.password);
      buffer.writeBytes(passwordBytes);
      byte[] flagBytes = new byte[4];
      ArrayCodec.writeInt(flagBytes, 0, this.flags);
      buffer.writeBytes(flagBytes);
      return buffer.toByteArray();
   }

   @Override
   public int getDoorsObjectType() {
      return 991232;
   }

   @Override
   public String toString() {
      return super.toString() + "password: " + this.getPassword();
   }

   @Override
   public int getInternalType() {
      return 991232;
   }
}
