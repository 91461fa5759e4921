/*
 * Serializable value object for a client's payment method: an account type plus card, direct-debit
 * and BPAY fields, with plain getters and setters and no validation.
 */
package au.com.draviria.android.model;

import au.com.draviria.android.model.enums.PaymentAccountTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds all the information of a client account payment method
 * 
 */
public class PaymentAccount extends AbstractModel implements Serializable {

	/**
	 * Kept fixed so serialized instances stay compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set, and then equal to neither BPAY nor CREDIT_CARD.
	 */
	private PaymentAccountTypeEnum accountType;
	private String ccAccountNumber;
	private Date ccExpiryDate;
	private String ddAccountNumber;
	private String ddAccountName;
	private String ddBSB;
	private String ddBankName;
	private String bpayBillerCode;

	public PaymentAccount() {
		// This is the only field with a default, so BPAY displays show this code unless
		// setBpayBillerCode replaces it.
		bpayBillerCode = "7179";
	}

	public PaymentAccountTypeEnum getAccountType() {
		return accountType;
	}

	public void setAccountType(PaymentAccountTypeEnum accountType) {
		this.accountType = accountType;
	}

	public String getCcAccountNumber() {
		return ccAccountNumber;
	}

	public void setCcAccountNumber(String ccAccountNumber) {
		this.ccAccountNumber = ccAccountNumber;
	}

	public Date getCcExpiryDate() {
		return ccExpiryDate;
	}

	public void setCcExpiryDate(Date ccExpiryDate) {
		this.ccExpiryDate = ccExpiryDate;
	}

	public String getDdAccountNumber() {
		return ddAccountNumber;
	}

	public void setDdAccountNumber(String ddAccountNumber) {
		this.ddAccountNumber = ddAccountNumber;
	}

	public String getDdAccountName() {
		return ddAccountName;
	}

	public void setDdAccountName(String ddAccountName) {
		this.ddAccountName = ddAccountName;
	}

	public String getDdBSB() {
		return ddBSB;
	}

	public void setDdBSB(String ddBSB) {
		this.ddBSB = ddBSB;
	}

	public String getDdBankName() {
		return ddBankName;
	}

	public void setDdBankName(String ddBankName) {
		this.ddBankName = ddBankName;
	}

	public String getBpayBillerCode() {
		return bpayBillerCode;
	}

	public void setBpayBillerCode(String bpayBillerCode) {
		this.bpayBillerCode = bpayBillerCode;
	}
}
