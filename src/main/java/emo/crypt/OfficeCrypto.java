/*
 * Checks an encrypted document's header bytes against a fixed default password chosen by the
 * constructor's version, and keeps the cipher built for that header. validateFile reads a 16-bit
 * tag from the first two bytes, picks one of the stage constants, builds the matching cipher with
 * createCipher and calls verifyPassword. verifyPassword cuts salt and verifier fields out of the
 * same stored bytes according to stage and version. validateFile must run first, since it stores
 * the bytes and sets the stage that verifyPassword reads.
 */
package emo.crypt;

import emo.main.MainControl;

import java.nio.charset.Charset;

import emo.fc.para.FileUtil2;
import emo.fc.d.charfmt.DocFormatConstants;

public class OfficeCrypto
{
	/**
	 * The version picks the default password validateFile tries, the key-byte charset and the
	 * header offsets verifyPassword uses.
	 */
	public OfficeCrypto(int c){
		CipherBase.checkKeyLength(c);
		version = c;
	}
	private byte[] data;
	private int stage = -1;
	private String password;
	private int algorithm;
	private int keyValue = -1;
	private int version;
	OfficeEncryptor handler;

	private CipherBase cipher;

	/**
	 * Little-endian, with a as the low byte. Masking a stops sign extension, so (byte)0xFF with
	 * 0x01 gives 0x01FF = 511; without that mask the result would be 0xFFFF. The final mask drops
	 * the high bits that b's shift sign-extends.
	 */
	private int combineBytes(byte a, byte b)
	{
		int c = a & 0xff;
		return (c | b << 8) & 0xffff;
	}
	/**
	 * Type values match the stage constants PASSWORD 0, TITEL 1 and PASSWORD2010 3; FILE (2) and
	 * any other value give null.
	 */
	private CipherBase createCipher(int type, int v)
	{
		switch(type){
			case 0:
				return new StandardCipher(v);
			case 1:
				return new Rc4Engine(v);
			case 3:
				return new Sha1Cipher(v);
			
		}
		return null;
	}

	private void setStage(int s)
	{
		stage = s;
	}

