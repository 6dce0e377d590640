package iec.ias.xml;

import iec.utils.xml.XMLHandler;

/**
 * The coin balance the server answers after a coin call, and its message.
 */
public class IASCoinResultHandler extends XMLHandler {

	/**
	 * getElementAt indexes this array, so Coin is 0 and Msg is 1.
	 */
	private static final String[] ELEMENTS = { "Coin", "Msg" };

	@Override
	public int getPropertyCount() {
		return ELEMENTS.length;
	}

	@Override
	public String getElementAt(int index) {
		return ELEMENTS[index];
	}
}
