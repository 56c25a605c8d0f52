package emo.commonkit.compression;

import emo.commonkit.ink.GrowableByteBuffer;

/**
 * Representation of a data buffer with a bit-wise read/write capability.
 */
public class BitStream{
    /**
     * The data buffer.
     */
    private GrowableByteBuffer sink;
    
    
    /**
     * Buffer inner array containing the bit within the current buffer position.
     */
    private short[] bits;
    
    /**
     * Current bit read position within the current buffer position.
     */
    private short bitPos;
    
    /**
     * Read the next byte.
     *
     * @return true if successful, otherwise false.
     */
    private boolean load()
    {
        short isOneByte;
        
        if (this.sink.getLimit() == 0)
        {
            System.out.println("DataSource:moveByteToBitArray() - The buffer is empty!");
        } else
        if (this.sink.isFull() == false)
        {          
            
            // Move the next byte into the array.
            short source = (short)this.sink.readUnsignedByte();
            
            for (byte i = 0; i < 8; ++i)
            {
                // Get the bit mask. The mask ands together the
                // bit in n position with 1:
                // i, 0x1, ror = bit0-0, 0x2, ror = bit1-1,...
                // if the result bit is bigger than 0 then the element i is 1.
                isOneByte = (short)(1 & (source >> i));
                bits[7 - i] = isOneByte;
            }

            // Reset the bit position.
            bitPos = 0;
            return true;
        }
        else
        {
            System.out.println("DataSource:moveByteToBitArray() - The buffer was completely parsed!");
        }
        
        // Set the bit position to nowhere.
        bitPos = 8;
        return false;
    }
    public BitStream(){
        sink = new GrowableByteBuffer();
        bitPos = 8;
        bits = new short[8];
    }
    
    public BitStream(GrowableByteBuffer str)
    {
        // Use the input buffer as the sink, starting at its beginning.
        sink = str;
        sink.setPosition(0);

        // Setup the buffer bit array.
        bits = new short[8];

        // Move the first byte into the buffer,
        // i.e the sink pointer is also incremented.
        bitPos = 8;
        this.load();
    }
    public long readBits(int bitsToRead)
    {
        long result = 0;
        short bit;

        if (bitsToRead > 64)
        {
            System.out.println("DataSource:getBits() - Cannot retrieve" + bitsToRead + "bits, the maximum is 64 bits!");
            return (long) 0;
        }

        // Keep on searching.
        for (short i = 0; hasBitsLeft(true) == false && i < bitsToRead; ++i)
        {
            // Get the bit and advance the position pointer.
            bit = this.readBit(false);
            if (bit == -1)
            {
                return (long) 0;
            }                

            // Only do assignment for true bits.
            if (bit > 0)
                result |= 1L << (bitsToRead - i - 1);
        }

        return result;
    }
    
    public GrowableByteBuffer readBytes(short n)
    {
        return this.readBytesChecked(n, false);
    }

    public GrowableByteBuffer readBytesChecked(short count, boolean resetPtr)
    {
        // Create the string used to return the data.
        GrowableByteBuffer data = new GrowableByteBuffer(count);

        // Short stepping through all the bytes.
        for (short i = 0; hasBitsLeft(false) == false && i < count; ++i)
        {
            short value = this.readByte(true);
            if (value > 256)
            {
                return null;
            }
            else
            {
                // Add the value to the data string.
                data.append((byte)value);
            }
        }

        return data;
    }
    public Long readBitsBoxed(int bitsToRead, boolean compression)
    {
        long result = 0;
        short bit;

        if (bitsToRead > 64)
        {
            System.out.println("DataSource:getBits() - Cannot retrieve" + bitsToRead + "bits, the maximum is 64 bits!");
            return null;
        }

        // Keep on searching.
        for (short i = 0; hasBitsLeft(true) == false && i < bitsToRead; ++i)
        {
            // Get the bit and advance the position pointer.
            bit = this.readBit(false);
            if (bit == -1)
            {
                return null;
            }                

            // Only do assignment for true bits.
            if (bit == 1)
                result |= 1 << (bitsToRead - i - 1);
        }

        return result;
    }
    
    public void close()
    {
        sink.release();
        sink = null;
        bits = null;
        bitPos = 0;
    }
    
    public void append2(byte[] str)
    {
        boolean empty = (sink.getLimit() == 0);

        // If we have some data let's add this value at EOF (end of file).
        if (!empty)
            sink.setPosition(sink.getLimit());

        // Try to write the string.
        if (sink.appendBytes(str) != str.length)
        {
            System.out.println("DataSource::append() - Write of" + str.length + "bytes failed at buffer position" + sink.getPosition());
            return;
        }

        // Reset the bit count if this is the first
        // string to be added to the sink.
        if (empty)
            bitPos = 8;
    }
    
    public boolean hasBitsLeft(boolean checkAlignment)
    {
        if (checkAlignment)
            return (sink.isFull() && bitPos >= 8);

        return sink.isFull();
    }
    
    public short readBit(boolean compression)
    {
        // The bit pointer is at the end of the
        // byte, move a byte to the array.
        if (bitPos >= 8)
        {
            if (!load())
                return -1;

            // We failed!
            if (bitPos >= 8 || bitPos != 0)
                return -1;
        }
        
        // Increase the bit position pointer and return the bit.
        return bits[++bitPos-1];
    }

