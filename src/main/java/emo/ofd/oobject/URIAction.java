/*
 * Action that holds a target URI string alongside the name kept by OAction and reports type code
 * 2.
 */
package emo.ofd.oobject;

public class URIAction extends OAction {
    private String URI;

    public URIAction(String name) {
        super(name);
    }

    public URIAction(String name, String uri) {
        super(name);
        this.URI = uri;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Cleared after the superclass cleanup has run.
        this.URI = null;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getURI() {
        return this.URI;
    }

    public void setURI(String uri) {
        this.URI = uri;
    }
}
