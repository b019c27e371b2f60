package records;

/**
 * One in-store accrual row (timetracking_activity_accrual): employee, activity type ("BR" break,
 * "ML" meal), collection date and the interval accrued.
 */
public class CollectionRecord {

	private String employeeId;
	private String activityType;
	private long collectionDate;
	private int intervalAccrued;

	public CollectionRecord() {
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public long getCollectionDate() {
		return collectionDate;
	}

	public void setCollectionDate(long collectionDate) {
		this.collectionDate = collectionDate;
	}

	public int getIntervalAccrued() {
		return intervalAccrued;
	}

	public void setIntervalAccrued(int intervalAccrued) {
		this.intervalAccrued = intervalAccrued;
	}
}
