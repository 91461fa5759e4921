/*
 * Stand-in for Stripe's add-card screen (a billing service, not rebuilt here): it takes no card
 * and answers cancelled. Written for this project.
 */
package com.stripe.android.view;

import android.app.Activity;
import android.os.Bundle;

public class AddPaymentMethodActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new AddPaymentMethodActivityStarter.Result.Canceled().toIntent());
		finish();
	}
}
