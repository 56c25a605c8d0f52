/*
 * Reads big-endian values from a serialized token buffer and measures how many bytes each token
 * occupies. dataTypeSize gives the fixed size for a type id, with mode choosing between two
 * layouts for some ids. readValueSize adds the variable part, recursing through readArraySize for
 * array tokens whose cells are themselves tokens.
 */
package emo.ss.formula;

import app.doors.DoorsDocument;

final class ValueCodec {
   /**
    * Ids of 200 and above take 3 bytes when EngineeringTables.hasArgs reports arguments, else 2;
    * unlisted ids below 200 take 2.
    */
   static int dataTypeSize(short typeId, int mode) {
      if (typeId < 200) {
         switch(typeId) {
         case 0:
         case 1:
         case 2:
            return 10;
         case 3:
         case 19:
            return mode == 0 ? 6 : 8;
         case 4:
            return mode == 0 ? 9 : 13;
         case 107:
         case 109:
            return 4;
         case 110:
         case 121:
         case 122:
            return 5;
         case 219:
         case 220:
            return 4;
         case 15:
            return 8;
         case 16:
            return 5;
         case 17:
         case 21:
            return mode != 0 ? 12 : 10;
         case 18:
         case 22:
            return mode != 0 ? 17 : 13;
         case 20:
            return mode == 0 ? 9 : 13;
         default:
            return 2;
         }
      } else {
         return EngineeringTables.hasArgs(typeId) ? 3 : 2;
      }
   }

   static int readValueSize(byte[] buf, int pos, int mode) {
      short typeId = readShort(buf, pos);
      int total = dataTypeSize(typeId, mode);
      int extra = 0;
      // Ids 109 and 110 store a byte count right after the 2-byte id; ids 16, 121 and 122 hold an
      // array whose cells must be walked to learn its length.
      switch(typeId) {
         case 16:
            extra = readArraySize(buf, pos + 2, mode);
            break;
         case 109:
         case 110:
            extra = readUint16(buf, pos + 2);
            break;
         case 121:
         case 122:
            extra = readArraySize(buf, pos + 2, mode);
      }

      return total + extra;
   }

   /**
    * Layout: a 2-byte length, then that many bytes decoded by FormulaCalculator.decodeBytes.
    */
   static String readString(DoorsDocument doc, byte[] buf, int offset) {
      int len = readUint16(buf, offset);
      return FormulaCalculator.decodeBytes(doc, buf, offset + 2, len);
   }

   /**
    * Signed view of readUint16, so 0xFF, 0xFF gives -1.
    */
   static short readShort(byte[] buf, int pos) {
      return (short)readUint16(buf, pos);
   }

   static int readUnsignedByte(byte[] src, int offset) {
      return src[offset] & 255;
   }

   /**
    * The 5 bytes that dataTypeSize counts for ids 16, 121 and 122 equal the 2-byte id plus the
    * 3-byte header read here, so only the cell bytes are returned. The header is the column count
    * minus one as a uint16, then the row count minus one as a byte. Example: 0x0001, 0x02 gives 2
    * columns by 3 rows, 6 cells.
    */
   private static int readArraySize(byte[] buf, int pos, int mode) {
      int cols = readUint16(buf, pos) + 1;
      pos += 2;
      int rows = readUnsignedByte(buf, pos) + 1;
      int startPos = ++pos;
      int cellCount = cols * rows;

      for(int i = 0; i < cellCount; ++i) {
         pos += readValueSize(buf, pos, mode);
      }

      return pos - startPos;
   }

   static int readUint16(byte[] src, int offset) {
      // Big-endian; the final mask drops sign bits from the first byte, so 0x01, 0x02 give 258 and
      // 0xFF, 0xFF give 65535.
      return (src[offset] << 8 | src[offset + 1] & 255) & '\uffff';
   }

   static long readLong(byte[] src, int offset) {
      // Each 32-bit half is masked to unsigned before the shift, so a high bit in the low half
      // cannot spill sign bits into the high half.
      long high = (long)(src[offset] << 24 | (src[offset + 1] & 255) << 16 | (src[offset + 2] & 255) << 8 | src[offset + 3] & 255) & 4294967295L;
      long low = (long)(src[offset + 4] << 24 | (src[offset + 5] & 255) << 16 | (src[offset + 6] & 255) << 8 | src[offset + 7] & 255) & 4294967295L;
      return high << 32 | low;
   }

   /**
    * Reinterprets the 8 big-endian bytes as IEEE 754 double bits.
    */
   static double readDouble(byte[] src, int offset) {
      return Double.longBitsToDouble(readLong(src, offset));
   }
}
