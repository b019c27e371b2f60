/*
 * Fixed set of lower snake-case keys for shelf task UI element settings; shelfvarid and
 * shelf_var_id are separate constants, so name lookups treat them as different keys.
 */
package com.cysania.collection.framework.task;

public enum ShelfPlusTaskUiElementEnum {

	task_number,
	prompt_level,
	shelfvarid,
	min,
	max,
	soft_check,
	hard_check,
	ordinal,
	parent_var_id,
	description,
	label,
	var_type_id,
	shelf_var_lookup,
	db_column_name,
	db_column_type,
	db_force_column,
	optional,
	no_display,
	allow_add,
	allow_multi_select,
	list_item,
	override_limit,
	zero,
	ui_stop,
	report_grid_display,
	report_filter,
	report_collapse,
	report_filter_req,
	report_can_edit,
	report_can_add,
	report_can_delete,
	summary_report_visible,
	value,
	retired_date,
	lastupdate_user,
	lastupdate_date,
	shelf_var_id
}
