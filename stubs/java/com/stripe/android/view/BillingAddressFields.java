/*
 * Stand-in for Stripe's BillingAddressFields (a billing service, not rebuilt here). Written for
 * this project.
 */
package com.stripe.android.view;

public enum BillingAddressFields {
	None, PostalCode, Full
}
