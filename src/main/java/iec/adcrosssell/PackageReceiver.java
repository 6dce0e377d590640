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
				String parmName = "";
				if(android.content.Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)
						|| Intent.ACTION_PACKAGE_INSTALL.equalsIgnoreCase(action)){
					parmName = "s_install";
				}else
				if(Intent.ACTION_PACKAGE_FIRST_LAUNCH.equalsIgnoreCase(action)){
					parmName = "s_launch";
				}
				if(parmName.length()>0){
					String downloadResult;
					for(String markcode : allId){
						downloadResult = mSQL.getDataByMainPrpt(markcode, parmName);
						if(AdCrossSell.SYNC_STATUS_INIT.equalsIgnoreCase(downloadResult)){
							mSQL.updateDatas(markcode, parmName, AdCrossSell.SYNC_STATUS_FAILED); // receive sync
						}
						AdCrossSell.syncResult(context, markcode, mSQL);
					}
				}
			}
		}
		Log.i("Pkg", "---------------Action:"+intent.getAction()+" "+packageName);
	}

}
