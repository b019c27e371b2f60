package app.session;

import android.app.Application;

import org.acra.ACRA;
import org.acra.sender.ReportSender;

/**
 * Crash capture for the app's process: starts ACRA with the application's @ReportsCrashes settings
 * and hands it the sender that writes the reports.
 */
public class AppSessionManager
{
	private static AppSessionManager instance;

	private AppSessionManager()
	{
	}

	public static synchronized void init(Application application)
	{
		ACRA.init(application);
		if (instance == null)
			instance = new AppSessionManager();
	}

	public static synchronized AppSessionManager getInstance()
	{
		if (instance == null)
			instance = new AppSessionManager();
		return instance;
	}

	public void setReportSender(ReportSender sender)
	{
		ACRA.getErrorReporter().setReportSender(sender);
	}
}
