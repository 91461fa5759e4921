/*
 * Declares read-only product attributes: price, terms, data allowance and unlimited talk and text
 * flags.
 */
package au.com.draviria.poc.android.models

/**
 * Attributes of a product
 */
interface AttributesProducts {
    val price: Double?
    val name: String?
    val termsURL: String?
    val validityPeriod: Int
    val includedCredit: Any?
    val includedData: Long?
    val unlimitedText: Boolean?
    val unlimitedTalk: Boolean?
    val behaviourType: String? // Compared against BEHAVIOUR_TYPE_UPGRADE_RECOMMENDED below.

    companion object {
        const val BEHAVIOUR_TYPE_UPGRADE_RECOMMENDED = "upgrade recommended"
    }
}
