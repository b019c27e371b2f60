/*
 * Wraps one queued ScanAPI request: the ScanObject to send, whether it is a read or a write,
 * whether it goes to the device or to ScanAPI itself, and its callback and label. The consumer
 * task drives it through sent, pending and expired flags and a retry count, all read and written
 * under the instance lock.
 */
package app.scanapi;

import android.util.Log;

import app.barcode.ScanObject;
import app.barcode.Session;

public final class ScanApiCommand
{
	private ScanObject command;
	private Session target;

	private CommandCallback callback;
	private boolean isGet = false;
	private boolean sent = false;
	private boolean pending = false;
	/**
	 * Counts executions; the consumer task expires the command once this exceeds 3.
	 */
	private int retries = 0;
	private boolean expired = false;
	private boolean isDevice = false;
	private String description = "None";
	
	ScanApiCommand(ScanObject command, boolean isGet, boolean isDevice, CommandCallback callback, String description)
	{
		this.command = command;
		// The command's property is given this wrapper as its context, so the property carries a
		// link back to it.
		command.getProperty().setContext(this);
		this.isGet = isGet;
		this.isDevice = isDevice;
		this.callback = callback;
		this.description = description;
	}
	
	/**
	 * The target is looked up on each call rather than at construction, so a device set on the
	 * helper after the command was queued is the one used.
	 */
	synchronized void execute()
	{
		//Send a Get / Set command to the target (device or SA)
		
		if(isDevice)
		{	
			Log.i("ScanApiCommand", "******* Executing device command ************");
			this.target = ScanApiHelper.getInstance().getDevice();
		}
		
		else
		{
			Log.i("ScanApiCommand", "******* Executing api command ************");
			this.target = ScanApiHelper.getInstance().getScanApi();
		}
		
		if(isGet)
		{
			Log.i("ScanApiCommand", "******* Executing get command ************");
			
			this.target.readItem(this.command);
		}
		
		else
		{
			Log.i("ScanApiCommand", "******* Executing set command ************");
			
			this.target.writeItem(this.command);
		}
	}
	
	synchronized void markSent()
	{
		sent= true;
	}
	
	synchronized boolean isSent()
	{
		return sent;
	}
	
	synchronized void markPending()
	{
		pending = true;
	}
	
	synchronized boolean isPending()
	{
		return pending;
	}
	
	synchronized void clearPending()
	{
		pending = false;
	}
	
	synchronized int getRetries()
	{
		return retries;
	}
	
	synchronized void setRetries(int retries)
	{
		this.retries = retries;
	}
	
	synchronized void markExpired()
	{
		expired = true;
	}
	
	synchronized boolean isExpired()
	{
		return expired;
	}
	
	synchronized boolean isGetCommand()
	{
		return isGet;
	}
	
	synchronized CommandCallback getCallback()
	{
		return this.callback;
	}
	
	synchronized String getDescription()
	{
		return this.description;
	}
	
	public interface CommandCallback
	{
		void onResponse(ScanObject response);
	}

}