	/**
	 * Takes at most 15 characters into a zero-filled 16-byte array. If the converted bytes exceed
	 * 16, the copy throws and null comes back, as it also does for a null password.
	 */
	public static final byte[] toUtf16KeyBytes(String password){
		try
		{
			byte[] data = new byte[16];
			String headPassword = password.length() > 15 ? password.substring(0, 15) : password;

			byte[] headPsd = FileUtil2.stringToBytes(headPassword);

			System.arraycopy(headPsd, 0, data, 0, headPsd.length);

			return data;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static final byte[] toGbkKeyBytes(String password)
	{
		try
		{
			String headPassword = password.length() > 15 ? password.substring(0, 15) : password;
			return headPassword.getBytes(Charset.forName("GBK"));
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static final byte[] toLatin1KeyBytes(String password)
	{
		// A null password throws here, outside the try. ISO-8859-1 gives one byte per character,
		// so the result is at most 16 bytes.
		String headPassword = password.length() > 16 ? password.substring(0, 16) : password;
		try
		{
			return headPassword.getBytes("ISO-8859-1");
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static final byte[] toPaddedKeyBytes(String password)
	{
		try
		{
			byte[] data = new byte[16];
			byte[] headPsd = toLatin1KeyBytes(password);
			
			System.arraycopy(headPsd, 0, data, 0, headPsd.length);

			return data;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	// Index of the provider name, 2 when unknown
	private int lookupAlgorithm(String name)
	{	
		int len = DocFormatConstants.cryptoProviderNames.length;
		for (int i = 2; i < len; i++)
		{
			if (DocFormatConstants.cryptoProviderNames[i].equals(name))
				return i;
		}
		return 2;
	}
	
	/**
	 * Returns 0 when the default password verifies and 1 for data under two bytes or an unknown
	 * tag. It returns 4 when verification fails and 3 after showing message w10909 for an
	 * unsupported or short header. In most failure paths it returns 2 instead, without the
	 * message, when MainControl.forEIOConvert is set.
	 */
	public int validateFile(byte[] data, String password)
	{
		this.data = data;

		if (data.length < 2)
			return 1;
		int code = combineBytes(data[0], data[1]);
		// The password argument is replaced by a default chosen from the version, so only that
		// default is ever tested.
		if(version == 6){
			password = "/01Jonas Fenwick/01";
		}else if(version == 5){
			password = "VelvetSweatshop";
		}else{
			password = "";
		}
		this.password = password;
		switch (code)
		{
		case 0:
		case 45913:
			if (data.length == 6 || data.length == 4)
			{
				setStage(PASSWORD);
				cipher = createCipher(PASSWORD, version);
				if (verifyPassword(password))
					return 0;
				return 4;
			}
			if (MainControl.forEIOConvert) return 2;
			emo.system.MessageDialog.showOnUiThread("w10909");
			return 3;

		case 1:
			int offset = 2;
			if (version == 5)
				offset = 4;
			if (data.length < offset + 2)
			{
				if (MainControl.forEIOConvert) return 2;
				emo.system.MessageDialog.showOnUiThread("w10909");
				return 3;
			}
			code = combineBytes(data[offset++], data[offset++]);
			switch (code)
			{
			case 1:
				// The remainder must be exactly 48 bytes: the 16-byte salt, verifier and verifier
				// hash that verifyPassword reads.
				if (data.length - offset == 48)
				{
					setStage(TITEL);
					cipher = createCipher(TITEL, version);
					if (verifyPassword(password))
						return 0;
					if (MainControl.forEIOConvert) return 2;
					return 4;
				}
				if (MainControl.forEIOConvert) return 2;
				emo.system.MessageDialog.showOnUiThread("w10909");
				return 3;
			case 2:
				if (data.length >= 10) {
					// This local shadows the field, which is why the cipher call below uses
					// this.version.
					int version = combineBytes(data[2], data[3]);
					int flags = emo.fc.para.FileUtil2.toInt(data[6], data[7], data[8], data[9]);
					if( (version == 2 && (flags == ENCRYPTION_FLAGS_RC4 || flags == ENCRYPTION_FLAGS_AES ) )
							||(version == 4 && flags == ENCRYPTION_FLAGS_AES) ){
						setStage(PASSWORD2010);
						cipher = createCipher(PASSWORD2010, this.version);
						if (verifyPassword(password))
							return 0;
						if (MainControl.forEIOConvert) return 2;
						return 4;
					}
				}
			default:
				// Unsupported encryption
				if (MainControl.forEIOConvert) return 2;
				emo.system.MessageDialog.showOnUiThread("w10909");
				return 3;
			}
		case 2:
		case 3:
		case 4:
		{
			if (data.length < 8)
			{
				if (MainControl.forEIOConvert) return 2;
				emo.system.MessageDialog.showOnUiThread("w10909");
				return 3;
			}
			int version = combineBytes(data[2], data[3]);
			int flags = emo.fc.para.FileUtil2.toInt(data[4], data[5], data[6], data[7]);
			if(version == 2 && (flags == ENCRYPTION_FLAGS_RC4 || flags == ENCRYPTION_FLAGS_AES))
			{
				setStage(PASSWORD2010);
				cipher = createCipher(PASSWORD2010, this.version);
				if (verifyPassword(password))
				{	this.password = null;
					return 0;
				}
				if (MainControl.forEIOConvert) return 2;
				return 4;
			}else{
				if (MainControl.forEIOConvert) return 2;
				emo.system.MessageDialog.showOnUiThread("w10909");
				return 3;
			}
		}
		default:
		}

		return 1;
	}
	public CipherBase getCipher(){
		return cipher;
	}

	public boolean verifyPassword(String password)
	{
		int offset = data.length > 4 ? 2 : 0;

		switch (getStage())
		{
		case PASSWORD:
			byte[] salt = new byte[2];
			System.arraycopy(data, offset, salt, 0, 2);
			byte[] validate = new byte[2];
			System.arraycopy(data, offset + 2, validate, 0, 2);
			if (password == null || password.length() <= 0)
				return false;
			boolean result;
			
			// Version 4 hands salt and verifier to the cipher in the opposite order from version
			// 5; other versions fail.
			if(version == 5){
				byte[] pawdBytes = toGbkKeyBytes(password);

				cipher.setKeys(pawdBytes, null);
				result = cipher.setVerifierData(salt, validate);
			}else if(version == 4){
				byte[] pawdBytes = toUtf16KeyBytes(password);
				
				cipher.setKeys(pawdBytes, null);
				result = cipher.setVerifierData(validate, salt);
			}else{
				result =  false;
			}
			algorithm = 0;
			return result;
		case TITEL:
			// With offset 2, fields start at byte 4, or 6 for version 5. The three 16-byte fields
			// then end at byte 52 or 54, matching the 48-byte check in validateFile.
			int count1 = offset + 2;
		    if(version == 5)
		    	count1 += 2;
		    byte[] salt1 = new byte[16];
		    System.arraycopy(data, count1, salt1, 0, salt1.length);
		    count1 += salt1.length;
		    byte[] encryVerifier = new byte[16];
		    System.arraycopy(data, count1, encryVerifier, 0, encryVerifier.length);
		    count1 += encryVerifier.length;
		    byte[] encryVerifierHash = new byte[16];
		    System.arraycopy(data, count1, encryVerifierHash, 0, encryVerifierHash.length);
		    if (password == null || password.length() <= 0)
		    {
		      return false;
		    }
		    try
		    {
		      byte[] bpassword = password.getBytes("UTF-16LE");
		      cipher.setKeys(bpassword, salt1);
		      boolean result1 = cipher.setVerifierData(encryVerifier, encryVerifierHash);

		      algorithm = 1;
		      return result1;
		    }
		    catch (Exception e)
		    {
		    }
		    return false;
		case FILE:
			return handler != null && handler.verifyPassword(password);
		case PASSWORD2010:
			if (version != 4 && version != 5 && version != 6) {
				return false;
			}
			// Headers of version 5 are two bytes longer
			int shift = version == 5 ? 2 : 0;
			// Worked layout for version 4: the 32-bit size read at byte 8, plus 12, gives length.
			// With a size of 100, length is 112 and the data must be exactly 172 bytes.
			if (this.data.length < 32 + shift) {
				return false;
			}
			int count = offset + 6 + shift;
			int length = FileUtil2.toInt(this.data[count], this.data[(count + 1)], 
					this.data[(count + 2)], this.data[(count + 3)]) + 12 + shift;
			
			if (length < 0 || length + 60 != this.data.length) {
				return false;
			}
			int v1 = FileUtil2.toInt(this.data[20 + shift], this.data[21 + shift], 
					this.data[22 + shift], this.data[23 + shift]);
			int v2 = FileUtil2.toInt(this.data[24 + shift], this.data[25 + shift], 
					this.data[26 + shift], this.data[27 + shift]);
			
			if(v1 != 0x6801 || v2 != 0x8004){
				return false;
			}
			keyValue = FileUtil2.toInt(this.data[28 + shift], this.data[29 + shift], 
					this.data[30 + shift], this.data[31 + shift]);
			int providerStart = 44 + shift;
			// The provider name runs from byte 44+shift to two bytes before length. It is looked
			// up only when it spans at least 78 bytes; otherwise algorithm keeps its earlier
			// value.
			int provideLength = length - (providerStart + 2);
			if (provideLength >= 78) {
				byte[] ptype = new byte[provideLength];
				System.arraycopy(this.data, providerStart, ptype, 0, provideLength);
				try {
					this.algorithm = lookupAlgorithm(new String(ptype, "utf-16le"));
				} catch (Exception e) {
				}
			}
			// Continuing the example, salt sits at 116 to 131 and the verifier at 132 to 147. Four
			// bytes are then skipped, and the 20-byte hash fills 152 to 171, the last byte of the
			// data.
			count = length + 4;
			byte[] salt2 = new byte[16];
			System.arraycopy(this.data, count, salt2, 0, salt2.length);
			count += salt2.length;
			byte[] encryVerifier2 = new byte[16];
			System.arraycopy(this.data, count, encryVerifier2, 0, encryVerifier2.length);
			count += encryVerifier2.length;
			byte[] encryVerifierHash2 = new byte[20];
			System.arraycopy(this.data, (count + 4), encryVerifierHash2, 0, encryVerifierHash2.length);
			if ((password == null) || (password.length() <= 0)) {
				return false;
			}
			try {
				byte[] bpassword = password.getBytes("UTF-16LE");
				this.cipher.setKeys(bpassword, salt2);
				this.cipher.setVerifierData(encryVerifier2, encryVerifierHash2);
				// The cast holds because createCipher(PASSWORD2010) builds a Sha1Cipher.
				// setVerifierData's result is ignored, and this check on keyValue decides.
				return ((Sha1Cipher) this.cipher).verifyPassword(keyValue);
			} catch (Exception e) {
			}
		}
		return false;
	}

    private static final int PASSWORD = 0;
    private static final int TITEL = 1;
    private static final int FILE = 2;
    private static final int PASSWORD2010 = 3;
    
	private static final int ENCRYPTION_FLAGS_RC4 = 0x00000004;
	private static final int ENCRYPTION_FLAGS_AES = 0x0000000C;

	public int getStage()
	{
		return stage;
	}
	/**
	 * After validateFile this is the default password it tried, not one the caller passed.
	 */
	public String getPassword(){
		return password;
	}
	
	public int getAlgorithm() {
		return algorithm;
	}
	public int getKeyValue() {
		return keyValue;
	}
	public void setPassword(String password){
		this.password = password;
	}
}
