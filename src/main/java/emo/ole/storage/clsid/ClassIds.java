package emo.ole.storage.clsid;

import emo.fc.d.charfmt.DocFormatConstants;

import java.util.Arrays;

/**
 * Class ids of compound-file storages.
 */
public class ClassIds {

    /**
     * Class id of the root storage of a Word document: the one its CompObj stream names
     * (DocFormatConstants.wordDocHeader, bytes 12 to 27).
     */
    public static final byte[] ROOT_ENTRY = Arrays.copyOfRange(DocFormatConstants.wordDocHeader, 12, 28);
}
