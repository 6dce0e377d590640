/*
 * Stand-in for the Metaps offer-wall SDK's reward receiver (see Factory).
 */
package net.metaps.sdk;

public interface Receiver {

	boolean retrieve(int points, Offer offer);

	boolean finalizeOnError(Offer offer);
}
