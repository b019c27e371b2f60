package helpstate;

/**
 * Told by HelpManager whether a help page is idle, shown or not shown.
 */
public interface HelpStateListener
{
	void onHelpIdle();

	void onHelpVisible();

	void onHelpNotVisible();
}
