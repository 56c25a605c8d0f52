package emo.file.crypto;

import emo.crypt.Md5Hasher;

/**
 * Key helpers for document passwords.
 */
public final class PasswordUtil {

    private PasswordUtil() {
    }

    /**
     * The key bytes of a password: its MD5 digest, the same digest DocumentSaver's key checks
     * (matchesStored) build from a password.
     */
    public static byte[] toKeyBytes(String password) {
        return password == null ? null : Md5Hasher.hashString(password);
    }
}
