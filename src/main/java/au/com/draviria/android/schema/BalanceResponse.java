/*
 * Carries one Balance model on top of what AbstractResponse holds, with serialVersionUID fixed at
 * 1.
 */
package au.com.draviria.android.schema;

import au.com.draviria.android.model.Balance;

public class BalanceResponse extends AbstractResponse {

	private static final long serialVersionUID = 1L;
	private Balance balance;

	public Balance getBalance() {
		return balance;
	}

	public void setBalance(Balance balance) {
		this.balance = balance;
	}
}
