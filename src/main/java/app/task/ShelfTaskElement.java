/*
 * Describes one task variable: its type and ids, value range and check levels, database column,
 * list and report flags, and update and retire dates, held mostly in public fields. applyUiElement
 * is the path for filling it: it turns a key into a ShelfPlusTaskUiElementEnum constant and writes
 * either the int argument or the string argument into the matching field. It writes only while
 * that field still holds its default, so for each field the first non-default value wins over
 * later calls. The plain setters write unconditionally and can overwrite.
 */
package app.task;

import com.cysania.collection.framework.task.ShelfPlusTaskUiElementEnum;

//====================================================================================================
/**
 * Represents an element within a task configuration.
 *
 * <p>Values are filled in from UI element keys via {@link #applyUiElement}.</p>
 */
public class ShelfTaskElement {

    /**
     * The flag-like fields are strings, not booleans, and null means not yet filled, which is what
     * applyUiElement tests before writing.
     */
    public String shelfVarLookup;
    public String description;
    public String dbColumnName;
    public String dbColumnType;
    public String dbForceColumn;
    public String listItem;
    public String label;
    public String value;
    public String reportGridDisplay;
    public String reportFilter;
    public String optional;
    public String allowAdd;
    public String allowMultiSelect;
    public String summaryReportVisible;
    public String reportFilterRequired;
    public String reportCanEdit;
    public String reportCanDelete;
    public String reportCanAdd;
    public String reportCollapse;
    public String overrideLimit;
    public String noDisplay;
    public String zero;
    public String uiStop;
    public String lastUpdateDate;
    public String lastUpdateUser;
    public String retiredDate;

    /**
     * Int fields start at 0, and applyUiElement treats 0 as unset, so a real value of 0 can be
     * replaced by a later call.
     */
    public int varTypeId;
    public int shelfVarId;
    public int maxValue;
    /**
     * No check here keeps minValue at or below maxValue; both are stored as given.
     */
    public int minValue;
    public int softCheck;
    public int hardCheck;
    public int taskNumber;
    public int ordinal;
    public int parentVarId;
    public int promptLevel;

    //// -------- Setters -------------------------------------------------------------------------------------------------------

