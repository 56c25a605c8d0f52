package emo.crypt;

import java.security.SecureRandom;

/**
 * Random bytes for the encryption headers: the salt and the password verifier that a header keeps
 * are 16 bytes each, drawn from a cryptographically strong generator.
 */
public class RandomBytes {

	/** The size of a salt or verifier, in bytes. */
	public static final int SIZE = 16;

	private final SecureRandom random = new SecureRandom();

	/** count random bytes. */
	public byte[] next(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	/** A new 16-byte salt. */
	public byte[] nextSalt() {
		return next(SIZE);
	}

	/** A new 16-byte key salt. */
	public byte[] nextKey() {
		return next(SIZE);
	}

	/** Same as nextSalt. */
	public byte[] generateSalt() {
		return next(SIZE);
	}

	/** A new 16-byte password verifier. */
	public byte[] generateVerifier() {
		return next(SIZE);
	}

	/** Same as generateVerifier. */
	public byte[] generateVerifierSalt() {
		return next(SIZE);
	}
}
