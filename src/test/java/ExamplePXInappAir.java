/*
 * Runs the extension's functions in a fixed order, printing each call and its result without
 * asserting anything. call converts each Java argument to an FREObject by its runtime type:
 * Integer and Boolean to their own kinds, anything else cast to String. Create comes first,
 * followed by the catalogue queries for product ids 1 and 2. The payment, unlock, opt-in and DRM
 * calls follow, then Destroy, and finally the context and extension are disposed.
 */
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fr.jalrevan.pxinapp.PXInappAirExtension;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays AIR's part for the carrier-billing extension: creates it, takes its context and functions, calls them by name
 * with FREObject arguments and prints what comes back. Run: mvn -q test -Dtest=ExamplePXInappAir
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplePXInappAir
{
	private FREContext ctx;
	private Map<String, FREFunction> functions;

	@Test
	public void run()
	{
		FREExtension ext = new PXInappAirExtension();
		ext.initialize();
		ctx = ext.createContext("");
		functions = ctx.getFunctions();

		call("Create", "demo-key", true);
		for (int id = 1; id <= 2; id++)
		{
			for (String name : new String[] { "CheckProductId", "GetAmount", "GetPrice", "GetCurrency",
					"GetPriceString", "GetDiscountDisplay", "GetDiscountString" })
			{
				call(name, id);
			}
		}
		call("InitPayment", 1);
		call("GetResult");
		call("CheckPayment", 1);
		call("CheckUnlock", 1, false);
		call("GetProduitCheck");
		call("CheckOptin", 1, true);
		call("GetOptinCheck");
		call("CheckDRM");
		call("GetResult");
		call("GetPromoState");
		call("GetUrl", "info");
		call("Destroy");

		ctx.dispose();
		ext.dispose();
	}

	private void call(String name, Object... args)
	{
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] instanceof Integer)
			{
				objects[i] = FREObject.newObject((Integer) args[i]);
			}
			else if (args[i] instanceof Boolean)
			{
				objects[i] = FREObject.newObject((Boolean) args[i]);
			}
			else
			{
				objects[i] = FREObject.newObject((String) args[i]);
			}
		}
		// functions.get returns null for a name that is not in the map, so a mistyped name ends in
		// a NullPointerException here.
		FREObject res = functions.get(name).call(ctx, objects);
		String list = Arrays.toString(args);
		// Arrays.toString gives "[a, b]"; the brackets are cut off, so the first call prints as
		// "Create(demo-key, true) -> " followed by the result.
		System.out.println(name + "(" + list.substring(1, list.length() - 1) + ") -> " + res);
	}
}
