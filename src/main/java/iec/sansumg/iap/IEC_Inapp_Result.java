/*
 * Callback contract through which a purchase flow reports either success or a failure message.
 */
package iec.sansumg.iap;

public interface IEC_Inapp_Result {
	public void onPurchaseSuccess(int _itemId, int _tag);
	public void onPurchaseFail(String _errorMessage);
}