    public void setHardCheck(int hardCheck) {
        // The plain setters overwrite whatever is already there, unlike the first-wins writes in
        // applyUiElement.
        this.hardCheck = hardCheck;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }
    public void setListItem(String listItem)   {
        this.listItem = listItem;
    }
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
    public void setNoDisplay(String noDisplay) {
        this.noDisplay = noDisplay;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    public void setOverrideLimit(String overrideLimit) {
        this.overrideLimit = overrideLimit;
    }
    public void setParentVarId(int parentVarId) {
        this.parentVarId = parentVarId;
    }

    public void setPromptLevel(int promptLevel) {
        this.promptLevel = promptLevel;
    }

    public void setReportCanAdd(String reportCanAdd) {
        this.reportCanAdd = reportCanAdd;
    }
    public void setReportCanDelete(String reportCanDelete) {
        this.reportCanDelete = reportCanDelete;
    }
    public void setReportCanEdit(String reportCanEdit) {
        this.reportCanEdit = reportCanEdit;
    }

    public void setReportCollapse(String reportCollapse) {
        this.reportCollapse = reportCollapse;
    }

    public void setReportFilter(String reportFilterString) {
        this.reportFilter = reportFilterString;
    }

    public void setReportFilterRequired(String reportFilterRequired) {
        this.reportFilterRequired = reportFilterRequired;
    }

    public void setReportGridDisplay(String reportGridDisplay) {
        this.reportGridDisplay = reportGridDisplay;
    }
    public void setRetiredDate(String retiredDate) {
        this.retiredDate = retiredDate;
    }
    public void setSoftCheck(int softCheck) {
        this.softCheck = softCheck;
    }
    public void setSummaryReportVisible(String summaryReportVisible) {
        this.summaryReportVisible = summaryReportVisible;
    }

    // Sets the field named by key (int or string value) only if it is still unset
    public void applyUiElement(String key, int pgcUiElementId, String value)
    {

        // Enum.valueOf needs the exact, case-sensitive constant name. An unknown key throws
        // IllegalArgumentException and a null key throws NullPointerException, so the switch runs
        // only for real constant names.
        var name = ShelfPlusTaskUiElementEnum.valueOf(key);
        // Constants without a case here fall through to default and change nothing.
        switch (name) {
            case task_number:
                // Int-valued keys take pgcUiElementId and ignore value. Example: on a new element,
                // applyUiElement("task_number", 12, null) sets taskNumber to 12; a second call
                // with 40 finds 12, not 0, and leaves it.
                if (getTaskNumber() == 0) {
                    setTaskNumber(pgcUiElementId);
                }
                break;

            case prompt_level:
                if (getPromptLevel() == 0) {
                    setPromptLevel(pgcUiElementId);
                }
                break;

            case shelfvarid:
                if (getShelfVarId() == 0) {
                    setShelfVarId(pgcUiElementId);
                }
                break;

            case min:
                // Same first-wins rule: min 5 followed by min 9 leaves 5. But min 0 followed by
                // min 9 leaves 9, because 0 still reads as unset.
                if (getMinValue() == 0) {
                    setMinValue(pgcUiElementId);
                }
                break;

            case max:
                if (getMaxValue() == 0) {
                    setMaxValue(pgcUiElementId);
                }
                break;

            case soft_check:
                if (getSoftCheck() == 0) {
                    setSoftCheck(pgcUiElementId);
                }
                break;

            case hard_check:
                if (getHardCheck() == 0) {
                    setHardCheck(pgcUiElementId);
                }
                break;

            case ordinal:
                if (getOrdinal() == 0) {
                    setOrdinal(pgcUiElementId);
                }
                break;

            case parent_var_id:
                if (getParentVarId() == 0) {
                    setParentVarId(pgcUiElementId);
                }
                break;

            case description:
                // String-valued keys take value and ignore pgcUiElementId. A null value leaves the
                // field null, so a later call can still fill it; label "A" followed by label "B"
                // keeps "A".
                if (getDescription() == null) {
                    setDescription(value);
                }
                break;

            case label:
                if (getLabel() == null) {
                    setLabel(value);
                }
                break;

            case var_type_id:
                if (getVarTypeId() == 0) {
                    setVarTypeId(pgcUiElementId);
                }
                break;

            case shelf_var_lookup:
                if (getShelfVarLookup() == null) {
                    setShelfVarLookup(value);
                }
                break;

            case db_column_name:
                if (getDbColumnName() == null) {
                    setDbColumnName(value);
                }
                break;

            case db_column_type:
                if (getDbColumnType() == null) {
                    setDbColumnType(value);
                }
                break;
            case db_force_column:
                // From here several cases test the field directly, because dbForceColumn,
                // optional, noDisplay, allowAdd, allowMultiSelect, most report flags, value,
                // retiredDate and the last-update fields have no getter; the null test works the
                // same way.
                if (dbForceColumn == null) {
                    setDbForceColumn(value);
                }
                break;
            case optional:
                if (optional == null) {
                    setOptional(value);
                }
                break;
            case no_display:
                if (noDisplay == null) {
                    setNoDisplay(value);
                }
                break;
            case allow_add:
                if (allowAdd == null) {
                    setAllowAdd(value);
                }
                break;
            case allow_multi_select:
                if (allowMultiSelect == null) {
                    setAllowMultiSelect(value);
                }
                break;
            case list_item:
                if (getListItem() == null) {
                    setListItem(value);
                }
                break;
            case override_limit:
                if (getOverrideLimit() == null) {
                    setOverrideLimit(value);
                }
                break;
            case zero:
                // zero, like the other flag fields, is kept as raw text; its content is not
                // checked here.
                if (getZero() == null) {
                    setZero(value);
                }
                break;
            case ui_stop:
                if (getUiStop() == null) {
                    setUiStop(value);
                }
                break;
            case report_grid_display:
                if (getReportGridDisplay() == null) {
                    setReportGridDisplay(value);
                }
                break;
            case report_filter:
                if (getReportFilter() == null) {
                    setReportFilter(value);
                }
                break;
            case report_collapse:
                if (reportCollapse == null) {
                    setReportCollapse(value);
                }
                break;
            case report_filter_req:
                if (reportFilterRequired == null) {
                    setReportFilterRequired(value);
                }
                break;
            case report_can_edit:
                if (reportCanEdit == null) {
                    setReportCanEdit(value);
                }
                break;
            case report_can_add:
                if (reportCanAdd == null) {
                    setReportCanAdd(value);
                }
                break;
            case report_can_delete:
                if (reportCanDelete == null) {
                    setReportCanDelete(value);
                }
                break;
            case summary_report_visible:
                if (summaryReportVisible == null) {
                    setSummaryReportVisible(value);
                }
                break;
            case value:
                // this.value is the field; the bare value is the method's string argument that
                // would be stored in it.
                if (this.value == null) {
                    setValue(value);
                }
                break;
            case retired_date:
                if (retiredDate == null) {
                    setRetiredDate(value);
                }
                break;
            case lastupdate_user:
                if (lastUpdateUser == null) {
                    setLastUpdateUser(value);
                }
                break;
            case lastupdate_date:
                if (lastUpdateDate == null) {
                    setLastUpdateDate(value);
                }
                break;
            default:
                break;
        } // switch (name)
    }


    public void setTaskNumber(int taskNumber) {
        this.taskNumber = taskNumber;
    }

    public void setUiStop(String uiStop) {
        this.uiStop = uiStop;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getDbColumnName() {
        return dbColumnName;
    }

    public void setShelfVarId(int shelfVarId) {
        this.shelfVarId = shelfVarId;
    }

    public void setShelfVarLookup(String s) { this.shelfVarLookup = s; }

    public void setVarTypeId(int varTypeId)  { this.varTypeId = varTypeId; }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) { this.description = s; }

    public void setOptional (String optional) {
        this.optional = optional;
    }

    public void setZero(String zero) {
        this.zero = zero;
    }

    public String getDbColumnType() {
        return dbColumnType;
    }

    /**
     * Returns 0 until a value is set, and applyUiElement reads 0 as unset for this field too.
     */
    public int getHardCheck() {
        return hardCheck;
    }

    public String getLabel() {
        return label;
    }

    public String getListItem() {
        return listItem;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getOverrideLimit() {
        return overrideLimit;
    }

    public int getParentVarId() {
        return parentVarId;
    }

    public int getPromptLevel() {
        return promptLevel;
    }

    public String getReportFilter() {
        return reportFilter;
    }

    public String getReportGridDisplay() {
        return reportGridDisplay;
    }

    public int getSoftCheck() {
        return softCheck;
    }

    public int getTaskNumber() {
        return taskNumber;
    }

    public String getUiStop() {
        return uiStop;
    }

    public int getShelfVarId() {
        return shelfVarId;
    }

    public String getShelfVarLookup() {
        return shelfVarLookup;
    }

    public int getVarTypeId() {
        return varTypeId;
    }

    public String getZero() {
        return zero;
    }

    public void setAllowAdd(String allowAdd) {
        this.allowAdd = allowAdd;
    }

    public void setAllowMultiSelect(String allowMultiSelect) {
        this.allowMultiSelect = allowMultiSelect;
    }

    public void setDbColumnName(String dbColumnName) {
        this.dbColumnName = dbColumnName;
    }

    public void setDbColumnType(String dbColumnType) {
        this.dbColumnType = dbColumnType;
    }

    public void setDbForceColumn(String dbForceColumn) {
        this.dbForceColumn = dbForceColumn;
    }

} // end class ShelfTaskElement
