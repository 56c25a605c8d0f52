/*
 * Turns bytes into calls on abstract subclass hooks. write(byte[], int, int) gathers runs of
 * ordinary bytes in buffer and hands each run to writeBuffer. Bytes flagged in the specialChars
 * table go one at a time to writeSpecial, and any pending run is written first so the output keeps
 * the input order. encodeStream clears the finished flag and pumps an input stream through that
 * path in 16384-byte chunks, stopping at end of input or once finished turns true.
 */
package emo.fc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public abstract class EncodingOutputStream extends OutputStream {
   protected GrowableCharBuffer buffer = new GrowableCharBuffer();
   /**
    * Indexed by the unsigned byte value 0..255; true sends that byte to writeSpecial. It starts as
    * plainTable.
    */
   protected boolean[] specialChars;
   // per-byte lookup tables: plainTable marks no byte as special, escapeTable marks every byte
   static final boolean[] plainTable = new boolean[256];
   static final boolean[] escapeTable = new boolean[256];
   protected boolean finished;

   public EncodingOutputStream() {
      this.specialChars = plainTable;
   }

   private void flushBuffer() {
      this.buffer.clear();
   }

   protected void reset() {
      this.finished = false;
   }

   abstract void writeBuffer(GrowableCharBuffer chars) throws UnsupportedEncodingException;

   protected abstract void writeChar(char c);

   protected abstract void writeSpecial(int value);

   public void encodeStream(InputStream stream) throws IOException {
      this.reset();
      byte[] bytes = new byte[16384];

      while(!this.finished) {
         int read = stream.read(bytes);
         if (read < 0) {
            return;
         }

         this.write(bytes, 0, read);
      }

   }

   @Override
   public void write(int value) {
      // Signed bytes map into 0..255, so -61 becomes 195; a value outside -256..255 would index
      // past the table.
      if (value < 0) {
         value += 256;
      }

      if (this.specialChars[value]) {
         this.writeSpecial(value);
      } else if (value > 0) {
         this.writeChar((char)value);
      }

   }

   @Override
   public void write(byte[] bytes, int offset, int count) throws UnsupportedEncodingException {
      this.flushBuffer();
      // Pre-sizes the buffer to at most 1025 chars; longer runs grow it as they append.
      this.buffer.ensureCapacity(Math.min(1025, count));

      while(count > 0 && !this.finished) {
         short value = bytes[offset];
         if (value < 0) {
            value += 256;
         }

         if (this.specialChars[value]) {
            // ordinary bytes collected so far are written before the special one
            if (this.buffer.length() > 0) {
               this.writeBuffer(this.buffer);
               this.flushBuffer();
            }

            this.writeSpecial(value);
         } else {
            this.buffer.append((char)value);
         }

         --count;
         ++offset;
      }

      // The buffer is left holding this run; the next call clears it before reuse.
      if (this.buffer.length() > 0) {
         this.writeBuffer(this.buffer);
      }

   }

   static {
      for(int index = 0; index < 256; ++index) {
         plainTable[index] = false;
         escapeTable[index] = true;
      }

   }
}
