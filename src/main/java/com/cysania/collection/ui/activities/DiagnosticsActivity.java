/*
 * Hosts the diagnostics screen by returning a new DiagnosticsFragment, and onCreate only delegates
 * to the base class.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.cysania.collection.ui.fragment.DiagnosticsFragment;

public class DiagnosticsActivity extends IRIBaseActivity {

	@Override
	public Fragment createScreenFragment() {
		return new DiagnosticsFragment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
