/*
 * Declares a registry that links STWord editors to their Document2 and ContainerView2. It handles
 * registering, unregistering and updating, forwards document events and view events per editor,
 * and looks documents up by DoorsRecord sheet.
 */
package app.table.action;

import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.RootView;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.ContainerView2;

public interface WordViewRegistry
{
    public void setActiveWord(STWord editor);

    /**
     * register, updateRegisterView and unregister all take the STWord as their key, and only
     * register and updateRegisterView also take a document and view.
     */
    public void register(STWord editor, Document2 doc, ContainerView2 view);

    public void unregister(STWord editor);

    public void checkOtherWordOffset(STWord word);

    public void updateStructure(STWord editor, DocumentEvent event);

    public void updateRegisterView(STWord editor, Document2 doc, ContainerView2 view);

    public void resetWordSize(STWord w, float h, float v);




    public void fireViewChangedUpdate(STWord word , Document2 doc, DocumentEvent event);



    public void startViewEvent(STWord editor);

    /**
     * @see #register(STWord, Document2, ContainerView2)
     */
    public void disposeSameWordView(STWord editor, ContainerView2 rootView);

    /**
     * @see #register(STWord, Document2, ContainerView2)
     */
    public void stopViewEvent(STWord editor);


    public boolean isExistView(ContainerView2 view);

    public abstract void fireRulerEvent(STWord editor);

    public abstract RootView getIRoot(Document2 doc, int viewType);

    /**
     * The second overload also takes a cell index to pick a document within the sheet.
     */
    public abstract Document2 getDocument(DoorsRecord sheet);

    public abstract Document2 getDocument(DoorsRecord sheet, int cellIndex);

    public abstract Document2 getDocFowWP(DoorsRecord sheet);

 /**
  * registerdocSheetForWP links a Document2 to a sheet, and unregisterdocSheetForWP removes that
  * link by sheet alone.
  */
 public void registerdocSheetForWP(Document2 doc, DoorsRecord sheet);

 public void unregisterdocSheetForWP(DoorsRecord sheet);

 /**
  * getEWord returns one STWord for the document, and getEWordArray returns all of them as an
  * array.
  */
 public STWord getEWord(Document2 doc);

 public STWord[] getEWordArray(Document2 doc);

}
