package emo.ofd.oobject;

/**
 * Common contract for page annotations: one of the five type strings, a creator name and a
 * last-modified time held as a long.
 */
public interface IAnnot {
    
    public static final String TYPE_WATERMARK = "Watermark";
    public static final String TYPE_STAMP     = "Stamp";
    public static final String TYPE_PATH      = "Path";
    public static final String TYPE_HIGHLIGHT = "Highlight";
    public static final String TYPE_LINK      = "Link";
    
    public String getAnnotType();
    public String getCreator();
    public long getLastModDate();
    public void setCreator(String creator);
    public void setLastModDate(long dateTime);

}
