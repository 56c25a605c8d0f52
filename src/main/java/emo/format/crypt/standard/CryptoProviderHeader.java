package emo.format.crypt.standard;

/**
 * The encryption header of the standard encryption of an OOXML package (MS-OFFCRYPTO 2.3.2): the
 * flags, the cipher and hash algorithm ids, the key size in bits, the provider type and the name
 * of the cryptographic service provider.
 */
public class CryptoProviderHeader {

	/** AES with a 128-bit key. */
	public static final int ALG_AES_128 = 0x660E;
	/** AES with a 192-bit key. */
	public static final int ALG_AES_192 = 0x660F;
	/** AES with a 256-bit key. */
	public static final int ALG_AES_256 = 0x6610;
	/** SHA-1. */
	public static final int ALG_SHA1 = 0x8004;

	public final int flags;
	public final int sizeExtra;
	public final int algId;
	public final int algIdHash;
	/** The key size, in bits. */
	public final int keySize;
	public final int providerType;
	public final String cspName;

	public CryptoProviderHeader(int flags, int sizeExtra, int algId, int algIdHash, int keySize,
			int providerType, String cspName) {
		this.flags = flags;
		this.sizeExtra = sizeExtra;
		this.algId = algId;
		this.algIdHash = algIdHash;
		this.keySize = keySize;
		this.providerType = providerType;
		this.cspName = cspName == null ? "" : cspName;
	}

	/** The number of bytes the header takes in an EncryptionInfo stream. */
	public int getSize() {
		return 32 + (cspName.length() + 1) * 2;
	}
}
