package emo.ofd.oobject;

/**
 * Action that moves to a Dest. It reports type 1, and on dispose it disposes its destination after
 * the superclass cleanup and then clears it.
 */
public class GotoAction extends OAction {

    private Dest dest;

    
    /**
     * dest stays null until setDest is called.
     */
    public GotoAction(String tag) {
        super(tag);
        
    }
    public GotoAction(String tag, Dest dest) {
        super(tag);
        this.dest = dest;
    }
    
    
    @Override
    public void dispose() {
        super.dispose();
        if(dest != null) {
            dest.dispose();
            dest = null;
        }
        
    }
    public Dest getDest() {
        return dest;
    }
    @Override
    public int getType() {
        
        return 1;
    }
    
    
    public void setDest(Dest dest) {
        this.dest = dest;
    }

}
