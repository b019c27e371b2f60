package com.cysania.collection.ui.activities;

import android.app.Fragment;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.sync.AreaTerritoryMarketInfo;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.IRISyncFragment;

public class IRISyncAcitivity extends IRIBaseActivity {

	private IRISyncFragment syncFragment;

	private final String screenName ="Sync";

	@Override
	public Fragment createScreenFragment() {
		syncFragment = new IRISyncFragment();

		/*
		 * Read ATM info passed in the intent.
		 */
		try {
			// A missing extra leaves the fragment without territory info. A failed cast is printed
			// and the screen still opens.
			AreaTerritoryMarketInfo atmInfo = (AreaTerritoryMarketInfo) getIntent().getSerializableExtra("KEY_ATM_INFO");
			if(atmInfo!=null){
				syncFragment.setTerritoryInfo(atmInfo);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.logAppMessage(getApplicationContext(), "", "Sync", "Sync screen launched", ILogManager.LogCategory.INFO);
		return syncFragment;
	}

	/**
	 * In case if the back key is pressed while the sync is running, it is better to block the key. All the required logic to handle
	 * this case has been implemented here. 
	 */
	@Override
	public void onBackPressed() {
		// While a sync runs, back is dropped, not queued; the user must press again once it ends.
		if(!syncFragment.isSyncInProgress()){
			super.onBackPressed();
		}
	}

	@Override
	public boolean isSessionInvalid() {
		return false;
	}
}
