/*
 * Stand-in for Stripe's PaymentMethod (a billing service, not rebuilt here): the card data the
 * app reads. Written for this project.
 */
package com.stripe.android.model;

import java.io.Serializable;

public class PaymentMethod implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only Card here; Stripe's PaymentMethod.Type also lists other payment types, such as
	 * SepaDebit and Ideal.
	 */
	public enum Type {
		Card
	}

	public enum CardBrand {
		Visa, MasterCard, AmericanExpress, Unknown
	}

	public static class Card implements Serializable {
		private static final long serialVersionUID = 1L;
		public final CardBrand brand;
		public final Integer expiryMonth;
		public final Integer expiryYear;
		public final String last4;

		public Card(CardBrand brand, Integer expiryMonth, Integer expiryYear, String last4) {
			this.brand = brand;
			this.expiryMonth = expiryMonth;
			this.expiryYear = expiryYear;
			this.last4 = last4;
		}
	}

	public final String id;
	public final String customerId;
	public final Type type;
	public final Card card;

	public PaymentMethod(String id, String customerId, Type type, Card card) {
		this.id = id;
		this.customerId = customerId;
		this.type = type;
		this.card = card;
	}
}
