/*
 * Builds display strings for the current shelf position from task descriptions looked up by
 * numeric id in the ShelfTaskManager singleton. getPath reads anchor, span and padding values from
 * the ShelfLayoutState singleton and joins descriptions with " > ". formatFilter and formatShelf
 * join parts from a ShelfCounters or ShelfUpcBuffer with ", ", treating -1 as an unset field.
 * formatFilter also refreshes the locationName and sectionName fields on each call, so those
 * fields hold the labels from the most recent call.
 */
package app.camera;

import app.task.ShelfCounters;
import app.task.ShelfLayoutState;
import app.task.ShelfTaskElement;
import app.task.ShelfTaskManager;
import app.task.ShelfUpcBuffer;

public class LocationFormatter {
	public String locationName;
	public String sectionName;
	ShelfTaskManager repository = ShelfTaskManager.getInstance();

	public String getPath() {
		ShelfTaskManager taskManager;
		ShelfLayoutState state;

		taskManager = ShelfTaskManager.getInstance();
		state = ShelfLayoutState.getInstance();
		String str = null;
		try {
			// the anchor row holds the location type (1000, 2000, 3000 or 5000)
			int anchorRow = state.getAnchorRow();
			// Each location type builds a different chain. For example, anchor row 3000 yields the
			// description of task 3000, then " > ", then the description of the task whose id is
			// the span-column value. Any other anchor row leaves the result null.
			if (anchorRow == 5000) {
				str = taskManager.getTaskById(5000).description + " > " + taskManager.getTaskById(state.getPaddingLeft()).description + " > " + state.getAnchorColumn();
			} else if (anchorRow == 3000) {
				str = taskManager.getTaskById(3000).description + " > " + taskManager.getTaskById(state.getSpanColumns()).description;
			} else if (anchorRow == 2000) {
				str = taskManager.getTaskById(2000).description + " > " + taskManager.getTaskById(state.getSpanRows()).description + " > " + "Aisle " + state.getAnchorColumn() + " > " + taskManager.getTaskById(state.getPaddingRight()).description;
			} else if (anchorRow == 1000) {
				str = taskManager.getTaskById(1000).description + " > " + "Aisle " + state.getAnchorColumn() + " > " + taskManager.getTaskById(state.getPaddingRight()).description;
			}
		} catch (Exception ex) {
			// A failed lookup is only printed, and the method then returns whatever str held,
			// which is null unless a branch finished.
			ex.printStackTrace();
		}
		return str;
	}

	public String formatFilter(ShelfCounters shelfCounters) {
		String filter = null;
		if (shelfCounters == null)
			return null;
		

		// Fixed ids supply the location and section labels; a missing task leaves the matching
		// field at the value from an earlier call.
		ShelfTaskElement element = repository.getTaskById(10200);
		ShelfTaskElement sectionElement = repository.getTaskById(11200);

		if (element != null)
			locationName = element.description;
		if (sectionElement != null)
			sectionName = sectionElement.description;
		
		// A visible counter set returns from this block and never reaches the chain below; the
		// selected index takes priority over the focus index.
		if(shelfCounters.isVisible()){
			filter = locationName;
			if (shelfCounters.getSelectedIndex() != -1) {
				// Only the first word of the description is kept, so a description "36 in" appends
				// ", w:36" followed by a quote character.
				filter += ", w:" + repository.getTaskById(shelfCounters.getSelectedIndex()).description.split(" ")[0] + "\"";
			} else {
				if (shelfCounters.getFocusIndex() != -1)
					filter += ", w:" + shelfCounters.getFocusIndex() + "\"";
			}
			return filter;
		} else if (shelfCounters.isEnabled()){
			filter = sectionName;
			if (shelfCounters.getEndOffset() != -1) {
				return filter + ", " + repository.getTaskById(shelfCounters.getEndOffset()).description;
			} 
		}


		// From here each set field appends ", " plus its part, in this fixed order. If neither
		// earlier branch set filter, the page description starts the string.
		if (shelfCounters.getPageIndex() != -1) {
        	filter = (filter == null ? "" : filter + ", ") + repository.getTaskById(shelfCounters.getPageIndex()).description;
        }

		if (shelfCounters.getItemCount() != -1) {
			filter += ", " + repository.getTaskById(shelfCounters.getItemCount()).description;
		}

		if (shelfCounters.getGroupId() != -1) {
			filter += ", " + repository.getTaskById(shelfCounters.getGroupId()).description;
		}

		if (shelfCounters.getMaxValue() != -1) {
			filter += ", " + repository.getTaskById(shelfCounters.getMaxValue()).description.split(" ")[0];
		}

		if (shelfCounters.getRowCount() != -1) {
			filter += ", w:" + repository.getTaskById(shelfCounters.getRowCount()).description.split(" ")[0] + "\"";
		}

		if (shelfCounters.getMode() != -1) {
			filter += ", w:" + shelfCounters.getMode() + "\"";
		}

		if (shelfCounters.getColumnCount() != -1) {
			filter += ", w:" + repository.getTaskById(shelfCounters.getColumnCount()).description.split(" ")[0] + "\"";
		}

		if (shelfCounters.getStatus() != -1) {
			filter += ", w:" + shelfCounters.getStatus() + "\"";
		}

		if (shelfCounters.getSortOrder() != -1) {
			filter += ", w:" + repository.getTaskById(shelfCounters.getSortOrder()).description.split(" ")[0] + "\"";
		}

		if (shelfCounters.getLevel() != -1) {
			filter += ", w:" + shelfCounters.getLevel() + "\"";
		}

		if (shelfCounters.getMinValue() != -1) {
			filter += ", d:" + repository.getTaskById(shelfCounters.getMinValue()).description.split(" ")[0] + "\"";
		}

		if (shelfCounters.getFlags() != -1) {
			filter += ", d:" + shelfCounters.getFlags() + "\"";
		}

		return filter;
	}
	
	/**
	 * Joins the shelf description, the first word of the section description with a quote, and the
	 * row count with a quote, then always ends with ",  Shelf" (two spaces).
	 */
	public String formatShelf(ShelfUpcBuffer object) {		
		if (object == null)
			return null;
		
		String desc = null;
		
		if (object.getShelfId() != -1) {
			desc = repository.getTaskById(object.getShelfId()).description;
		}
		
		if (object.getSectionId() != -1) {
			desc += ", " + repository.getTaskById(object.getSectionId()).description.split(" ")[0] + "\"";
		}
		
		if (object.getRowCount() != -1) {
			desc += ", " + object.getRowCount() + "\"";
		}
		
		desc += ",  Shelf";
		return desc;
	}
}
