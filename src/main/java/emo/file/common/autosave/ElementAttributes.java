package emo.file.common.autosave;

public class ElementAttributes extends RecordStream {
    public static ElementAttributes instance;

    static {
        ElementAttributes.instance = new ElementAttributes();
    }
}
