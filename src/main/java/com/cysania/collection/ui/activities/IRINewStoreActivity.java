/*
 * Supplies a new NewStoreFragment as this screen's content and keeps a reference to it in
 * fragment.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.ui.fragment.NewStoreFragment;

public class IRINewStoreActivity extends IRIBaseActivity{

    private NewStoreFragment fragment = null;

    @Override
    public Fragment createScreenFragment() {

        fragment = new NewStoreFragment();

        return fragment;
    }

}
