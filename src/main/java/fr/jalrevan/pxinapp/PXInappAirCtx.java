/*
 * Holds one carrier-billing object for the AIR extension and maps each function name the script
 * calls to its function object. create must come before any call that uses billing; destroy
 * releases it, and dispose does the same if it is still held. checkoptina, checkunlocka,
 * checkclicka, initiatepayment and checkdrm keep the SDK answer in a field, and the script reads
 * it later through getresult, getoptincheck or getproductcheck; reset sets those three back to OK.
 */
package fr.jalrevan.pxinapp;

import java.util.HashMap;
import java.util.Map;

import carrierbilling.CarrierBilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

/** Context of the extension: drives the carrier-billing SDK for the PXInappAirFunc* functions. */
class PXInappAirCtx extends FREContext
{
	/**
	 * Null before create and after destroy; every method here except dispose and the four field
	 * accessors dereferences it.
	 */
	private CarrierBilling billing;
	/**
	 * Last answer of pay, checkClick or checkDrm, or the value given to setresult.
	 */
	private int result = CarrierBilling.OK;
	/**
	 * Answer of the last checkoptina.
	 */
	private int optinCheck = CarrierBilling.OK;
	/**
	 * Answer of the last checkunlocka.
	 */
	private int productCheck = CarrierBilling.OK;

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A fresh map on each call; the keys are the names the script calls.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("Create", new PXInappAirFuncCreate());
		functions.put("Destroy", new PXInappAirFuncDestroy());
		functions.put("Pause", new PXInappAirFuncPause());
		functions.put("Resume", new PXInappAirFuncResume());
		functions.put("Reset", new PXInappAirFuncReset());
		functions.put("InitPayment", new PXInappAirFuncInitPayment());
		functions.put("ClearPayment", new PXInappAirFuncClearPayment());
		functions.put("CheckPayment", new PXInappAirFuncCheckPayment());
		functions.put("CheckPaymentCode", new PXInappAirFuncCheckPaymentCode());
		functions.put("GetAskforSmsCode", new PXInappAirFuncGetAskforSmsCode());
		functions.put("GetUrl", new PXInappAirFuncGetUrl());
		functions.put("GetResult", new PXInappAirFuncGetResult());
		functions.put("SetResult", new PXInappAirFuncSetResult());
		functions.put("CheckOptin", new PXInappAirFuncCheckOptin());
		functions.put("GetOptinCheck", new PXInappAirFuncGetOptinCheck());
		functions.put("OptIn", new PXInappAirFuncOptIn());
		functions.put("OptOut", new PXInappAirFuncOptOut());
		functions.put("CheckUnlock", new PXInappAirFuncCheckUnlock());
		functions.put("GetProduitCheck", new PXInappAirFuncGetProduitCheck());
		functions.put("CheckClick", new PXInappAirFuncCheckClick());
		functions.put("CheckProductId", new PXInappAirFuncCheckProductId());
		functions.put("CheckDRM", new PXInappAirFuncCheckDRM());
		functions.put("GetAmount", new PXInappAirFuncGetAmount());
		functions.put("GetPrice", new PXInappAirFuncGetPrice());
		functions.put("GetCurrency", new PXInappAirFuncGetCurrency());
		functions.put("GetPriceString", new PXInappAirFuncGetPriceString());
		functions.put("GetDiscountAmountOffered", new PXInappAirFuncGetDiscountAmountOffered());
		functions.put("GetDiscountAmountOfferedRate", new PXInappAirFuncGetDiscountAmountOfferedRate());
		functions.put("GetDiscountDisplay", new PXInappAirFuncGetDiscountDisplay());
		functions.put("GetDiscountRate", new PXInappAirFuncGetDiscountRate());
		functions.put("GetDiscountString", new PXInappAirFuncGetDiscountString());
		functions.put("GetDiscountUnitAmount", new PXInappAirFuncGetDiscountUnitAmount());
		functions.put("GetDiscountUnitPrice", new PXInappAirFuncGetDiscountUnitPrice());
		functions.put("GetPromoState", new PXInappAirFuncGetPromoState());
		functions.put("GetPromoStartTime", new PXInappAirFuncGetPromoStartTime());
		functions.put("GetPromoEndTime", new PXInappAirFuncGetPromoEndTime());
		functions.put("GetPromoDescription", new PXInappAirFuncGetPromoDescription());
		return functions;
	}

	@Override
	public void dispose()
	{
		// The guard lets dispose follow an explicit destroy without calling into a released
		// object.
		if (billing != null)
		{
			destroy();
		}
	}

	int create(String apiKey, boolean test)
	{
		billing = new CarrierBilling(apiKey, test);
		return CarrierBilling.OK;
	}

	void destroy()
	{
		billing.destroy();
		// Clearing the reference is what tells dispose that nothing is left to release.
		billing = null;
	}

	void pause()
	{
		billing.pause();
	}

	void resume()
	{
		billing.resume();
	}

	int reset()
	{
		billing.reset();
		// Chained assignment clears all three stored answers at once.
		result = optinCheck = productCheck = CarrierBilling.OK;
		return CarrierBilling.OK;
	}

	int initiatepayment(int id)
	{
		// The pay answer waits in result; the call itself always reports OK.
		result = billing.pay(id);
		return CarrierBilling.OK;
	}

	int clearpayment(int id)
	{
		return billing.clearPayment(id);
	}

	int checkpayment(int id)
	{
		return billing.paymentState(id);
	}

	int checkpaymentcode(String code)
	{
		return billing.checkCode(code);
	}

	boolean getpaymentaskforsmscode()
	{
		return billing.askForSmsCode();
	}

	String geturl(String type)
	{
		return billing.url(type);
	}

	int getresult()
	{
		return result;
	}

	/**
	 * Overwrites whatever the last SDK call stored; reset puts it back to OK.
	 */
	void setresult(int r)
	{
		result = r;
	}

	int checkoptina(int id, boolean withClose)
	{
		// withClose goes to the SDK unchanged; the answer waits for getoptincheck.
		optinCheck = billing.checkOptin(id, withClose);
		return CarrierBilling.OK;
	}

	int getoptincheck()
	{
		return optinCheck;
	}

	boolean optin(int id)
	{
		return billing.optin(id);
	}

	boolean optout(int id)
	{
		return billing.optout(id);
	}

	int checkunlocka(int id, boolean withClose)
	{
		// Same pattern for unlocking, read back through getproductcheck.
		productCheck = billing.checkUnlock(id, withClose);
		return CarrierBilling.OK;
	}

	int getproductcheck()
	{
		return productCheck;
	}

	int checkclicka()
	{
		// The click check shares result with payment and DRM, so each overwrites the others.
		result = billing.checkClick();
		return CarrierBilling.OK;
	}

	boolean checkproduitid(int id)
	{
		// A null product means the id is unknown; the product getters below need an id that passes
		// this check.
		return billing.product(id) != null;
	}

	void checkdrm()
	{
		result = billing.checkDrm();
	}

	int getinappproductamount(int id)
	{
		// Reads the field straight off product(id), so the id must be one checkproduitid accepts.
		return billing.product(id).amount;
	}

	double getinappproductprice(int id)
	{
		return billing.product(id).price;
	}

	String getinappproductcurrency(int id)
	{
		return billing.product(id).currency;
	}

	String getinappproductpricestring(int id)
	{
		return billing.product(id).priceString;
	}

	int getinapppdiscountamountoffered(int id)
	{
		return billing.product(id).discountAmountOffered;
	}

	int getinapppdiscountamountofferedrate(int id)
	{
		return billing.product(id).discountAmountOfferedRate;
	}

	boolean getinapppdiscountdisplay(int id)
	{
		return billing.product(id).discountDisplay;
	}

	int getinapppdiscountrate(int id)
	{
		return billing.product(id).discountRate;
	}

	String getinapppdiscountstring(int id)
	{
		return billing.product(id).discountString;
	}

	int getinapppdiscountunitamount(int id)
	{
		return billing.product(id).discountUnitAmount;
	}

	double getinapppdiscountunitprice(int id)
	{
		return billing.product(id).discountUnitPrice;
	}

	int getpromostate()
	{
		// Promotion data comes from the SDK as a whole, not per product id.
		return billing.promoState();
	}

	double getpromostarttime()
	{
		return billing.promoStart();
	}

	double getpromoendtime()
	{
		return billing.promoEnd();
	}

	String getpromodescription()
	{
		return billing.promoDescription();
	}
}
