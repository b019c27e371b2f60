package purge;

/**
 * Deletes the rows of past weeks from the task setup database (assignments by Week_Number, item
 * lists by IRI_Week).
 */
public class TaskSetupPurger extends CollectionPurger
{
	@Override
	protected String[] weekColumns()
	{
		return new String[] { "Week_Number", "IRI_Week" };
	}
}
