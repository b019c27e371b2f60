/*
 * Runnable that initializes the helper's ScanAPI session on whatever thread runs it and passes the
 * result to its callback on that same thread.
 */
package app.scanapi;

import android.util.Log;

public final class ScanApiInitializer implements Runnable
{
	public interface InitCallback
	{
		public void onInitialized(long result);
	}
	
	private InitCallback callback;
	
	ScanApiInitializer(InitCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
    public void run()
	{
		Log.i("ScanApiInitializer", "Opening the scan API");
		
		long resInit = ScanApiHelper.getInstance().getScanApi().initialize(null);
		
		this.callback.onInitialized(resInit);
	}
}