    public void skipBits(int count)
    {
        // If we are moving in reverse direction and the
        // position is already at the start, then we can't move.
        if (count < 0 && sink.getPosition() <= 0)
            return;

        // If we are moving forward past the end of the buffer, we can't move.
        if (count > 0 && sink.getLimit() - sink.getPosition() < count)
            return;

        // Move the buffer pointer relative to the current buffer pointer.
        sink.setPosition(sink.getPosition() + count);
    }
    public void pushBytes(byte[] pctr)
    {
        // If no data is given we can't continue.
        if (pctr.length == 0){
            return;
        }
        int len, i;
        if (sink.getLimit() != 0){
            // Move to the end of the file anyway.
            sink.setPosition(sink.getLimit());
        }
        // Create the matrix to store the data (+ the current bit data).
        len = pctr.length;

        short startPos, i2 = 0;
        startPos = bitPos;

        if (startPos != 8)
            len += startPos;

        // Declare the buffer.
        byte[] buff = new byte[len];

        // First store the current bits, and if there aren't leftover bits, then
        // we can simply store the bits without any changes.
        if (startPos != 8)
        {
            // Store all the current bit data.
            for (i = 0; i < bitPos; ++i)
                buff[i] = (byte) bits[i2++];
        }
        else i2 = 0;

        // Store the new bytes.
        for (i = 0; i < pctr.length; ++i)
            buff[i + i2] = pctr[i];

        // Create a new byte-buffer.
        GrowableByteBuffer temp = new GrowableByteBuffer(8);

        // See if the matrix can be written in the  byte-buffer.
        int size = len - len % 8;
        if (size != 0)
        {
            i2 = 7;
            byte bitMask = 0;
            
            // Store the bit mask.
            for (i = 0; i < size; ++i)
            {
                bitMask |= (buff[i] << i2);

                if (i2 == 0)
                {
                    temp.append(bitMask);
                    i2 = 7;
                    bitMask = 0;
                }
                else
                    --i2;
            }

            // If all the bits are shifted successfully, then
            // flush all the data to the byte stream.
            if (temp.getLimit() > 0)
            {
                if (sink.appendBytes(temp.toArray()) != temp.getLimit())
                    return;
            }
        }

        // There are L bits left in the buffer.
        i = len - size;
        if (i > 0)
        {
            bitPos = 0;

            // Store the bits in the bit array for future writes or reads.
            for (; bitPos < i; ++bitPos)
                bits[bitPos] = (short)buff[bitPos + size];
            return;
        }

        // The buffer is done, the complete matrix was stored in the buffer.
        bitPos = 8;
    }
    public boolean isExhausted()
    {
        return hasBitsLeft(false);
    }
    public short readByte(boolean bitWise)
    {
        short result = 0;
        short bitsRead = 0;

        for (bitsRead = 0; bitsRead < 8; ++bitsRead)
        {
            short bit = readBit(true);
            if (bit == -1)
                return 257;
            
            // If the bit is 1 then store
            // the bit in the result variable, after
            // making room for the new bit.
            result |= (bit << (7 - bitsRead));
        }
        return result;
    }
    public void writeBytes(byte[] pctr)
    {
        // Put the byte buffer in front of the buffer.
        sink.prependBytes(pctr);

        // A prepend is an instance when the file cursor is forced to change.
        // And the last bit read will be read again.
        boolean movePtr = (this.sink.getPosition() == 0);

        // Move the buffer pointer and the source pointer forward.
        this.skipBits(pctr.length);

        // Set the buffer to nowhere, then move the first byte into
        // the buffer.
        if (movePtr)
            load();
    }
    public final byte[] getBuffer()
    {
        return this.sink.toArray();
    }
    public final GrowableByteBuffer getSink(){
        return this.sink;
    }
    public final long getPosition()
    {
        return this.sink.getPosition();
    }
    public final long getLength()
    {
        return this.sink.getLimit();
    }
    
    public void flush2()
    {
        if (bitPos >= 8)
            return;
        
        short count = 0;
        short bitPos = 7;

        // Store the bit mask.
        for (short i = 0; i < this.bitPos; ++i)
        {
            count |= (bits[i] << bitPos);
            --bitPos;
        }
        
        // Write the final byte to the buffer.
        if (sink.append((byte)count) != 1)
        {
            System.out.println("DataSource::flush() - Write failed at buffer position" + this.sink.getPosition());
        }
    }
    public boolean readBoolBit()
    {
        // The bit pointer is at the end of the
        // byte, move a byte to the array.
        if (bitPos >= 8)
        {
            if (!load())
                return false;

            // We failed!
            if (bitPos >= 8 || bitPos != 0)
                return false;
        }

        // Return the bit and increase the bit position pointer.
        return bits[bitPos++] > 0;

    }
    public short nextByte()
    {
        return this.readByte(false);
    }
    public void alignToByte()
    {
        // If there are bits left let's decompress them until the
        // boundary is finished.
        if (bitPos == 0)
            return;

        // Let's get the next byte of data.
        this.load();
    }
    
}
