/*
 * Background thread that sleeps for a number of minutes, then reloads its owner while holding the
 * owner's lock. It repeats until cancel clears running or the owner reports it is disposed.
 */
package emo.ss.model.pivot2;

import emo.book.model.SheetDataProvider;

public class AutoSaveThread extends Thread 
{
	private int savedInterval;
	private int interval;
	private SheetDataProvider owner;

	private volatile boolean running = true;

	AutoSaveThread(SheetDataProvider owner) 
	{
		// The first wait comes from the owner model's row height. After the first reload the wait
		// becomes savedInterval, which only setInterval assigns.
		this.interval = ((BorderCalc)owner).getModel().getRowHeight();
		this.owner = owner;
	}
	
	synchronized public void cancel()
	{
		this.running = false;
	}
	
	synchronized public void setInterval(int interval)
	{
		this.interval = interval;
		this.savedInterval = interval;
	}
	
	@Override
	public void run()
	{
		while(running)
		{
			try
			{
				// interval is given in minutes
				sleep(interval * 60000);
				synchronized(owner)
				{
					if(((BorderCalc)owner).disposed) return;
				}
				synchronized(owner)
				{
					owner.reload();
				}
				interval = savedInterval;
			}
			catch(InterruptedException ex)
			{
				;
			}
		}
	}
}
