/*
 * Base for document actions: each action keeps the event string it fires on, and subclasses report
 * their kind through getType. buildAction turns an integer action type into a concrete action.
 */
package emo.ofd.oobject;

public abstract class OAction {
	public static String CLICK="CLICK";
	public static String DO="DO";
	public static String PO="PO";
	private String event;
	public static final int GOTO=1,URI=2,SOUND=3,MOVIE=4;
	
	
	public OAction(String event){
		this.event=event;
	}
	
	/**
	 * MOVIE and SOUND actions take a fresh ID from doc.getObjectID(), which advances the
	 * document's counter. GOTO and URI actions take no ID, and any other type returns null.
	 */
	public static OAction buildAction(ODocument doc,int actionType,String evt){
		if(actionType==MOVIE)
			return new MovieAction(evt,doc.getObjectID());
		else if(actionType==SOUND)
			return new SoundAction(evt,doc.getObjectID());
		else if(actionType==GOTO)
			return new GotoAction(evt);
		else if(actionType==URI)
			return new URIAction(evt);
		return null;
	}
	public void dispose(){
		event=null;
	}
	
	public String getEvent(){
		return event;
	}
	public abstract int getType();
	public void setEvent(String event){
		this.event=event;
	}

}
