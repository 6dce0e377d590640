/*
 * Callback that Purchase_IAB uses to report a purchase outcome: success or a failure message.
 */
package iec.ias.coins;

public interface IEC_NewListener 
{
	public void onPurchaseSuccess(int totalcount, int price, String purchaseID);
	public void onPurchaseFail(String errorMsg);
}
