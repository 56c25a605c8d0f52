/*
 * Unsynchronized growable character buffer: value is the backing array and size the count of used
 * characters, so the array may be longer than the content. Appends enlarge the array through grow,
 * and ensureCapacity can pre-size it. clear and setLength mostly move size, while toString,
 * toCharArray and getChars copy out only the used part.
 */
package emo.fc.loader;

public final class GrowableCharBuffer {
   private char[] value;
   private int size;

   public GrowableCharBuffer() {
      // Default capacity of 9 characters.
      this(9);
   }

   public GrowableCharBuffer(int capacity) {
      this.value = new char[capacity];
   }

   public GrowableCharBuffer(String text) {
      this(text.length() + 16);
      this.append(text);
   }

   private void grow(int minCapacity) {
      char[] old = this.value;
      // Grows to the larger of the request and (length + 1) * 2, so length 9 gives 20; if doubling
      // overflows to a negative number, Integer.MAX_VALUE is requested instead.
      int doubled = (old.length + 1) * 2;
      if (doubled < 0) {
         minCapacity = Integer.MAX_VALUE;
      } else if (minCapacity <= doubled) {
         minCapacity = doubled;
      }

      char[] grown = new char[minCapacity];
      System.arraycopy(old, 0, grown, 0, this.size);
      this.value = grown;
   }

   public GrowableCharBuffer append(char c) {
      int needed = this.size + 1;
      if (needed > this.value.length) {
         // Asks for 30 spare characters beyond the one needed: a full 9-slot array asks for 40,
         // which beats the doubled 20.
         needed += 30;
         this.grow(needed);
      }

      this.value[this.size++] = c;
      return this;
   }

   public GrowableCharBuffer delete(int start, int end) {
      if (start < 0) {
         throw new StringIndexOutOfBoundsException(start);
      } else {
         int count = this.size;
         // end is clamped to size, and a start past that end throws. Example: "abcdef" with
         // delete(1, 3) becomes "adef".
         if (end > count) {
            end = count;
         }

         if (start > end) {
            throw new StringIndexOutOfBoundsException();
         } else {
            int removed = end - start;
            if (removed > 0) {
               char[] chars = this.value;
               System.arraycopy(chars, start + removed, chars, start, count - end);
               this.size -= removed;
            }

            return this;
         }
      }
   }

   public GrowableCharBuffer append(String text) {
      if (text == null) {
         // A null string is appended as the four letters "null".
         text = String.valueOf(text);
      }

      int length = text.length();
      int newSize = this.size + length;
      if (newSize > this.value.length) {
         this.grow(newSize);
      }

      text.getChars(0, length, this.value, this.size);
      this.size = newSize;
      return this;
   }

   public GrowableCharBuffer append(char[] chars, int offset, int length) {
      int newSize = this.size + length;
      if (newSize > this.value.length) {
         this.grow(newSize);
      }

      System.arraycopy(chars, offset, this.value, this.size, length);
      this.size = newSize;
      return this;
   }

   public void ensureCapacity(int capacity) {
      char[] old = this.value;
      // Grows to exactly the requested capacity, without the doubling that grow applies.
      if (capacity > old.length) {
         char[] grown = new char[capacity];
         System.arraycopy(old, 0, grown, 0, this.size);
         this.value = grown;
      }

   }

   public void setCharAt(int index, char c) {
      if (index >= 0 && index < this.size) {
         this.value[index] = c;
      } else {
         throw new StringIndexOutOfBoundsException(index);
      }
   }

   public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
      if (srcBegin < 0) {
         throw new StringIndexOutOfBoundsException(srcBegin);
      } else if (srcEnd >= 0 && srcEnd <= this.size) {
         if (srcBegin > srcEnd) {
            throw new StringIndexOutOfBoundsException("srcBegin > srcEnd");
         } else {
            System.arraycopy(this.value, srcBegin, dst, dstBegin, srcEnd - srcBegin);
         }
      } else {
         throw new StringIndexOutOfBoundsException(srcEnd);
      }
   }

   public char[] toCharArray() {
      int count = this.size;
      if (count == 0) {
         return new char[0];
      } else {
         char[] chars = new char[count];
         System.arraycopy(this.value, 0, chars, 0, count);
         return chars;
      }
   }

   public char charAt(int index) {
      if (index >= 0 && index < this.size) {
         return this.value[index];
      } else {
         throw new StringIndexOutOfBoundsException(index);
      }
   }

   public char[] getValue() {
      // Returns the backing array itself; only the first length() chars are content, and a later
      // growth replaces the array.
      return this.value;
   }

   public final int length() {
      return this.size;
   }

   public void setLength(int length) {
      if (length > this.value.length) {
         this.grow(length);
      }

      // Growing pads with zero chars; shrinking only lowers size and leaves the old chars in the
      // array.
      if (this.size < length) {
         // pad the new part with zero characters
         while(this.size < length) {
            int index = this.size;
            this.value[index] = 0;
            this.size = index + 1;
         }
      } else {
         this.size = length;
      }

   }

   public final void clear() {
      // Keeps the array, so its capacity is reused.
      this.size = 0;
   }

   public void dispose() {
      // After this, any method that touches the array throws NullPointerException.
      this.value = null;
   }

   @Override
   public String toString() {
      int count = this.size;
      return count == 0 ? "" : new String(this.value, 0, count);
   }
}
