/*
 * Holds a balance read by Gson, with JSON keys mixing camelCase, lowercase and hyphenated forms.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Balance(
        @SerializedName("data")
        var data: Long? = null,
        @SerializedName("totalBalance")
        var totalBalance: Double? = null,
        @SerializedName("expirydate")
        var expiryDate: Date? = null,
        @SerializedName("internationalMins")
        var internationalMins: Double? = null,
        @SerializedName("mbbData")
        var dataPackData: Double = 0.0,
        @SerializedName("unbilled-charges")
        var unBilledCharges: String? = null
)
