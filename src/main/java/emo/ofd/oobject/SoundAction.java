/*
 * Action that carries a sound resource path and an ID alongside the name held by OAction,
 * reporting type code 3.
 */
package emo.ofd.oobject;

public class SoundAction extends OAction implements IBase {
    private int id;
    private String resPath;

    public SoundAction(String name, int id) {
        super(name);
        this.setID(id);
    }

    /**
     * The two-argument form leaves resPath null until setResource is called.
     */
    public SoundAction(String name, String resPath, int id) {
        super(name);
        this.resPath = resPath;
        this.setID(id);
    }

    @Override
    public void dispose() {
        // The superclass cleanup runs first, then the resource path is cleared.
        super.dispose();
        this.resPath = null;
    }

    @Override
    public int getID() {
        return this.id;
    }

    public String getResource() {
        return this.resPath;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void setID(int id) {
        this.id = id;
    }

    public void setResource(String resPath) {
        this.resPath = resPath;
    }
}
