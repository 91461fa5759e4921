/*
 * Serializable value holder for a client: getters and setters only, with no checks, so any field
 * may be null. Serializing it also serializes the Phone list, the current phone and the
 * PaymentAccount. Serialization fails if one of those non-null values is not serializable.
 */
package au.com.draviria.android.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A signed-in client: personal details, payment method and phones (SIMs), one of them current.
 */
public class Client extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String clientId;
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean postPaid;
	private String firstName;
	private String lastName;
	/**
	 * The getter hands back the same Date object; changing that object changes the client's date.
	 */
	private Date dateOfBirth;
	private String addressLine1;
	private String addressLine2;
	private String suburb;
	private String state;
	private String postCode;
	private String dayPhoneNumber;
	private String email;
	private PaymentAccount paymentAccount;
	/**
	 * Stored and returned as given, so callers editing the list edit the client's phones.
	 */
	private List<Phone> phones;
	/**
	 * Held as a separate reference. setCurrentPhone does not check that the phone is in phones, so
	 * keeping it there is up to the caller.
	 */
	private Phone currentPhone;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public boolean isPostPaid() {
		return postPaid;
	}

	public void setPostPaid(boolean postPaid) {
		this.postPaid = postPaid;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getSuburb() {
		return suburb;
	}

	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getDayPhoneNumber() {
		return dayPhoneNumber;
	}

	public void setDayPhoneNumber(String dayPhoneNumber) {
		this.dayPhoneNumber = dayPhoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public PaymentAccount getPaymentAccount() {
		return paymentAccount;
	}

	public void setPaymentAccount(PaymentAccount paymentAccount) {
		this.paymentAccount = paymentAccount;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	public Phone getCurrentPhone() {
		return currentPhone;
	}

	public void setCurrentPhone(Phone currentPhone) {
		this.currentPhone = currentPhone;
	}
}
