package emo.fc.ooxml;

/**
 * Small checks on the text values read from style elements.
 */
public class StyleUtil
{
    /**
     * Returns true when the value is not null and not empty.
     */
    public static boolean hasText(String value)
    {
        return value != null && value.length() > 0;
    }
}
