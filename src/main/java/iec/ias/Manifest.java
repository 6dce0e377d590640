/*
 * Declares one permission name as a constant, nested under a permission class.
 */
package iec.ias;

public final class Manifest {
	public static final class permission {

    	public static final String INBILLING = "com.tmoney.vending.INBILLING";
	}
}
