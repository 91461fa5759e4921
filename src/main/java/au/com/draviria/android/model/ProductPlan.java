package au.com.draviria.android.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Represents a product plan
 * 
 */
public class ProductPlan implements Serializable {
	/**
	 * Changing this stops previously serialized plans from being read back. The pending downgrade
	 * and downgrade list are serialized with the plan, so the stored List implementation must be
	 * serializable too.
	 */
	private static final long serialVersionUID = 1L;
	private String productPlanId;
	private String name;
	private String price;
	private String downgradeName;
	/**
	 * Integer rather than int, so an unset value is null. Unboxing a null into an int throws
	 * NullPointerException, and the same holds for period.
	 */
	private Integer dataIncluded;
	private Integer period;
	private String rateCardURL;
	private String termsAndConditionsURLPrePaid;
	private String termsAndConditionsURLPostPaid;
	/**
	 * Null until set.
	 */
	private Date renewExpiryDate;
	/**
	 * Every boolean flag in this class defaults to false when the source never sets it.
	 */
	private boolean autoRenewal = false;
	/**
	 * Another plan nested in this one. Null means no downgrade is pending.
	 */
	private ProductPlan pendingDowngrade;
	private boolean canCancelReactivate = false;
	private boolean canDowngrade = false;
	private boolean showBalance = false;
	private boolean unlimited = false;
	/**
	 * Null until set. This is not an empty list.
	 */
	private List<ProductPlan> downgradePlans;
	private boolean showDataExpirationRenewal = false;

	/**
	 * @return the productPlanId
	 */
	public String getProductPlanId() {
		return productPlanId;
	}

	/**
	 * @param productPlanId the productPlanId to set
	 */
	public void setProductPlanId(String productPlanId) {
		this.productPlanId = productPlanId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the downgradeName
	 */
	public String getDowngradeName() {
		return downgradeName;
	}

	/**
	 * @param downgradeName the downgradeName to set
	 */
	public void setDowngradeName(String downgradeName) {
		this.downgradeName = downgradeName;
	}

	/**
	 * @return the termsAndConditionsURL
	 */
	public String getTermsAndConditionsURLPrePaid() {
		return termsAndConditionsURLPrePaid;
	}

	/**
	 * @param termsAndConditionsURL the termsAndConditionsURL to set
	 */
	public void setTermsAndConditionsURLPrePaid(String termsAndConditionsURL) {
		this.termsAndConditionsURLPrePaid = termsAndConditionsURL;
	}

	/**
	 * @return the termsAndConditionsURL
	 */
	public String getTermsAndConditionsURLPostPaid() {
		return termsAndConditionsURLPostPaid;
	}

	/**
	 * @param termsAndConditionsURL the termsAndConditionsURL to set
	 */
	public void setTermsAndConditionsURLPostPaid(String termsAndConditionsURL) {
		this.termsAndConditionsURLPostPaid = termsAndConditionsURL;
	}

	/**
	 * 
	 * @return dataIncluded
	 */
	public Integer getDataIncluded() {
		return dataIncluded;
	}

	/**
	 * 
	 * @param dataIncluded
	 */
	public void setDataIncluded(Integer dataIncluded) {
		this.dataIncluded = dataIncluded;
	}

	/**
	 * 
	 * @return period
	 */
	public Integer getPeriod() {
		return period;
	}

	/**
	 * 
	 * @param period
	 */
	public void setPeriod(Integer period) {
		this.period = period;
	}

	/**
	 * 
	 * @return rateCardURL
	 */
	public String getRateCardURL() {
		return rateCardURL;
	}

	/**
	 * 
	 * @param rateCardURL
	 */
	public void setRateCardURL(String rateCardURL) {
		this.rateCardURL = rateCardURL;
	}

	/**
	 * 
	 * @return renewExpiryDate
	 */
	public Date getRenewExpiryDate() {
		return renewExpiryDate;
	}

	/**
	 * 
	 * @param renewExpiryDate
	 */
	public void setRenewExpiryDate(Date renewExpiryDate) {
		this.renewExpiryDate = renewExpiryDate;
	}

	/**
	 * 
	 * @return autoRenewal
	 */
	public boolean isAutoRenewal() {
		return autoRenewal;
	}

	/**
	 * 
	 * @param autoRenewal
	 */
	public void setAutoRenewal(boolean autoRenewal) {
		this.autoRenewal = autoRenewal;
	}

	/**
	 * 
	 * @return pendingDowngrade
	 */
	public ProductPlan getPendingDowngrade() {
		return pendingDowngrade;
	}

	/**
	 * 
	 * @param pendingDowngrade
	 */
	public void setPendingDowngrade(ProductPlan pendingDowngrade) {
		this.pendingDowngrade = pendingDowngrade;
	}

	/**
	 * 
	 * @return canCancelReactivate
	 */
	public boolean isCanCancelReactivate() {
		return canCancelReactivate;
	}

	/**
	 * 
	 * @param canCancelReactivate
	 */
	public void setCanCancelReactivate(boolean canCancelReactivate) {
		this.canCancelReactivate = canCancelReactivate;
	}

	/**
	 * 
	 * @return canDowngrade
	 */
	public boolean isCanDowngrade() {
		return canDowngrade;
	}

	/**
	 * 
	 * @param canDowngrade
	 */
	public void setCanDowngrade(boolean canDowngrade) {
		this.canDowngrade = canDowngrade;
	}

	/**
	 * 
	 * @return showBalance
	 */
	public boolean isShowBalance() {
		return showBalance;
	}

	/**
	 * 
	 * @param showBalance
	 */
	public void setShowBalance(boolean showBalance) {
		this.showBalance = showBalance;
	}

	/**
	 * 
	 * @return unlimited
	 */
	public boolean isUnlimited() {
		return unlimited;
	}

	/**
	 * 
	 * @param unlimited
	 */
	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}

	/**
	 * 
	 * @return downgradePlans
	 */
	public List<ProductPlan> getDowngradePlans() {
		// Returns the stored list itself, so changes a caller makes to it also change this plan.
		return downgradePlans;
	}

	/**
	 * 
	 * @param downgradePlans
	 */
	public void setDowngradePlans(List<ProductPlan> downgradePlans) {
		// Keeps the caller's list reference rather than a copy.
		this.downgradePlans = downgradePlans;
	}

	public boolean isShowDataExpirationRenewal() {
		return showDataExpirationRenewal;
	}

	public void setShowDataExpirationRenewal(boolean showDataExpirationRenewal) {
		this.showDataExpirationRenewal = showDataExpirationRenewal;
	}
}
