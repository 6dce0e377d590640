/*
 * Stand-in for Samsung IAP's purchase record (see SamsungIapHelper): given only for a payment that went through.
 */
package com.sec.android.iap.lib.vo;

public class PurchaseVo
{
}
