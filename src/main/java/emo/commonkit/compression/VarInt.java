package emo.commonkit.compression;

import java.util.LinkedList;

public class VarInt {

    /**
     * Reads an unsigned variable-length integer from the stream.
     * @param r The stream to read from.
     * @return The decoded value.
     */
    public static long readUVarint(BitStream r) 
    {

        long result = 0;
        short read;
        short shift = 0;
        
        do {
            // get the low 7 bits
            read = r.readByte(false);
            
            result |= (long)(read & 0x7f) << shift;
            shift += 7;

            // check the highest bit
            // if it is 1 then there are other bytes
            // otherwise break the loop
        } while ((short)(read & 0x80) > 0);

        if (result < 0)
            System.out.println("---------------------- decodeUInt Error---------------------");
        
        
        return result;
    }
    
    public static void writeUVarint(BitStream bs, long value)
    {
        writeVarint(bs, value, false);
    }
    
    public static void writeVarint(BitStream bs, long value, boolean bitWise)
    {
       
        byte[] temp = toVarintBytes(value);
        
        if (bitWise)
        bs.writeBytes(temp);
        else
        bs.append2(temp);
    }
    

public static byte[] floatToBytes(float input){
  byte[] ret = new byte[4];
  
   int f = Float.floatToIntBits(input);
   
  for(int i = 0;i < 4;i++)
  
  {
    ret[i] = (byte)((f>>(i*8)) & 0xff);
  }
  return ret;

  
}

    public static byte[] toVarintBytes(long value)
    {
        byte[] temp;
        LinkedList varintSource = new LinkedList();

        // Get the last 7 bits of the value.
        short varChar = (short)(0x7F & value);

        // Shift the value 7 bits to the right, without the sign.
        long shifted = (value >> 7) & 0x1FFFFFFFFFFFFFFL;

        while (shifted != 0)
        {
            // Add (0b10000000 | VarChar), this
            // sets most significant bit on.
            varintSource.addLast((byte)(0x80 | varChar));

            // Get the next 7 bits.
            varChar = (short)(0x7F & shifted);
            shifted >>= 7;
        }

        // Add the last byte, this leaves the
        // most significant bit off.
        varintSource.addLast((byte)varChar);

        // Expand the buffer (also the data size of the original buffer.
        temp = new byte[varintSource.size()];
        
        for (int i2 = 0; i2 < varintSource.size(); ++i2)
        {
            temp[i2] = (Byte)varintSource.get(i2);
        }
               
        return temp;
    }
    
    public static long readSVarint(BitStream r) {
        long result = VarInt.readUVarint(r);
        long c = result >> 1;
        boolean negative = (result & 1) == 1;
        boolean true_val = (negative);
        if (true_val) {
            c *= -1;
        }

        return c;
    }


    public static byte[] toSignedVarintBytes(long value)
    {
        boolean negative = value < 0;
        byte[] bytes = negative ? toVarintBytes(-value << 1) :
                toVarintBytes(value << 1);
    
        if (negative)
            bytes[0] |= 1;
        
        return bytes;
    }
        
    public static float readFloat(BitStream r)
    {
        int result = 0;

        int read = 0;
        int shift = 0;

        // Read four bytes, least significant first.
        do
        {
            read = r.readByte(false) & 0xFF;
            result |= (read) << shift;
            shift += 8;
        } while (shift < 32);

        return Float.intBitsToFloat(result);
    }
}
