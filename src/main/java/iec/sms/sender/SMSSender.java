/*
 * Sends a text message on a background thread and reports the send result to an optional
 * SMSSentListener. Each send registers the shared sentSMS receiver for the sent broadcast and a
 * new DeliverReceiver for the delivery broadcast. Each of these receivers unregisters itself after
 * its first broadcast. registerListener returns the sender, so it can be chained after the
 * constructor.
 */
package iec.sms.sender;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

public class SMSSender {
    public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    
    private static final String SENDSMS_TAG = "IEC SMS Sender";
    
    /**
     * May be null, in which case send results are only logged.
     */
    SMSSentListener sentListener; 

    public SMSSender(Context context) {
        this.context = context;
    }
    
    public SMSSender registerListener(SMSSentListener sentListener){
    	this.sentListener = sentListener;
    	return this;
    }

    public void send(final String body,final String address) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		        try {
		            SmsManager smsManager = SmsManager.getDefault();
		            PendingIntent sentpi = PendingIntent.getBroadcast( SMSSender.this.context, 0,
		                                                               new Intent( SENT_SMS_ACTION ), 0 );
		            PendingIntent delpi = PendingIntent.getBroadcast( SMSSender.this.context, 0,
		                                                              new Intent( DELIVERED_SMS_ACTION ), 0 );
		            // Both receivers are registered before sendTextMessage, so they are in place
		            // when the broadcasts it triggers arrive.
		            SMSSender.this.context.registerReceiver( sentSMS, new IntentFilter( SENT_SMS_ACTION ) );
		            SMSSender.this.context.registerReceiver( new DeliverReceiver( SMSSender.this.context ),
		                                                     new IntentFilter( DELIVERED_SMS_ACTION ) );
		            smsManager.sendTextMessage( address, null, body, sentpi, delpi);
		        } catch (Exception e) {
		            e.printStackTrace();
		            SMSSender.this.context.unregisterReceiver( sentSMS );
		            if(sentListener != null)
		            	sentListener.onSMSSentFail(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		        }
			}
		}).start();
    }
    
    private void postDebug(String debug_data){    	
    	Log.d(SENDSMS_TAG, debug_data);
    }

    /**
     * One receiver instance shared by every send; it unregisters itself when the first sent
     * broadcast arrives.
     */
    private BroadcastReceiver sentSMS = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    SMSSender.this.context.unregisterReceiver(this);
                    // This switch only logs. What the listener receives depends solely on the
                    // comparison with RESULT_OK below.
                    switch (getResultCode()) {
                            case Activity.RESULT_OK:
                            	postDebug("SMS Successfully sent out!");
                                    break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                            	postDebug("SMS sent out fail! RESULT_ERROR_NULL_PDU");
                                    break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                            	postDebug("SMS sent out fail! RESULT_ERROR_NULL_PDU");
                                    break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            	postDebug("SMS sent out fail! RESULT_ERROR_NULL_PDU");
                                    break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                            	postDebug("SMS sent out fail! RESULT_ERROR_NO_SERVICE");
                                    break;
                            default:
                            	postDebug("SMS sent out fail! default");
                                    break;
                    }
                    // RESULT_OK maps to onSMSSentSuccess; any other code, for example
                    // RESULT_ERROR_NO_SERVICE, is passed unchanged to onSMSSentFail.
                    if(sentListener != null){
	                    if(getResultCode() == Activity.RESULT_OK)
	                    	sentListener.onSMSSentSuccess();
	                    else 
	                    	sentListener.onSMSSentFail(getResultCode());
                    }
            }
    };

    /**
     * Used for both pending intents and for registering and unregistering every receiver.
     */
    Context context;
}
