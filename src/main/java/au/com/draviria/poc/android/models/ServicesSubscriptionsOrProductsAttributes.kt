/*
 * Gson-mapped record for the attributes of a service, subscription or product. It implements all
 * three attribute interfaces and is Serializable. Each SerializedName ties a property to a
 * hyphenated JSON key. Gson writes the backing fields directly, so the custom getters only change
 * what readers see.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServicesSubscriptionsOrProductsAttributes : AttributesServices, AttributesSubscriptions, AttributesProducts, Serializable {

    @SerializedName("behaviour-type")
    override var behaviourType: String? = null

    /**
     * Reads as false when the JSON left the key out or sent null. The stored field itself stays
     * null.
     */
    @SerializedName("data-usage-threshold")
    override var dataUsageThreshold: Boolean? = null
        get() = field ?: false

    /**
     * Reads as 0 when the value is absent or null. The included-data and total-data properties
     * below work the same way.
     */
    @SerializedName("included-international-talk-balance")
    override var includedInternationalTalkBalance: Long? = null
        get() = field ?: 0

    @SerializedName("included-data")
    override var includedData: Long? = null
        get() = field ?: 0

    @SerializedName("phone-status")
    override var phoneStatus: String? = null

    @SerializedName("roaming-inclusions-expiry")
    override var roamingInclusionsExpiry: String? = null

    @SerializedName("is-unlimited")
    override var isUnlimited: Boolean? = null

    @SerializedName("roaming-talk-balance")
    override var roamingTalkBalance: Long? = null

    @SerializedName("primary-subscription")
    override var primarySubscription: Boolean? = null

    @SerializedName("included-rollover-data-balance")
    override var includedRolloverDataBalance: Long? = null

    @SerializedName("bank-data-balance")
    override var bankDataBalance: Long? = null

    @SerializedName("unlimited-talk")
    override var unlimitedTalk: Boolean? = null

    /**
     * Typed Any, so Gson fills it with whatever JSON shape arrives, for example a Double for a
     * number or a map for an object.
     */
    @SerializedName("included-credit")
    override var includedCredit: Any? = null

    /**
     * Reads as false when the value is absent or null, like the data-usage threshold above.
     */
    @SerializedName("auto-renewal")
    override var autoRenewal: Boolean? = null
        get() = field ?: false

    @SerializedName("total-data")
    override var totalData: Long? = null
        get() = field ?: 0

    @SerializedName("roaming-text-balance")
    override var roamingTextBalance: Long? = null

    @SerializedName("bonus-data-expiry")
    override var bonusDataExpiry: String? = null

    @SerializedName("bonus-data-balance")
    override var bonusDataBalance: Long? = null

    @SerializedName("name")
    override var name: String? = null

    @SerializedName("unlimited-text")
    override var unlimitedText: Boolean? = null

    @SerializedName("credit-expiry")
    override var creditExpiry: String? = null

    @SerializedName("price")
    override var price: Double? = null

    @SerializedName("remaining-balance")
    override var remainingBalance: Long? = null

    @SerializedName("expiry-date")
    override var expiryDate: String? = null

    @SerializedName("roaming-data-balance")
    override var roamingDataBalance: Long? = null

    @SerializedName("phone-id")
    override var phoneId: String? = null

    @SerializedName("included-credit-balance")
    override var includedCreditBalance: Long? = null

    @SerializedName("msn")
    override var msn: String? = null

    @SerializedName("included-data-balance")
    override var includedDataBalance: Long? = null

    @SerializedName("credit")
    override var credit: Double? = null

    @SerializedName("included-rollover-credit-balance")
    override var includedRolloverCreditBalance: Long? = null

    @SerializedName("terms-and-policies-url")
    override var termsURL: String? = null

    /**
     * Private and non-null. It keeps 0 when the JSON has no such key, and readers reach it only
     * through the read-only validityPeriod.
     */
    @SerializedName("validity-period")
    private var validity_period: Int = 0
    override val validityPeriod: Int get() = validity_period
    // The given value is ignored; the field is only filled by deserialization
    fun setValidityPeriod(validityPeriod: Int) {}
}
