/*
 * Stand-in for Stripe's PaymentConfiguration (a billing service, not rebuilt here): keeps the
 * publishable key. Written for this project.
 */
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
	private static String publishableKey;

	public static void init(Context context, String key) {
		publishableKey = key;
	}
}
