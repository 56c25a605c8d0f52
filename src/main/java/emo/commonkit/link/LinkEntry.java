/*
 * Set-once record of a link's index, timestamp, level, label, path and a visible flag taken from
 * the hyperLink argument; toString returns the label.
 */
package emo.commonkit.link;

public class LinkEntry
{
	private byte level;
	private int index;
	private long timestamp;
	private boolean visible;
	private String label;
	private String path;

	public LinkEntry(int index, long timeStamp, byte level, boolean hyperLink, String label, String path)
	{
		super();
		this.index = index;
		this.timestamp = timeStamp;
		this.level = level;
		this.label = label;
		this.path = path;
		this.visible = hyperLink;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
