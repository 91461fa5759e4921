/*
 * Declares read-only service attributes: credit, data and roaming balances, expiry dates, phone
 * identity and status flags; every one is nullable, so callers must handle missing values.
 */
package au.com.draviria.poc.android.models

/**
 * Attributes for the Services resource category
 */
interface AttributesServices {
    val credit: Double?
    val bankDataBalance: Long?
    val totalData: Long?
    val remainingBalance: Long?
    val bonusDataBalance: Long?
    val roamingDataBalance: Long?
    val roamingTalkBalance: Long?
    val roamingTextBalance: Long?
    val roamingInclusionsExpiry: String?
    val creditExpiry: String?
    val phoneStatus: String?
    val msn: String?
    val isUnlimited: Boolean?
    val bonusDataExpiry: String?
    val dataUsageThreshold: Boolean?
    val phoneId: String?
}
