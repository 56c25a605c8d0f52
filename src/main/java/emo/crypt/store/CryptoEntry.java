package emo.crypt.store;

/**
 * One entry of the encryption data a binary document writer keeps (DocumentWriter.cryptoEntries).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class CryptoEntry {
}
