/*
 * Holds one question group of a custom task, filled from tagged values by applyDetail, which maps
 * the tag to a private enum constant and sets the matching field only while it still holds 0 or
 * null, so the first non-default value wins.
 */
package com.cysania.collection.framework.task;

public class CustomTaskGroupDetails {
	private enum CustomTaskGroupEnum {
		task_number, group_id, group_name, group_repeat, group_required;
	}

	public int groupId;
	public String groupName;
	public int groupRepeat;
	public int groupRequired;
	public int taskNumber;

	public int countEnumValues() {
		return CustomTaskGroupEnum.values().length;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupRepeat() {
		return groupRepeat;
	}

	public int getGroupRequired() {
		return groupRequired;
	}

	public int getTaskNumber() {
		return taskNumber;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupRepeat(int groupRepeat) {
		this.groupRepeat = groupRepeat;
	}

	public void setGroupRequired(int groupRequired) {
		this.groupRequired = groupRequired;
	}

	public void applyDetail(String tag, int resInteger, String resString) {
		// Unknown tags throw IllegalArgumentException and a null tag NullPointerException.
		CustomTaskGroupEnum enumName = CustomTaskGroupEnum.valueOf(tag);
		switch (enumName) {
		case group_id:
			// Applying group_id 3 and then 8 keeps 3; a first value of 0 leaves the field open to
			// the next one.
			if (this.getGroupId() == 0) {
				this.setGroupId(resInteger);
			}
			break;
		case group_name:
			if (this.getGroupName() == null) {
				this.setGroupName(resString);
			}
			break;
		case group_repeat:
			if (this.getGroupRepeat() == 0) {
				this.setGroupRepeat(resInteger);
			}
			break;
		case task_number:
			if (this.getTaskNumber() == 0) {
				this.setTaskNumber(resInteger);
			}
			break;
		case group_required:
			if (this.getGroupRequired() == 0) {
				this.setGroupRequired(resInteger);
			}
			break;
		default:
		}

	}

	public void setTaskNumber(int taskNumber) {
		this.taskNumber = taskNumber;
	}

}
