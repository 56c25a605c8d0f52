/*
 * Declares what a metafile header exposes: type, header size, version, size, record and object
 * counts, bounds, frame and millimetres per pixel. readHeader fills these values from a
 * MetaFileInputStream and reports the outcome as a boolean.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ae;

public interface MFHeader {
    int ACTUAL_SIZE = 256;
    
    int getMFType();
    
    int getMFHeadSize();
    
    int getMFVersion();
    
    int getMFSize();
    
    int getMaxRecord();
    
    int getObjNum();
    
    com.android.a.a.ae getMFBounds();
    
    com.android.a.a.ae getMFFrame();
    
    double getMmPerPixX();
    
    double getMmPerPixY();
    
    boolean readHeader(MetaFileInputStream mfStream);
}
