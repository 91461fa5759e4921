/*
 * Plain serializable holder with getters and setters, reached through Phone.getBalance. Its
 * phoneId is a second copy of the phone id, and nothing here keeps the two equal.
 */
package au.com.draviria.android.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Credit in dollars (text such as "12.50") and remaining data in MB of one phone.
 */
public class Balance extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String phoneId;
	/**
	 * Kept as text, so any arithmetic must parse it first.
	 */
	private String balance;
	/**
	 * Integer rather than int, so it can be null when absent.
	 */
	private Integer remainingData;
	private Date expiryDate;

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public Integer getRemainingData() {
		return remainingData;
	}

	public void setRemainingData(Integer remainingData) {
		this.remainingData = remainingData;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
}
