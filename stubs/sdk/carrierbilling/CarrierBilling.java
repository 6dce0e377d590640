/*
 * Stand-in for the carrier-billing SDK that the AIR extension fr.jalrevan.pxinapp drives: a small product table and
 * the payment, opt-in and unlock states, kept in memory. It answers unpaid; only a test's own setPaid(true) lets a
 * payment or an opt-in through. The DRM/licence check always refuses. Nothing is sent anywhere.
 */
package carrierbilling;

import java.util.HashSet;
import java.util.Set;

public class CarrierBilling
{
	public static final int OK = 0;
	public static final int PAID = 1;
	public static final int UNPAID = -1;
	public static final int REFUSED = -2;

	public static class Product
	{
		public final int amount;
		public final double price;
		public final String currency;
		public final String priceString;
		public final int discountAmountOffered;
		public final int discountAmountOfferedRate;
		public final boolean discountDisplay;
		public final int discountRate;
		public final String discountString;
		public final int discountUnitAmount;
		public final double discountUnitPrice;

		Product(int amount, double price, String currency, String priceString, int discountAmountOffered,
				int discountAmountOfferedRate, boolean discountDisplay, int discountRate, String discountString,
				int discountUnitAmount, double discountUnitPrice)
		{
			this.amount = amount;
			this.price = price;
			this.currency = currency;
			this.priceString = priceString;
			this.discountAmountOffered = discountAmountOffered;
			this.discountAmountOfferedRate = discountAmountOfferedRate;
			this.discountDisplay = discountDisplay;
			this.discountRate = discountRate;
			this.discountString = discountString;
			this.discountUnitAmount = discountUnitAmount;
			this.discountUnitPrice = discountUnitPrice;
		}
	}

	/** Products by id: id 1 is the first row. */
	private static final Product[] PRODUCTS = {
		new Product(100, 0.99, "EUR", "0,99 \u20ac", 0, 0, false, 0, null, 0, 0.0),
		new Product(500, 2.99, "EUR", "2,99 \u20ac", 50, 10, true, 10, "+10%", 550, 2.99),
	};

	private static boolean paid = false;

	private final String apiKey;
	private final boolean test;
	private final Set<Integer> paidIds = new HashSet<Integer>();
	private final Set<Integer> optins = new HashSet<Integer>();

	public CarrierBilling(String apiKey, boolean test)
	{
		this.apiKey = apiKey;
		this.test = test;
	}

	/** The test's own switch; nothing else calls it. */
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public Product product(int id)
	{
		return id >= 1 && id <= PRODUCTS.length ? PRODUCTS[id - 1] : null;
	}

	public int pay(int id)
	{
		if (paid && product(id) != null)
		{
			paidIds.add(id);
			return PAID;
		}
		return UNPAID;
	}

	public int paymentState(int id)
	{
		return paidIds.contains(id) ? PAID : UNPAID;
	}

	public int checkUnlock(int id, boolean withClose)
	{
		return paymentState(id);
	}

	public int clearPayment(int id)
	{
		paidIds.remove(id);
		return OK;
	}

	public int checkCode(String code)
	{
		return paid ? PAID : UNPAID;
	}

	public boolean askForSmsCode()
	{
		return false;
	}

	public int checkOptin(int id, boolean withClose)
	{
		return optins.contains(id) ? PAID : UNPAID;
	}

	public boolean optin(int id)
	{
		if (paid)
		{
			optins.add(id);
		}
		return paid;
	}

	public boolean optout(int id)
	{
		return optins.remove(id);
	}

	public int checkClick()
	{
		return paid ? PAID : UNPAID;
	}

	public int checkDrm()
	{
		return REFUSED;
	}

	public int promoState()
	{
		return 0;
	}

	public double promoStart()
	{
		return 0;
	}

	public double promoEnd()
	{
		return 0;
	}

	public String promoDescription()
	{
		return null;
	}

	public String url(String type)
	{
		return "http://billing.example/" + type;
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}

	public void reset()
	{
		paidIds.clear();
		optins.clear();
	}
}
