/*
 * Turns horizontal fling gestures into calls on one of several fragments. The constructor's mode
 * number picks which fragment field is filled by casting the given fragment, and onFling uses the
 * same number to pick the action for each swipe direction, with some modes doing nothing in one
 * direction. Modes 5, 10 and 11 all share the shelf quality-check field. Every other fragment
 * field stays null, so the mode must match the type of the fragment passed in.
 */
package app.camera;

import android.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cysania.collection.framework.log.ILogManager;
import com.cysania.collection.framework.utils.LogUtil;
import com.cysania.collection.ui.fragment.BaseShelfCollectionScreenFragment;
import com.cysania.collection.ui.fragment.DisplayCollectionFragment;
import com.cysania.collection.ui.fragment.EditReportFragment;
import com.cysania.collection.ui.fragment.MissingVendorFragment;
import com.cysania.collection.ui.fragment.QualityCheckFragment;
import com.cysania.collection.ui.fragment.ShelfCollectionFragment;
import com.cysania.collection.ui.fragment.ShelfFragment;
import com.cysania.collection.ui.fragment.ShelfLocationCategoryFragment;
import com.cysania.collection.ui.fragment.ShelfQualityCheckFragment;
import com.cysania.collection.ui.fragment.ShelfSectionFragment;

public class SwipeListener extends GestureDetector.SimpleOnGestureListener {

	private EditReportFragment editReportFragment = null;
	private DisplayCollectionFragment displayCollectionFragment = null;
	private QualityCheckFragment qualityCheckFragment = null;
	private MissingVendorFragment missingVendorFragment = null;
	private ShelfQualityCheckFragment shelfQualityCheckFragment = null;
	private ShelfLocationCategoryFragment shelfLocationCategoryFragment = null;
	private ShelfSectionFragment shelfSectionFragment = null;
	private ShelfFragment shelfFragment = null;
	private ShelfCollectionFragment shelfCollectionFragment = null;

	/**
	 * Values 1 to 11 select the fragment and the swipe actions; any other value sets no fragment
	 * and makes every swipe a no-op.
	 */
	private int mode;

	// 1-EditReportFragment,2-DisplayCollectionFragment,3-QualityCheckFragment
	public SwipeListener(Fragment fragment, int mode) {
		this.mode = mode;
		if (mode == 1) {
			this.editReportFragment = (EditReportFragment) fragment;
		} else if (mode == 2) {
			this.displayCollectionFragment = (DisplayCollectionFragment) fragment;
		} else if (mode == 3) {
			this.qualityCheckFragment = (QualityCheckFragment) fragment;
		} else if (mode == 4) {
			this.missingVendorFragment = (MissingVendorFragment) fragment;
		} else if (mode == 5) {
			this.shelfQualityCheckFragment = (ShelfQualityCheckFragment) fragment;
		} else if (mode == 6) {
			this.shelfLocationCategoryFragment = (ShelfLocationCategoryFragment) fragment;
		} else if (mode == 7) {
			this.shelfSectionFragment = (ShelfSectionFragment) fragment;
		} else if (mode == 8) {
			this.shelfFragment = (ShelfFragment) fragment;
		} else if (mode == 9) {
			this.shelfCollectionFragment = (ShelfCollectionFragment) fragment;
		} else if (mode == 10) {
			this.shelfQualityCheckFragment = (ShelfQualityCheckFragment) fragment;
		} else if (mode == 11) {
			this.shelfQualityCheckFragment = (ShelfQualityCheckFragment) fragment;
		}
	}

	/**
	 * Returning true claims the down event, which GestureDetector needs before it will report the
	 * later fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Steps to the next item but stops at the last index; the item is reloaded even when the index
	 * did not move.
	 */
	private void nextReport() {
		if (editReportFragment.currentIndex < editReportFragment.collectionInfos.size() - 1) {
			editReportFragment.currentIndex++;
		}
		editReportFragment.reloadCurrentItem();
	}

	/**
	 * Same as nextReport but stops at index 0.
	 */
	private void previousReport() {
		if (editReportFragment.currentIndex > 0) {
			editReportFragment.currentIndex--;
		}
		editReportFragment.reloadCurrentItem();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			float diffY = 0;
			float diffX = 0;
			// If either event is null, both differences stay 0, the horizontal test below fails,
			// and the fling is consumed with no action.
			if (e2 != null && e1 != null) {
				diffY = e2.getY() - e1.getY();
				diffX = e2.getX() - e1.getX();
			}
			if (Math.abs(diffX) > Math.abs(diffY)) {
				// Both distance and speed must exceed 100 (pixels and pixels per second). For
				// example, start x 40 and end x 260 give diffX 220, a left-to-right swipe, which
				// in mode 1 shows the previous report.
				if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
					if (diffX > 0) {
						if (mode == 1) {
							previousReport();
						} else if (mode == 3) {
							qualityCheckFragment.finishActivity();
						} else if (mode == 4) {
							missingVendorFragment.finishActivity();
						} else if (mode == 5) {
							shelfQualityCheckFragment.finishActivity();
						} else if (mode == 6) {

						} else if (mode == 7) {

						} else if (mode == 8) {

						} else if (mode == 9) {

						} else if (mode == 11) {
							shelfQualityCheckFragment.showMatchMode();
						} else if (mode == 10) {
							shelfQualityCheckFragment.finishActivity();
						}
					} else {
						if (mode == 1) {
							nextReport();
						} else if (mode == 2) {
							displayCollectionFragment.startQualityCheck();
						} else if (mode == 3) {
							qualityCheckFragment.openMissingVendorScreen();
						} else if (mode == 5) {
							shelfQualityCheckFragment.onQcCleared();
						} else if (mode == 6) {
							// Modes 6 to 9 open quality check only while the shared swipeLocked
							// flag is false.
							if (!BaseShelfCollectionScreenFragment.swipeLocked)
								shelfLocationCategoryFragment.openQualityCheck();
						} else if (mode == 7) {
							if (!BaseShelfCollectionScreenFragment.swipeLocked)
								shelfSectionFragment.openQualityCheck();
						} else if (mode == 8) {
							if (!BaseShelfCollectionScreenFragment.swipeLocked)
								shelfFragment.launchQualityCheck2();
						} else if (mode == 9) {
							if (!BaseShelfCollectionScreenFragment.swipeLocked)
								shelfCollectionFragment.startQualityCheck();
						} else if (mode == 10) {
							shelfQualityCheckFragment.showRecollectMode();
						} else if (mode == 11) {
							shelfQualityCheckFragment.onQcCleared();
						}
					}
					return true;
				}
			}
			// Every path returns true, so the fling is reported as consumed even when no action
			// ran.
			return true;
		} catch (Exception ex) {
			// Only modes 1 to 3 write to the app log, each reading the context from its own
			// fragment; every mode prints the stack trace.
			String errorString = "Exception in swipe listener. Exception:" + ex.getMessage();
			if (mode == 1) {
				LogUtil.logAppMessage(editReportFragment.getActivity().getApplicationContext(), "", "", errorString, ILogManager.LogCategory.ERROR);
			} else if (mode == 2) {
				LogUtil.logAppMessage(displayCollectionFragment.getActivity().getApplicationContext(), "", "", errorString, ILogManager.LogCategory.ERROR);
			} else if (mode == 3) {
				LogUtil.logAppMessage(qualityCheckFragment.getActivity().getApplicationContext(), "", "", errorString, ILogManager.LogCategory.ERROR);
			}
			ex.printStackTrace();
		}
		return true;
	}

}
