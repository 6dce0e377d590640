/*
 * Callback for an SMS send outcome; a failure carries the result or error code the sender saw.
 */
package iec.sms.sender;

public abstract class SMSSentListener
{
	public abstract void onSMSSentSuccess();
	public abstract void onSMSSentFail(final int errorCode);
}
