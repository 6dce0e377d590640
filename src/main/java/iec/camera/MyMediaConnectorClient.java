package iec.camera;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands a saved photo to the media scanner so that the gallery shows it.
 */
public class MyMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private String path;
	private MediaScannerConnection scanner;

	public MyMediaConnectorClient(String path) {
		this.path = path;
	}

	/**
	 * This must be set before the scanner connects, because both callbacks use it.
	 */
	public void setScanner(MediaScannerConnection scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(path, "image/jpeg");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Each client scans one file, so it disconnects after the first completion.
		scanner.disconnect();
	}
}
