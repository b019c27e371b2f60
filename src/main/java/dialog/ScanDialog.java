package dialog;

import android.app.Activity;
import android.app.FragmentManager;

import com.cysania.collection.framework.utils.ScanType;
import com.cysania.collection.ui.fragment.CommonVisionScan;
import com.google.android.gms.vision.barcode.Barcode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vision.ScanConfig;

/**
 * One camera-scan session built by ScanConfig.build(). It reaches CommonVisionScan as a sticky
 * event-bus event and hands each Barcode that CommonVisionScan posts to the callback.
 */
public class ScanDialog {
	public interface ScanOptionsCallback {
		void onBarcodeDetected(Barcode barcode);
	}

	private final ScanConfig config;
	private CommonVisionScan screen;

	public ScanDialog(ScanConfig config) {
		this.config = config;
	}

	public ScanConfig getConfig() {
		return config;
	}

	/** Opens the session for the CommonVisionScan that the caller then shows; false without an activity. */
	public boolean canShow() {
		if (config.getActivity() == null) {
			return false;
		}
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		EventBus.getDefault().postSticky(this);
		return true;
	}

	/** Shows the scan over the whole activity; it closes itself after a code unless scanType is RE_SCAN. */
	public void start(ScanType scanType) {
		if (!canShow()) {
			return;
		}
		final FragmentManager fragmentManager = config.getActivity().getFragmentManager();
		screen = new CommonVisionScan();
		screen.newInstance(this, scanType, new CommonVisionScan.DismissListener() {
			@Override
			public void onClose() {
				fragmentManager.beginTransaction().remove(screen).commit();
			}
		});
		fragmentManager.beginTransaction().add(android.R.id.content, screen).commit();
	}

	public void dismiss() {
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().removeStickyEvent(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBarcode(Barcode barcode) {
		if (config.getCallback() != null) {
			config.getCallback().onBarcodeDetected(barcode);
		}
	}
}
