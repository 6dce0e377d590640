/*
 * Checks the extension's function map and its results through a context run under Robolectric,
 * calling each function by name with FREObject arguments and comparing results as text. Calls
 * before Create or after Destroy give null, and so do calls missing an argument or naming an
 * unknown product id. CarrierBilling.setPaid is static and switches billing between paid and
 * unpaid, so tearDown resets it to false to keep one test from affecting the next.
 */
package fr.jalrevan.pxinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import carrierbilling.CarrierBilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PXInappAirTest
{
	private FREContext ctx;
	private Map<String, FREFunction> functions;

	@Before
	public void setUp()
	{
		ctx = new PXInappAirExtension().createContext("");
		functions = ctx.getFunctions();
	}

	@After
	public void tearDown()
	{
		CarrierBilling.setPaid(false);
	}

	private String call(String name, FREObject... args)
	{
		FREObject res = functions.get(name).call(ctx, args);
		// A null result stays null rather than becoming "null", so assertNull can detect a refused
		// call.
		return res == null ? null : res.toString();
	}

	private static FREObject o(int value)
	{
		return FREObject.newObject(value);
	}

	@Test
	public void mapHoldsEveryFunctionAndLifecycleGuardsCalls()
	{
		String[] names = { "Create", "Destroy", "Pause", "Resume", "Reset", "InitPayment", "ClearPayment",
				"CheckPayment", "CheckPaymentCode", "GetAskforSmsCode", "GetUrl", "GetResult", "SetResult", "CheckOptin",
				"GetOptinCheck", "OptIn", "OptOut", "CheckUnlock", "GetProduitCheck", "CheckClick", "CheckProductId",
				"CheckDRM", "GetAmount", "GetPrice", "GetCurrency", "GetPriceString", "GetDiscountAmountOffered",
				"GetDiscountAmountOfferedRate", "GetDiscountDisplay", "GetDiscountRate", "GetDiscountString",
				"GetDiscountUnitAmount", "GetDiscountUnitPrice", "GetPromoState", "GetPromoStartTime", "GetPromoEndTime",
				"GetPromoDescription" };
		assertEquals(new HashSet<String>(Arrays.asList(names)), functions.keySet());
		for (String name : names)
		{
			// Each name must map to a class named PXInappAirFunc followed by that name.
			assertEquals("PXInappAirFunc" + name, functions.get(name).getClass().getSimpleName());
		}

		// GetAmount gives null before Create, 100 for product 1 after it, and null again after
		// Destroy.
		assertNull(call("GetAmount", o(1)));
		assertEquals("0", call("Create", FREObject.newObject("k"), FREObject.newObject(true)));
		assertEquals("100", call("GetAmount", o(1)));
		call("Destroy");
		assertNull(call("GetAmount", o(1)));
	}

	@Test
	public void catalogueValuesAndBadArguments()
	{
		call("Create", FREObject.newObject("k"), FREObject.newObject(true));
		assertEquals("2.99", call("GetPrice", o(2)));
		// The price string uses a decimal comma and a trailing euro sign, while GetPrice gives
		// 2.99.
		assertEquals("2,99 \u20ac", call("GetPriceString", o(2)));
		assertEquals(true, functions.get("GetDiscountDisplay").call(ctx, new FREObject[] { o(2) }).getAsBool());
		assertEquals(550, functions.get("GetDiscountUnitAmount").call(ctx, new FREObject[] { o(2) }).getAsInt());
		assertEquals("false", call("CheckProductId", o(9)));
		assertNull(call("GetAmount", o(9)));

		// Each of these calls lacks an argument: GetPrice gets no id, and CheckOptin and Create
		// get only one of their two.
		assertNull(call("GetPrice"));
		assertNull(call("CheckOptin", o(1)));
		assertNull(call("Create", FREObject.newObject("k")));
	}

	@Test
	public void paymentUnlockOptinAndDrmAnswerUnpaidOrRefused()
	{
		call("Create", FREObject.newObject("k"), FREObject.newObject(true));
		assertEquals("0", call("InitPayment", o(1)));
		assertEquals("-1", call("GetResult"));
		assertEquals("-1", call("CheckPayment", o(1)));
		assertEquals("-1", call("CheckPaymentCode", FREObject.newObject("0000")));
		call("CheckUnlock", o(1), FREObject.newObject(false));
		assertEquals("-1", call("GetProduitCheck"));
		call("CheckOptin", o(1), FREObject.newObject(true));
		assertEquals("-1", call("GetOptinCheck"));
		// SetResult overrides the stored result, so GetResult then gives 0 instead of the -1 left
		// by the unpaid checks.
		call("SetResult", o(0));
		assertEquals("0", call("GetResult"));
		call("CheckDRM");
		// CheckDRM leaves -2 both unpaid and, below, paid.
		assertEquals("-2", call("GetResult"));

		CarrierBilling.setPaid(true);
		call("InitPayment", o(1));
		// Once paid, InitPayment leaves 1 as the result.
		assertEquals("1", call("GetResult"));
		call("CheckDRM");
		assertEquals("-2", call("GetResult"));
	}
}
