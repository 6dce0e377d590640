/*
 * Test screen that initialises the ad platform before setting its layout, then creates an
 * AdCrossSell and shows its notification.
 */
package iec.test.activities;

import android.app.Activity;
import android.os.Bundle;

import iec.adcross.R;
import iec.adcrosssell.AdCrossSell;

public class AdTestMainActivity extends Activity {
	AdCrossSell ad;
	static int notification_id = 0;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        AdCrossSell.initIECAdPlatform(this);
        setContentView(R.layout.mainlayout);
        
        ad = new AdCrossSell(this);
        ad.showNotification();
    }
}
