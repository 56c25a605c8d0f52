/*
 * Opens a password-encrypted OOXML package held in a compound file and reads any write-protection
 * data it carries. initDecryptor or tryDefaultPasswords builds a verifier from the EncryptionInfo
 * stream and checks a password. decryptSource then copies the EncryptedPackage stream to a scratch
 * file, decrypts it into a new file and makes that file the source. isWriteProtected lazily opens
 * the source as an OoxmlDocument session and stores any protection hash it finds, which
 * checkWritePassword later tests passwords against. The Builder methods delegate to that session
 * and return null, 0, false or true as defaults until it exists.
 */
package emo.fc.ooxml;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsDocument;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.fc.compound.CompoundDocument;
import emo.fc.d.charfmt.DocReadUtility.PendingEdit;
import emo.fc.html.StyleParser;
import emo.fc.para.FileUtil2;
import emo.format.crypto.ooxml.EncryptionHeader;
import emo.format.crypto.ooxml.EncryptionVerifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.dom4j.Element;

public class EncryptedDocument extends AbstractBuilder implements Builder
{
    private OoxmlDocument session;
    private File tempFile;
    private EncryptionVerifier decryptor;
    private String password;
    /**
     * Set only by isWriteProtected, when one of its branches finds complete protection data; once
     * a session exists it is returned as is.
     */
    private boolean encrypted;
    private String verifiedPassword;
    /**
     * Mode switch for checkWritePassword: -1 means the salted-hash fields below are filled, a
     * positive value is the legacy reservation hash read from a workbook, and otherwise it keeps
     * its default of 0.
     */
    private int spinCount;
    /**
     * Filled by isWriteProtected: this field takes the spin-count attribute text, hashValue the
     * hash, keyData the salt and algorithm the algorithm id.
     */
    private String saltValue;
    private String hashValue;
    private String keyData;
    private String algorithm;
    /**
     * Holds the detected format code rather than a percentage; getFileType returns it, and -1
     * means nothing has been detected yet.
     */
    private int progressPercent;
    CompoundDocument storage;
    private File sourceFile;
    public String sourcePath;

    public EncryptedDocument(final CompoundDocument storage, final File sourceFile) {
        this.progressPercent = -1;
        this.storage = storage;
        this.sourceFile = sourceFile;
        this.sourcePath = sourceFile.getPath();
    }

