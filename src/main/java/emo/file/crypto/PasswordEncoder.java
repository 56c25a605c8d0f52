package emo.file.crypto;

import emo.crypt.Md5Hasher;

/**
 * Encodes a document password for the password table (column 16 of table 600001): the stored form
 * is the MD5 digest of the password, which DocumentSaver.checkPassword compares against.
 */
public final class PasswordEncoder {

    private PasswordEncoder() {
    }

    /** The stored form of the password (its MD5 digest), null for a null password. */
    public static byte[] encode(String password) {
        return password == null ? null : Md5Hasher.hashString(password);
    }
}
