/*
 * Stand-in for the SuperSonic ads SDK: the count of ready video ad units.
 */
package com.supersonicads.sdk.data;

public class AdUnitsReady {
	private final String numOfAdUnits;

	public AdUnitsReady(String numOfAdUnits) {
		this.numOfAdUnits = numOfAdUnits;
	}

	public String getNumOfAdUnits() {
		return numOfAdUnits;
	}
}
