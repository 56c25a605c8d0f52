package com.peldelia.emp.client.uitl;

/**
 * Byte Util, This class process a byte array to a ASCLL code array, or process a ASCLL code array to a byte array
 */
public class ByteUtil {
	
	/**
     * Convert hex ASCII byte array to 16 system byte array
     *
     * @param String Hex string
     * @return byte[] Return byte array (on a conversion error the array as filled so far),or null if the string is null
     */
    public static byte[] two2one(String sHex) {
        byte[] b = null;
        try {
            // An odd length drops the last half byte from the size, so the final charAt(++j)
            // overruns and the partial array is returned.
            b = new byte[sHex.length() / 2];
            for (int i = 0, j = 0; j < sHex.length(); i++, j++) {
                // High nibble first: "3F" gives 3<<4 = 48, then 48+15 = 63.
                b[i] = (byte) (hexChar2Byte(sHex.charAt(j)) << 4);
                // The second digit is added, not ORed; both nibbles are 0 to 15 so no carry
                // occurs, but the byte can wrap negative, e.g. "FF" is -1.
                b[i] = (byte) (b[i] + hexChar2Byte(sHex.charAt(++j)));
            }
        } catch(Exception e) {
        	Log4j.debug(e);
        }
        return b;
    }

    /**
     * Convert 16 system byte array to hex ASCLL code array
     *
     * @param byte[] The 16 system byte array
     * @return String Return hex ASCLL string,or error print null
     */
    public static String one2two(byte[] bByte) {
        try {
            // A null array throws here and the method returns null through the catch.
            StringBuffer sb = new StringBuffer(bByte.length * 2);
            for (int i = 0; i < bByte.length; i++) {
                // The mask after the shift removes sign extension, so a byte of -1 yields "FF",
                // not a negative nibble.
                sb.append(byte2HexChar((byte) ((bByte[i] >> 4) & 0x0F)));
                sb.append(byte2HexChar((byte) (bByte[i] & 0x0F)));
            }
            return sb.toString();
        }
        catch(Exception e) {
        	Log4j.debug(e);
            return null;
        }
    }
    
    private static byte hexChar2Byte(char c) throws Exception {
        if (c >= 'a' && c <= 'f') {
            return (byte) (c - 'a' + 10);
        } else if (c >= 'A' && c <= 'F') {
            return (byte) (c - 'A' + 10);
        } else if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        } else {
            throw new Exception("Cannot convert char(" + c + ") to digit");
        }
    }
    
    private static char byte2HexChar(byte b) throws Exception {
        if (b > 15) {
            throw new Exception("Cannot convet byte(" + b + ") to hex char");
        }
        // Output is always upper case; the parser accepts either case.
        return (char) 
        	(b >= 10 ? 
        		b + 'A' - 10 : 
        		b + '0');
    }
}
