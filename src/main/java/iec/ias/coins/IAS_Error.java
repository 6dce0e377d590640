/*
 * Fixed failure messages, each beginning "Fail:", for internal, network, login and coin-shortage
 * errors.
 */
package iec.ias.coins;

public class IAS_Error {
	public static final String ERROR_INTERNEL = "Fail: Internel Error";
	public static final String ERROR_NETWORK = "Fail: Failed to connect to server.";
	public static final String ERROR_LOGIN = "Fail: Please login and try again.";

	public static final String ERROR_COIN = "Fail: Need More Coins";
}
