/*
 * Gson model for a product plan; keys map through SerializedName, so the JSON key "termsURL" fills
 * mTermsURL and "behaviour-type" fills behaviourType.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ProductPlan(
        @SerializedName("planName") var planName: String? = null,
        @SerializedName("planID") var planID: String? = null,
        @SerializedName("dataIncluded") var dataIncluded: Long = 0,
        @SerializedName("renewExpiryDate") var renewExpiryDate: Date? = null,
        @SerializedName("internationalMinutesAllowance") var internationalMinutesAllowance: Double? = 0.0,
        @SerializedName("autoRenewal") var autoRenewal: Boolean? = false,
        @SerializedName("validityPeriod") var validityPeriod: Int = 0,
        @SerializedName("price") var price: Double? = null,
        @SerializedName("termsURL") var mTermsURL: String? = null,
        @SerializedName("behaviour-type") var behaviourType: String? = null
)
