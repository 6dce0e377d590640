/*
 * Builds the local cache for one theme in the background. An intent with a "themecode" extra makes
 * it set up the IAS config, parse the code into a ThemeData, fill that theme's cache through
 * IAS_Config.themeCache_SQL, and log whether that worked.
 */
package iec.ias;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import iec.ias.coins.IAS_Config;
import iec.ias.items.ThemeData;
import iec.ias.items.ThemeParser;
import iec.utils.ULog;

public class IASCacheService extends IntentService {

	public IASCacheService(String name) {
		super(name);
	}
	
	public IASCacheService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			Bundle b = intent.getExtras();
			if (b.containsKey("themecode")) {
				IAS_Config.initIAS(this);
				String themeCode = b.getString("themecode");
				ThemeData theme = ThemeParser.parseThemeCode(themeCode);
				boolean success = false;
				if (theme != null)
					success = theme.initCache(IAS_Config.themeCache_SQL);
				ULog.info("ias service init cache " + themeCode + " is " + success);
			}
		}
	}

}
