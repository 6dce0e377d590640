/*
 * Shows download progress on the theme's button. Each update is posted to the main looper of the
 * button's context so it runs on the UI thread.
 */
package iec.ias.coins;

import android.os.Handler;
import android.widget.Button;

import iec.ias.items.ThemeContentDownloader;

/**
 * Listen for download progress and some other notice items from downloader.
 */
class DownloadButtonProgressListener implements ThemeContentDownloader.OnProgressChangeListener {

	private final Button button;
	private final ThemeContentDownloader downloader;
	private final String themeCode;

	DownloadButtonProgressListener(Button button,
			ThemeContentDownloader downloader, String themeCode) {
		this.button = button;
		this.downloader = downloader;
		this.themeCode = themeCode;
	}

	@Override
	public void onProgressChange(final int progress) {
		Handler mHandler = new Handler(button.getContext().getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// -1 switches the button to the owned state. 0 while the downloader has stopped
				// counts as a failure. Any other value, including 0 while still running, is shown
				// as the button's level.
				if (progress == -1) {
					IAS_ActivityRoot.btnOwned(button);
				} else {
					if (progress == 0 && !downloader.isRunning()) {
						IAS_ActivityRoot.btnFailed(button, themeCode);
					} else {
						IAS_ActivityRoot.btnLevel(button, progress);
					}
				}
			}
		});
	}
}
