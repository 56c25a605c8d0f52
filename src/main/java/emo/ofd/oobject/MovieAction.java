package emo.ofd.oobject;

/**
 * Action carrying a resource path and a numeric ID through IBase. It reports type 4, and on
 * dispose it clears the path after the superclass cleanup.
 */
public class MovieAction extends OAction implements IBase {
	
	private String resPath;
	private int id;
	

	/**
	 * The path stays null until setResource is called.
	 */
	public MovieAction(String tag, int id) {
		super(tag);
		
		setID(id);
	}
	
	public MovieAction(String tag, String path, int id) {
		super(tag);
		this.resPath = path;
		setID(id);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		resPath = null;
		
	}

	@Override
	public int getID() {
		
		return id;
	}

	public String getResource() {
		return resPath;
	}

	@Override
	public int getType() {
		
		return 4;
	}

	@Override
	public void setID(int id) {
		this.id = id;
		
	}

	public void setResource(String resPath) {
		this.resPath = resPath;
	}

}
