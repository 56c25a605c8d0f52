package emo.commonkit.image.plugin.wmf;

import com.android.graphics.core.Rect2;

public interface MFHeader {
    int ACTUAL_SIZE = 256;
    
    int getMFType();
    
    int getMFHeadSize();
    
    int getMFVersion();
    
    int getMFSize();
    
    int getMaxRecord();
    
    int getObjNum();
    
    Rect2 getMFBounds();
    
    Rect2 getMFFrame();
    
    double getMmPerPixX();
    
    double getMmPerPixY();
    
    boolean readHeader(MetaFileInputStream mfStream);
}