    /**
     * Writes the decrypted package to path s. The EncryptedPackage stream is first copied to a
     * fixed scratch file, temp.bak, which is removed in finally. Any exception is dropped without
     * a report, so a missing stream or a failed step leaves s absent or partly written.
     */
    private void decryptToFile(final String s) {
        File file = null;
        try {
            final DataStream openNamedStream = this.storage.openNamedStream("EncryptedPackage");
            if (openNamedStream != null) {
                final String string = FileUtil2.getFcDir() + "ooxmlEncrypt" + File.separator;
                if (!new File(string).exists()) {
                    new File(string).mkdirs();
                }
                final String string2 = string + "temp.bak";
                file = new File(string2);
                // RandomAccessFile in "rw" mode does not truncate, so a longer leftover file would
                // keep stale bytes past the new end; deleting it first avoids that.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                // The full stream length is captured before copying and handed to writeDecrypted
                // together with the scratch file.
                final long length = openNamedStream.getLength();
                final byte[] array = new byte[4096];
                int n = 4096;
                int read;
                while ((read = openNamedStream.readBytes(array, 0, n)) != -1) {
                    randomAccessFile.write(array, 0, read);
                    // The next read size is readVersion() minus available(), capped at 4096; a
                    // result of zero or less ends the copy.
                    final int n2 = openNamedStream.readVersion() - openNamedStream.available();
                    if (n2 <= 0) {
                        break;
                    }
                    if (n2 > 4096) {
                        n = 4096;
                    }
                    else {
                        n = n2;
                    }
                }
                randomAccessFile.close();
                this.writeDecrypted(s, length, file);
            }
        }
        catch (Exception ex) {}
        finally {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void buildFile(final int flags) {
        // Before isWriteProtected has opened a session, this call does nothing.
        if (this.session == null) {
            return;
        }
        this.session.buildFile(flags);
    }

    /**
     * Depends on initDecryptor having succeeded, since it reads through the verifier. Any existing
     * file at s is replaced; a null decrypted stream leaves it untouched.
     */
    public void writeDecrypted(final String s, final long n, final File file) {
        try {
            final InputStream a = this.decryptor.getDecryptedStream(file, n);
            if (a == null) {
                return;
            }
            final File file2 = new File(s);
            if (file2.exists()) {
                file2.delete();
            }
            file2.createNewFile();
            final FileOutputStream fileOutputStream = new FileOutputStream(file2);
            final byte[] array = new byte[4096];
            // If nothing is reported available at the start, the stream is read to its end;
            // otherwise each read asks for at most what available() reports, capped at 4096, and
            // the loop stops once that reaches 0.
            if (a.available() == 0) {
                int n2;
                while ((n2 = a.read(array)) != -1) {
                    fileOutputStream.write(array, 0, n2);
                }
            }
            else {
                int n3 = 4096;
                int n4;
                while ((n4 = a.read(array, 0, n3)) != -1) {
                    fileOutputStream.write(array, 0, n4);
                    if (a.available() == 0) {
                        break;
                    }
                    if (a.available() > 4096) {
                        n3 = 4096;
                    }
                    else {
                        n3 = a.available();
                    }
                }
            }
            fileOutputStream.close();
            a.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasDecryptor() {
        return this.decryptor != null;
    }

    /**
     * The verifier is built once from EncryptionInfo and reused by later attempts, so retries only
     * rerun verifyPassword. The password is stored only on success; an exception and a wrong
     * password both return false.
     */
    public boolean initDecryptor(final String s) {
        try {
            if (this.decryptor == null) {
                this.decryptor = EncryptionVerifier.create(new EncryptionHeader(this.storage.openNamedStream("EncryptionInfo")));
            }
            if (this.decryptor.verifyPassword(s)) {
                this.password = s;
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * The output path is the source file name inside the ooxmlEncryptRead folder. Afterwards
     * sourceFile points at that copy, so isWriteProtected has to run after this to open the
     * decrypted package. The format code is refreshed only if the copy exists.
     */
    public void decryptSource(final String s) {
        final String string = FileUtil2.getFcDir() + "ooxmlEncryptRead" + File.separator;
        if (!new File(string).exists()) {
            new File(string).mkdirs();
        }
        final String string2 = string + this.sourceFile.getName();
        this.decryptToFile(string2);
        this.sourceFile = new File(string2);
        if (this.sourceFile.exists()) {
            this.progressPercent = FileFormatUtil.detectOoxmlFormat(this.sourceFile);
        }
    }

    @Override
    public void buildDispos() {
        if (this.session != null) {
            this.session.buildDispos();
        }
        this.dispose();
    }

    @Override
    public boolean buildFilePart(final int n) {
        return this.session != null && this.session.buildFilePart(n);
    }

    @Override
    public int getFileType() {
        return this.progressPercent;
    }

    /**
     * Returns false for null. Which test runs depends on spinCount as isWriteProtected left it; a
     * match records s as verifiedPassword, which later lets the same password pass without hash
     * data.
     */
    public boolean checkWritePassword(final String s) {
        if (s != null) {
            if (this.spinCount == -1) {
                if (StyleParser.hasText(this.saltValue) && StyleParser.hasText(this.hashValue) && StyleParser.hasText(this.keyData)) {
                    // saltValue carries the spin-count text; only a positive parsed count leads on
                    // to the digest check of s against keyData and hashValue.
                    final int a = NumberParser2.parseInt(this.saltValue, 100000);
                    if (a > 0 && FileUtil2.verifyDigestWithAlgorithm(this.keyData, this.hashValue, s, a, NumberParser2.parseInt(this.algorithm, 4))) {
                        this.verifiedPassword = s;
                        return true;
                    }
                }
                else if (s.equals(this.verifiedPassword)) {
                    return true;
                }
            }
            else {
                // Legacy XOR hash of the reservation password
                final char[] charArray = s.toCharArray();
                final int length = charArray.length;
                int n = 0;
                int position = 0;
                // Each char is shifted left by its 1-based position, and the bits above the low 15
                // are moved down and ORed back before XOR into n. Trace for "a" (97): 97 << 1 =
                // 194, no high bits, so n = 194; then 194 ^ 1 ^ 0xCE4B = 0xCE88, that is 52872,
                // which must equal spinCount.
                for (final char c : charArray) {
                    position++;
                    final int n2 = c << position;
                    n ^= ((n2 >>> 15) | (n2 & 0x7FFF));
                }
                if ((n ^ length ^ 0xCE4B) == this.spinCount) {
                    this.verifiedPassword = s;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void finish() {
    }

    @Override
    public DoorsDocument getDocument() {
        return (this.session == null) ? null : this.session.getDocument();
    }

    @Override
    public void dispose() {
        this.storage = null;
        this.sourceFile = null;
        this.sourcePath = null;
        if (this.tempFile != null && this.tempFile.exists()) {
            this.tempFile.delete();
            this.tempFile = null;
        }
        if (this.session != null) {
            this.session.dispose();
            this.session = null;
        }
    }

    @Override
    public PendingEdit getDos() {
        return (this.session == null) ? null : this.session.getDos();
    }

    @Override
    public int getType() {
        return (this.session == null) ? 0 : this.session.getType();
    }

    /**
     * Tries two built-in passwords in order and decrypts with the first that verifies; if neither
     * does, nothing is decrypted and false is returned. password is cleared afterwards, so
     * getPassword returns null when a built-in one was used.
     */
    public boolean tryDefaultPasswords() {
        if (!this.initDecryptor("VelvetSweatshop")) {
            if (!this.initDecryptor("/01Max Sample/01")) {
                return false;
            }
        }
        this.decryptSource(null);
        this.password = null;
        return true;
    }

    /**
     * The first call opens sourceFile as the session, so for an encrypted package decryptSource
     * must already have replaced it; later calls return the cached flag without reading again. Any
     * exception ends the scan and returns the flag as it stood.
     */
    public boolean isWriteProtected() {
        if (this.session != null) {
            return this.encrypted;
        }
        try {
            final int detectOoxmlFormat = FileFormatUtil.detectOoxmlFormat(this.sourceFile);
            // The detected format also becomes progressPercent, which getFileType then reports.
            this.session = new OoxmlDocument(this.sourceFile, this.progressPercent = detectOoxmlFormat, null, false);
            this.session.initialize();
            if (this.session.isMainDocument()) {
                if (detectOoxmlFormat == 28) {
                    // For format 28 the settings part is located through the main part's
                    // relationships and then searched for a writeProtection element.
                    final RelationResolver loadPartRelationships = this.session.loadPartRelationships(this.session.mainPartName);
                    if (loadPartRelationships != null && loadPartRelationships.hasRelationships()) {
                        final String findTargetPath = this.session.findPartByRelTypeTarget(loadPartRelationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml", "word/");
                        if (findTargetPath != null) {
                            final Element rootElement = this.session.readRootElement(findTargetPath);
                            if (rootElement != null && "settings".equalsIgnoreCase(rootElement.getName())) {
                                final Element element = rootElement.element("writeProtection");
                                if (element != null) {
                                    final String attributeValue = element.attributeValue("cryptSpinCount");
                                    final String attributeValue2 = element.attributeValue("hash");
                                    final String attributeValue3 = element.attributeValue("salt");
                                    final String attributeValue4 = element.attributeValue("cryptAlgorithmSid");
                                    // All four attributes must carry text; if any is missing,
                                    // protection stays off for this branch.
                                    if (StyleParser.hasText(attributeValue) && StyleParser.hasText(attributeValue2) && StyleParser.hasText(attributeValue3) && StyleParser.hasText(attributeValue4)) {
                                        this.spinCount = -1;
                                        this.saltValue = attributeValue;
                                        this.hashValue = attributeValue2;
                                        this.keyData = attributeValue3;
                                        this.algorithm = attributeValue4;
                                        this.encrypted = true;
                                    }
                                }
                            }
                        }
                    }
                }
                else if (detectOoxmlFormat == 27) {
                    final Element rootElement = this.session.readRootElement(this.session.mainPartName);
                    if (rootElement != null && "workbook".equalsIgnoreCase(rootElement.getName())) {
                        final Element element2 = rootElement.element("fileSharing");
                        if (element2 != null) {
                            final String attributeValue5 = element2.attributeValue("reservationPassword");
                            final String attributeValue6 = element2.attributeValue("spinCount");
                            final String attributeValue7 = element2.attributeValue("hashValue");
                            final String attributeValue8 = element2.attributeValue("saltValue");
                            final String attributeValue9 = element2.attributeValue("algorithmName");
                            // A reservationPassword takes priority over the salted-hash
                            // attributes. Its text is prefixed with "0x" before parsing, and only
                            // a positive result turns protection on; that value is kept in
                            // spinCount for the legacy check.
                            if (StyleParser.hasText(attributeValue5)) {
                                final int a = NumberParser2.parseInt("0x" + attributeValue5, 0);
                                if (a > 0) {
                                    this.spinCount = a;
                                    this.encrypted = true;
                                }
                            }
                            else if (StyleParser.hasText(attributeValue6) && StyleParser.hasText(attributeValue7) && StyleParser.hasText(attributeValue8) && StyleParser.hasText(attributeValue9)) {
                                this.spinCount = -1;
                                this.saltValue = attributeValue6;
                                this.hashValue = attributeValue7;
                                this.keyData = attributeValue8;
                                this.algorithm = attributeValue9;
                                this.encrypted = true;
                            }
                        }
                    }
                }
                else if (detectOoxmlFormat == 29) {
                    // Format 29 reads modifyVerifier from the presentation root; its four
                    // attributes fill the same fields as in the other branches.
                    final Element rootElement = this.session.readRootElement(this.session.mainPartName);
                    if (rootElement != null && "presentation".equalsIgnoreCase(rootElement.getName())) {
                        final Element element3 = rootElement.element("modifyVerifier");
                        if (element3 != null) {
                            final String attributeValue10 = element3.attributeValue("spinCount");
                            final String attributeValue11 = element3.attributeValue("hashData");
                            final String attributeValue12 = element3.attributeValue("saltData");
                            final String attributeValue13 = element3.attributeValue("cryptAlgorithmSid");
                            if (StyleParser.hasText(attributeValue10) && StyleParser.hasText(attributeValue11) && StyleParser.hasText(attributeValue12) && StyleParser.hasText(attributeValue13)) {
                                this.spinCount = -1;
                                this.saltValue = attributeValue10;
                                this.hashValue = attributeValue11;
                                this.keyData = attributeValue12;
                                this.algorithm = attributeValue13;
                                this.encrypted = true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
        return this.encrypted;
    }

    @Override
    public boolean isBuildAll() {
        // With no session yet, this reports true.
        return this.session == null || this.session.isBuildAll();
    }

    public String getVerifiedPassword() {
        return this.verifiedPassword;
    }
}
