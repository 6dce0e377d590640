/*
 * Base for incoming-SMS handlers that passes a message to onReceive only when the sender address
 * contains the filter; a null or empty filter lets every message through.
 */
package iec.sms.sender;

public abstract class SMSReceiveListener
{
	private String Address_FILTER = "";
	public SMSReceiveListener()
	{
		super();
	}
	public SMSReceiveListener(String mADDRESS_FILTER)
	{
		super();
		Address_FILTER = mADDRESS_FILTER;
	}
	public void setAddress_FILTER(final String mADDRESS_FILTER)
	{
		Address_FILTER = mADDRESS_FILTER;
	}
	public void receive(final String msg,final String address)
	{
		// The check is a substring match, so a filter of "123" also accepts the address "+99123".
		if(Address_FILTER == null || Address_FILTER.length() == 0 || address.contains(Address_FILTER))
		{
			onReceive(msg, address);
		}
	}
	protected abstract void onReceive(final String msg,final String address);
}
