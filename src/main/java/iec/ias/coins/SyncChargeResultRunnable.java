/*
 * Closes the loading indicator and reports a coin sync result: a result not starting with
 * "success" shows a sync error toast, while exactly "success" with a positive coin change shows a
 * success message.
 */
package iec.ias.coins;

import iec.ias.R;
import iec.utils.Utils;

class SyncChargeResultRunnable implements Runnable {
	final IAS_Config.OnSyncChargeRecordResult syncResult;
	private final String result;

	SyncChargeResultRunnable(IAS_Config.OnSyncChargeRecordResult result, String in) {
		syncResult = result;
		this.result = in;
	}

	@Override
	public void run() {
		Utils.dismissLoading();
		if (!result.startsWith("success")) {
			Utils.toastShort(syncResult.act, R.string.ias_coin_sync_error);
		} else if (result.equals("success")) {
			if (syncResult.coin_change > 0) {
				String message = String.format(
						syncResult.act.getString(syncResult.free_coin ? R.string.ias_getcoin_success : R.string.ias_purchase_coin_success),
						syncResult.coin_change);
				Utils.toastLong(syncResult.act, message);
			}
		}
	}
}
