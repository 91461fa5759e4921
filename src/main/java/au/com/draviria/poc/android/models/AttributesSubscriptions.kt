/*
 * Declares subscription attributes: price, included and rollover balances, renewal flags and
 * expiry.
 */
package au.com.draviria.poc.android.models

/**
 * Attributes for the Subscriptions resource category
 */
interface AttributesSubscriptions {
    val price: Double?
    var name: String?
    val primarySubscription: Boolean?
    val autoRenewal: Boolean?
    val termsURL: String?
    var includedData: Long?
    val includedDataBalance: Long?
    val includedRolloverDataBalance: Long?
    val includedRolloverCreditBalance: Long?
    val includedInternationalTalkBalance: Long?
    val expiryDate: String?
    val includedCreditBalance: Long?
    val validityPeriod: Int
}
