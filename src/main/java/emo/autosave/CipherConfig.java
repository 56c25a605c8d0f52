/*
 * Reads a properties file of cipher settings and builds a javax.crypto Cipher and Key for the
 * entry chosen by a numeric id. Id 1 means no encryption, 2 to 9999 a password-based setup, and
 * 10001 to 19999 a setup whose key is either generated and written to a key file or read back from
 * one. setSelectedId or load picks the id, registers the configured security providers the first
 * time, and parses that id's entry. useDiskKey or useRandomKey, plus the password or key path,
 * must then be set before initialize builds cipher, IV and key in that order. Errors surface as
 * dialogs or printed traces, never as exceptions, except from readKeyBytes.
 */
package emo.autosave;

import emo.crypt.Md5Hasher;
import emo.system.MessageDialog;
import emo.system.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * the <code>CipherConfig</code>class is for encryption/decryption
 */
public class CipherConfig {
    /**
     * Every load method reads this file: it holds the Providers list, the ID entry, one entry per
     * cipher id and, for disk ids, an '<id>-keySize' entry.
     */
    private static final String configPath = StoragePaths.getPath(7) + "\\Config\\cipher.conf";

    /**
     * Static, so the first instance that selects a local or disk id registers the providers and
     * later instances skip loadProviders.
     */
    private static boolean firstLoad = true;

    private int selectedId;
    /**
     * The entry for selectedId, in the form 'cipherName;provider&secondaryName;secondaryProvider';
     * each ';provider' part and the '&' part may be absent.
     */
    private String rawConfig;
    /**
     * Holds the exact strings FROM_DISK or GENERATE_RANDOM, which initKey and generateIv compare
     * against.
     */
    private String keySource; // from disk?or generate a random key
    private String password;
    private String keyFilePath;
    private String cipherProvider;
    private String secondaryProvider;
    private String secondaryCipherName;
    private String cipherName;
    private int keySize;
    private Key key;
    private AlgorithmParameterSpec paramSpec; // password Cipher need
    private Cipher cipher;
    /**
     * Set by generateIv or from the key file by readKeyFile; it stays null for ECB, for local ids,
     * and when the key file stores a length of 0.
     */
    byte[] iv = null;
    /**
     * Mode part of cipherName, set only for disk ids by parseCipherMode.
     */
    String cipherMode;

