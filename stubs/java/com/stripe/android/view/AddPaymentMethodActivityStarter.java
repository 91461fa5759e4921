/*
 * Stand-in for Stripe's AddPaymentMethodActivityStarter (a billing service, not rebuilt here):
 * starts the add-card screen for a result, and reads that result back. Written for this project.
 */
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;

import com.stripe.android.model.PaymentMethod;

import java.io.Serializable;

public class AddPaymentMethodActivityStarter {
	public static final int REQUEST_CODE = 6001;
	static final String EXTRA_ARGS = "extra_activity_args";
	public static final String EXTRA_RESULT = "extra_activity_result";

	private final Activity activity;

	public AddPaymentMethodActivityStarter(Activity activity) {
		this.activity = activity;
	}

	public void startForResult(Args args) {
		activity.startActivityForResult(new Intent(activity, AddPaymentMethodActivity.class).putExtra(EXTRA_ARGS, args),
				REQUEST_CODE);
	}

	/**
	 * Args and Result are Serializable here and travel through getSerializableExtra. Stripe's own
	 * Args and Result are Parcelable.
	 */
	public static class Args implements Serializable {
		private static final long serialVersionUID = 1L;
		final BillingAddressFields billingAddressFields;
		final boolean shouldAttachToCustomer;

		Args(BillingAddressFields billingAddressFields, boolean shouldAttachToCustomer) {
			this.billingAddressFields = billingAddressFields;
			this.shouldAttachToCustomer = shouldAttachToCustomer;
		}

		public static class Builder {
			private BillingAddressFields billingAddressFields = BillingAddressFields.PostalCode;
			private boolean shouldAttachToCustomer;

			public Builder setBillingAddressFields(BillingAddressFields fields) {
				billingAddressFields = fields;
				return this;
			}

			public Builder setShouldAttachToCustomer(boolean attach) {
				shouldAttachToCustomer = attach;
				return this;
			}

			public Args build() {
				return new Args(billingAddressFields, shouldAttachToCustomer);
			}
		}
	}

	/** What the add-card screen answered. */
	public abstract static class Result implements Serializable {
		private static final long serialVersionUID = 1L;

		public static Result fromIntent(Intent intent) {
			Object result = intent == null ? null : intent.getSerializableExtra(EXTRA_RESULT);
			return result instanceof Result ? (Result) result : new Canceled();
		}

		public Intent toIntent() {
			return new Intent().putExtra(EXTRA_RESULT, this);
		}

		public static final class Success extends Result {
			private static final long serialVersionUID = 1L;
			public final PaymentMethod paymentMethod;

			public Success(PaymentMethod paymentMethod) {
				this.paymentMethod = paymentMethod;
			}
		}

		public static final class Canceled extends Result {
			private static final long serialVersionUID = 1L;
		}
	}
}
