/*
 * Stand-in for the Metaps offer-wall SDK's offer (see Factory).
 */
package net.metaps.sdk;

public class Offer {
}
