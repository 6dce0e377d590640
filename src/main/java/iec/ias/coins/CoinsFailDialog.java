/*
 * Shows the failure alert for a coin operation and is built as a Runnable so it can be posted to
 * the UI thread. The exact reason "Fail: Need More Coins", ignoring case, gets the localized
 * dialog for too few coins. Any other reason is shown under a plain "Fail" title.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import iec.ias.R;

class CoinsFailDialog implements Runnable {
	private final String failReason;
	private final Context context;

	CoinsFailDialog(String failReason, Context context) {
		this.failReason = failReason;
		this.context = context;
	}

	@Override
	public void run() {
		if (failReason.equalsIgnoreCase("Fail: Need More Coins")) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.ias_ask_coin_lack_title)
					.setMessage(R.string.ias_ask_coin_lack_text)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								// Dismissing the dialog for too few coins does nothing further;
								// the hosting activity stays open.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.show();
		} else {
			String failContent = failReason;
			// Only the text between the first and second colon is shown, so "Fail: timeout"
			// becomes " timeout" with its leading space, and anything after a second colon is
			// dropped.
			if (failReason.contains(":")) {
				failContent = failReason.split(":")[1];
			}
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("Fail").setMessage(failContent)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Close the hosting activity unless the UI is the grid.
									if (IAS_ActivityRoot.UI_GRID != IAS_ActivityRoot.UI_Type
											&& context instanceof Activity) {
										((Activity) context).finish();
									}
								}
							}).create();
			dialog.show();
		}
	}
}
