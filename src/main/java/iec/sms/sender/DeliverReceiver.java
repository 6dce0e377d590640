/*
 * Handles the delivery report for a sent SMS by unregistering itself on its first broadcast, then
 * showing a toast and a log line that say whether delivery succeeded.
 */
package iec.sms.sender;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class DeliverReceiver extends BroadcastReceiver {
        private static final String SENDSMS_TAG = "IEC SMS Deliver Receiver";
        /**
         * This must be the context the receiver was registered on, because onReceive unregisters
         * through it.
         */
        Context mContext;

        public DeliverReceiver(Context context) {
                super();
                this.mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                // Unregistering first makes each instance handle a single report; SMSSender
                // registers a fresh instance for every send.
                mContext.unregisterReceiver(this);
                switch (getResultCode()) {
                        case Activity.RESULT_OK:
                                postDebug("sms is successfully received");                                
                                break;
                        default:
                                postDebug("sms is not successfully received");                                
                                break;
                }
        }
        
        private void postDebug(String debug_data){
        	Toast.makeText(mContext, debug_data, Toast.LENGTH_SHORT).show();
        	Log.d(SENDSMS_TAG, debug_data);
        }
}
