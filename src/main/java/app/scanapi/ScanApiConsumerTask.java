/*
 * Timer task that, on each tick, waits once for an event from the ScanAPI session, hands any
 * received object to the event handler and releases it, then advances the shared command queue by
 * one step. Queue work happens only after a non-negative wait result, so a failing wait also stops
 * commands from being sent.
 */
package app.scanapi;

import android.util.Log;

import java.util.TimerTask;

import app.barcode.ScanObject;
import app.barcode.BarcodeSession;
import app.barcode.LongUtils;

public final class ScanApiConsumerTask extends TimerTask
{
	private BarcodeSession scanApi;
	private ScanObject[] commandBuffer;
	private ScanEventHandler commandFactory;
	
	ScanApiConsumerTask(BarcodeSession scanApi)
	{
		this.scanApi = scanApi;
		// One-slot buffer reused on every tick to receive a single object.
		commandBuffer = new ScanObject[1];
		commandFactory = ScanEventHandler.getInstance();
		
	}
		
	@Override
    public void run()
    {    	    	
    	long res = scanApi.waitForScanObject(commandBuffer, 1);
    	if(LongUtils.isNonNegative(res))
    	{
    		Log.i("ScanApiConsumerTimerTask", " Wait for scan object returned success");
    		// Any non-negative result other than 1 is taken as a delivered object; 1 skips
    		// dispatch but still processes the queue.
    		if(res != 1)
    		{
    			Log.i("ScanApiConsumerTimerTask", "Wait has returned Scan object");
    			commandFactory.dispatch(commandBuffer[0]);
    			// Release comes after dispatch, so the handler runs while the object is still
    			// held.
    			scanApi.releaseScanObject(commandBuffer[0]);
    		}
    		processQueue();
    	}
    	else
    	{
    		Log.i("ScanApiConsumerTimerTask", " Wait for scan object returned failure");
    	}
    }
	
	private void processQueue()
	{	
		// Exceptions from the queue step are caught and dropped, so run returns normally and the
		// timer keeps firing.
		try
		{
			if(ScanApiHelper.getCommandQueue().size() > 0)
			{
				ScanApiCommand peekedCommand = ScanApiHelper.getCommandQueue().element();		
				Log.i("ScanApiConsumerTimerTask", "######## command from queue is "+peekedCommand.getDescription());
				
				// Only the head is checked; since a command is marked pending right after it runs,
				// the next tick removes it, so each tick either runs or removes one command.
				if(peekedCommand.isSent() || peekedCommand.isExpired() || peekedCommand.isPending())
				{		
					//Command is either expired or processed. Remove it from the queue
					Log.e("ScanApiConsumerTimerTask", "################ Removing the "+peekedCommand.getDescription()+" command from the command queue ##############");
					ScanApiHelper.getCommandQueue().poll();
				}
				else
				{
					int retries = peekedCommand.getRetries();
					// Counts 0 through 3 allow a run; at 4 the command is marked expired and
					// removed on the following tick.
					if(retries <= 3)
					{
						//Execute the command
						Log.i("ScanApiConsumerTimerTask", "######### Executing command = "+peekedCommand.getDescription()+"      Num retries ="+peekedCommand.getRetries()+" ##############");
						// The count is raised before execute, so an exception from execute still
						// uses up an attempt and skips markPending.
						peekedCommand.setRetries(retries + 1);
						peekedCommand.execute();
						peekedCommand.markPending();
					}
					else
					{
						//Too many retries: mark the command expired so it gets removed
						Log.e("ScanApiConsumerTimerTask", "######### "+peekedCommand.getDescription()+"  Command EXPIRED ############");
						peekedCommand.markExpired();
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}
}
