package emo.ofd.funcs.zoom;

/**
 * Holds a zoom type and a zoom factor for the zoom handler; type -1 marks a custom factor.
 */
public class ZoomData {

    private int type;
    private float value;
    
    
    
    
    public ZoomData(float zoom ) {
       this(-1, zoom);
    }

    public ZoomData(int type, float zoom ) {
        super();
        this.type = type;
        // The factor is stored only for type -1; for any other type, value stays 0 until setValue
        // is called.
        if(type == -1)
        this.value = zoom;
    }

    public float getFactValue() {
       return value;
    }

    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }
    
    
    
}
