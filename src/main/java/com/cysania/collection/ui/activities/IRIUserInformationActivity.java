/*
 * Activity that shows user information by hosting a new UserInformationFragment each time the
 * screen fragment is created.
 */
package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.ui.fragment.UserInformationFragment;

public class IRIUserInformationActivity extends IRIBaseActivity{

  //[START]---Overriden method
  @Override
  public Fragment createScreenFragment() {
    return new UserInformationFragment();
  }
  //[END]---Overriden method
 
}