    // static load providers from cipher.conf
    public static final void loadProviders() {
        // Providers is a ';'-separated list of Provider class names, each created with its no-arg
        // constructor and appended with Security.addProvider; an exception on one name ends the
        // loop, so the names after it are not added.
        Properties propertis = new Properties();
        try {
            propertis.load(new FileInputStream(configPath));
            String line = propertis.getProperty("Providers");
            StringTokenizer ts = new StringTokenizer(line, ";");
            while (ts.hasMoreTokens()) {
                String clzName = ts.nextToken();
                Security.addProvider((Provider) Class.forName(clzName).newInstance());
            }
        } catch (FileNotFoundException e) {
            MessageDialog.showOnUiThread("e11087");
        } catch (ClassNotFoundException ex) {
            MessageDialog.showOnUiThread("e11088", ex.getMessage(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------public methods-------------//
    public void setSelectedId(int cipherId) {
        selectedId = cipherId;

        // first load from cipher.conf and disk cipherType load providers
        if (firstLoad && (isLocalType() || isDiskType())) {
            loadProviders();
            firstLoad = false;
        }

        if (isLocalType() || isDiskType())
            loadConfig();
    }

    public void setPassword(String pwd) {
        password = pwd;
    }

    public void setKeyFilePath(String filePath) {
        keyFilePath = filePath;
    }

    public String getKeyPath() {
        return keyFilePath;
    }

    public boolean isNone() {
        // Only id 1 counts as none; ids such as 0 or 10000 are neither none, local nor disk.
        return getSelectedId() == 1;
    }

    public boolean isLocalType() {
        // Bounds are exclusive: 2 through 9999 are local ids.
        return getSelectedId() < 10000 && getSelectedId() > 1;
    }

    // if it's disk type
    public boolean isDiskType() {
        // 10001 through 19999; 10000 itself matches neither this nor isLocalType.
        return getSelectedId() > 10000 && getSelectedId() < 20000;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void useDiskKey() {
        keySource = "FROM_DISK";
    }

    /** Whether the key is read from disk (useDiskKey was called after the last useRandomKey). */
    public boolean isDiskKey() {
        return "FROM_DISK".equals(keySource);
    }

    public void useRandomKey() {
        keySource = "GENERATE_RANDOM";
    }

    // call initialize before using the object
    public void initialize() {
        // create cipher
        initCipher();
        // generate iv
        generateIv();
        // create key
        initKey();
    }

    // load from cipher.conf
    public void load() {
        // Takes the ID property as the selected id. A missing file falls back to id 1, while a
        // missing or non-numeric ID is only printed and leaves the earlier id in place.
        Properties propertis = new Properties();
        try {
            propertis.load(new FileInputStream(configPath));
            String keyType = propertis.getProperty("ID");
            selectedId = Integer.parseInt(keyType);

            // first load from cipher.conf and disk cipherType load providers
            if (firstLoad && (isLocalType() || isDiskType())) {
                loadProviders();
                firstLoad = false;
            }
        } catch (FileNotFoundException e) {
            selectedId = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a failure above, re-reading the file for the entry of whatever id is now
        // selected.
        if (isLocalType() || isDiskType())
            loadConfig();
    }

    // -----------end of public methods------------//
    // -----------private methods, only for internal use------------//
    private void loadConfig() {
        Properties propertis = new Properties();
        try {
            propertis.load(new FileInputStream(configPath));
            rawConfig = propertis.getProperty(String.valueOf(selectedId));
            // Example: 'AES/CBC/PKCS5Padding;P&DES;Q' gives cipherName 'AES/CBC/PKCS5Padding',
            // cipherProvider 'P', secondaryCipherName 'DES' and secondaryProvider 'Q'.
            String primaryPart = valueBeforeAmpersand();
            String secondaryPart = valueAfterAmpersand();
            this.cipherProvider = valueAfterSemicolon(primaryPart);
            this.secondaryProvider = valueAfterSemicolon(secondaryPart);
            this.cipherName = valueBeforeSemicolon(primaryPart);
            this.secondaryCipherName = valueBeforeSemicolon(secondaryPart);
            if (isDiskType()) {
                // Disk ids also need an entry such as '10001-keySize=128', which KeyGenerator.init
                // later takes as the key size.
                keySize = Integer.parseInt(propertis.getProperty(String.valueOf(selectedId)
                        + "-keySize"));
                parseCipherMode();
            }
        } catch (FileNotFoundException e) {
            MessageDialog.showOnUiThread("e11087");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCipherMode() throws Exception {

        // The mode is the text between the first and second '/': 'AES' gives ECB,
        // 'AES/CBC/PKCS5Padding' gives CBC, and 'AES/CBC' throws, which loadConfig catches and
        // prints, leaving cipherMode as it was.
        if (cipherName.indexOf('/') == -1) {
            cipherMode = "ECB";
        } else {
            int start = cipherName.indexOf('/');
            int end = cipherName.indexOf('/', start + 1);
            if (end == -1)
                throw new Exception("error cipher name format, it should contains mode and padding");
            // start + 1: ignore beginning /
            this.cipherMode = cipherName.substring(start + 1, end);
        }
    }

    /**
     * generate a random iv bytes, you should call this method
     * after cipher created
     */
    private void generateIv() {
        // Only a freshly generated disk key in a non-ECB mode gets a new IV; keys read from disk
        // take theirs from the key file. The IV length is the cipher's block size, e.g. 16 bytes
        // for AES.
        if (isDiskType()) {
            if (keySource.equals("GENERATE_RANDOM") && cipherMode != null
                    && !cipherMode.equals("ECB")) {
                SecureRandom r = new SecureRandom();
                iv = new byte[cipher.getBlockSize()];
                r.nextBytes(iv);
            }
        }
    }

    private Key readKeyFile() throws IOException, ClassNotFoundException {
        File keyFile = new File(keyFilePath);
        // A missing file is only printed here; the FileInputStream below then throws
        // FileNotFoundException, which initKey turns into a dialog.
        if (!keyFile.exists()) {
            (new Exception("keyFile not exist")).printStackTrace();
        }
        ObjectInputStream read = new ObjectInputStream(new FileInputStream(keyFile));
        // Layout, matching saveKey: an int IV length, that many IV bytes when it is non-zero, then
        // the serialized Key object.
        int ivLen = read.readInt();
        if (ivLen != 0) {
            iv = new byte[ivLen];
            read.read(iv);
        }
        return (Key) read.readObject();
    }

    private void saveKey(Key key) throws IOException {
        File keyFile = new File(keyFilePath);
        if (!keyFile.exists()) {
            keyFile.createNewFile();
        }
        // FileOutputStream replaces any earlier contents, so a new random key overwrites the
        // previous key and IV.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keyFile));
        //only keySource is generate random and not using ecb , iv is needed
        if (iv != null) {
            // A stored length of 0 tells readKeyFile there is no IV to read.
            out.writeInt(iv.length);
            out.write(iv);
        } else {
            out.writeInt(0);
        }
        out.writeObject(key);
        out.close();
    }

    private void initKey() {
        try {
            if (isLocalType()) {
                byte[] salt = new byte[]{
                        0, 0, 0, 0,
                        0, 0, 0, 0
                };
                int iterationCount = 19;
                // cipherName serves both as the cipher transformation and as the SecretKeyFactory
                // algorithm; the same salt and count go into paramSpec. setPassword must come
                // first, or toCharArray throws and the generic catch only prints it.
                PBEKeySpec pKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount);
                key = SecretKeyFactory.getInstance(cipherName).generateSecret(pKeySpec);
                paramSpec = new PBEParameterSpec(salt, iterationCount);
            } else if (isDiskType()) {
                if (keySource.equals("GENERATE_RANDOM")) {
                    String algorithm = null;
                    // KeyGenerator takes only the algorithm part: 'AES/CBC/PKCS5Padding' becomes
                    // 'AES'.
                    if (cipherName.indexOf('/') == -1)
                        algorithm = cipherName;
                    else {
                        int idx = cipherName.indexOf('/');
                        algorithm = cipherName.substring(0, idx);
                    }
                    KeyGenerator kgen = KeyGenerator.getInstance(algorithm);
                    kgen.init(keySize, new SecureRandom());
                    key = kgen.generateKey();
                    // saveKey also writes iv, so generateIv has to run before initKey, as
                    // initialize orders them.
                    saveKey(key);
                } else if (keySource.equals("FROM_DISK")) {
                	key = readKeyFile();
                }
            }
        } catch (FileNotFoundException e) {
            MessageDialog.showOnUiThread("e11089", e.getMessage(), "");
        } catch (NoSuchAlgorithmException e) {
            MessageDialog.showOnUiThread("e11090", e.getMessage(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCipher() {
        try {
            if (isLocalType() || isDiskType()) {
                // A null provider means the entry had no ';provider' part, so the default provider
                // lookup is used; for other ids cipher stays null.
                if (cipherProvider != null)
                    cipher = Cipher.getInstance(cipherName, cipherProvider);
                else
                    cipher = Cipher.getInstance(cipherName);
            }
        } catch (NoSuchAlgorithmException e) {
            MessageDialog.showOnUiThread("e11090", e.getMessage(), "");
        } catch (NoSuchPaddingException e) {
            MessageDialog.showOnUiThread("e11091", e.getMessage(), "");
        } catch (NoSuchProviderException e) {
            MessageDialog.showOnUiThread("e11092", e.getMessage(), "");
        }
    }

    public static byte[] digest(byte[] data) {
        // Feeds the whole array to Md5Hasher in one update and returns its digest; a null array
        // throws.
        Md5Hasher md5er = new Md5Hasher();
        md5er.update(data, 0, data.length);
        return md5er.digest();
    }

    // get value after '&'
    private String valueAfterAmpersand() {
        // Example: 'A;P&B;Q' gives 'B;Q'; without '&' the result is null, so both secondary fields
        // end up null.
        int idx = rawConfig.indexOf('&');
        if (idx == -1)
            return null;
        else {
            return rawConfig.substring(idx + 1, rawConfig.length());
        }
    }

    private String valueBeforeAmpersand() {
        int idx = rawConfig.indexOf('&');
        // Without '&' the whole entry is the primary part.
        if (idx == -1)
            return rawConfig;
        else
            return rawConfig.substring(0, idx);
    }

    private String valueAfterSemicolon(String expr) {
        if (expr == null)
            return null;
        // A null input or no ';' gives null, which initCipher reads as no provider named.
        int idx = expr.indexOf(';');
        if (idx == -1)
            return null;
        else {
            return expr.substring(idx + 1, expr.length());
        }
    }

    private String valueBeforeSemicolon(String expr) {
        if (expr == null)
            return null;
        int idx = expr.indexOf(';');
        // Without ';' the whole part is the cipher name, so 'AES' stays 'AES'.
        if (idx == -1)
            return expr;
        else {
            return expr.substring(0, idx);
        }
    }

    /**
     * Returns the key file's raw bytes, sized by available(), whereas readKeyFile parses IV and
     * Key. A missing file is shown as a dialog and rethrown; other I/O errors are printed and
     * yield null or an array that may be only partly filled.
     */
    public byte[] readKeyBytes() throws FileNotFoundException {
        FileInputStream in;
        // read key bytes from the key file
        byte encodedKey[] = null;
        try {
            in = new FileInputStream(keyFilePath);
            encodedKey = new byte[in.available()];
            in.read(encodedKey);
            in.close();
        } catch (FileNotFoundException e) {
            MessageDialog.showOnUiThread("e11089", e.getMessage(), "");
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedKey;
    }
}
