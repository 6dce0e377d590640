/*
 * Updates download records when another app is installed or first launched. It finds the records
 * for that package whose install status isn't success. For an install or first-launch action, a
 * status column still at the init value is set to failed, and each record is then passed to
 * syncResult. Events for this app's own package, or with no package, are ignored, and every
 * broadcast is logged.
 */
package iec.adcrosssell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdCrossSell.initPhoneDatas(context);
		String packageName = intent.getDataString();
		// Data strings have the form "package:name"; once the prefix is removed, the bare name
		// matches the pkg_name column.
		if(!("package:"+context.getPackageName()).equals(packageName)
				&& packageName!=null && packageName.length()>0){
			// package action
			packageName = packageName.replace("package:", "");
			String action = intent.getAction();
			AdDataDLRecordSQL mSQL = AdCrossSell.getRecordSQL(context);
			List<String> allId = mSQL.getAllId(null, false,
					"pkg_name=? AND s_install<>?",
					new String[]{packageName,AdCrossSell.SYNC_STATUS_SUCCESS});
			if(allId.size()>0){
				String statusColumn = "";
				if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)
						|| Intent.ACTION_PACKAGE_INSTALL.equalsIgnoreCase(action)){
					statusColumn = "s_install";
				}else
				if(Intent.ACTION_PACKAGE_FIRST_LAUNCH.equalsIgnoreCase(action)){
					statusColumn = "s_launch";
				}
				// Any other action leaves statusColumn empty and changes nothing.
				if(statusColumn.length()>0){
					String syncStatus;
					for(String markcode : allId){
						syncStatus = mSQL.getDataByMainPrpt(markcode, statusColumn);
						if(AdCrossSell.SYNC_STATUS_INIT.equalsIgnoreCase(syncStatus)){
							mSQL.updateDatas(markcode, statusColumn, AdCrossSell.SYNC_STATUS_FAILED); // receive sync
						}
						AdCrossSell.syncResult(context, markcode, mSQL);
					}
				}
			}
		}
		Log.i("Pkg", "---------------Action:"+intent.getAction()+" "+packageName);
	}

}
