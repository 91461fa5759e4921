/*
 * Serializable holder for one SIM: identifiers, a current plan and a data plan, the plans on
 * offer, a nested Balance and the setting groups for it. Getters and setters do no checks and
 * return the stored lists and objects themselves.
 */
package au.com.draviria.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * One SIM of a client with its plans, balance and settings.
 */
public class Phone extends AbstractModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String phoneId;
	private String phoneNumber;
	private String nameLabel;
	private String pin;
	private String bpayReferenceNumber;
	private String paidRenewals;
	/**
	 * The plan in force. dataProductPlan is a separate field and may be null on its own.
	 */
	private ProductPlan productPlan;
	private ProductPlan dataProductPlan;
	/**
	 * Nothing here links this list to productPlan; the current plan need not appear in it.
	 */
	private List<ProductPlan> availablePlans;
	/**
	 * Carries its own phoneId, which nothing here keeps equal to this phone's.
	 */
	private Balance balance;
	/**
	 * Returned as stored; callers editing the list change this phone's groups.
	 */
	private List<SettingGroup> settingGroups;

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getNameLabel() {
		return nameLabel;
	}

	public void setNameLabel(String nameLabel) {
		this.nameLabel = nameLabel;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getBpayReferenceNumber() {
		return bpayReferenceNumber;
	}

	public void setBpayReferenceNumber(String bpayReferenceNumber) {
		this.bpayReferenceNumber = bpayReferenceNumber;
	}

	public String getPaidRenewals() {
		return paidRenewals;
	}

	public void setPaidRenewals(String paidRenewals) {
		this.paidRenewals = paidRenewals;
	}

	public ProductPlan getProductPlan() {
		return productPlan;
	}

	public void setProductPlan(ProductPlan productPlan) {
		this.productPlan = productPlan;
	}

	public ProductPlan getDataProductPlan() {
		return dataProductPlan;
	}

	public void setDataProductPlan(ProductPlan dataProductPlan) {
		this.dataProductPlan = dataProductPlan;
	}

	public List<ProductPlan> getAvailablePlans() {
		return availablePlans;
	}

	public void setAvailablePlans(List<ProductPlan> availablePlans) {
		this.availablePlans = availablePlans;
	}

	public Balance getBalance() {
		return balance;
	}

	public void setBalance(Balance balance) {
		this.balance = balance;
	}

	public List<SettingGroup> getSettingGroups() {
		return settingGroups;
	}

	public void setSettingGroups(List<SettingGroup> settingGroups) {
		this.settingGroups = settingGroups;
	}
}
