/*
 * Gson maps JSON keys external_id and vertical onto an account.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

data class Account(@SerializedName("external_id") val externalId: String?, @SerializedName("vertical") val vertical: Vertical) : JsonApiDto() {
    enum class Vertical(val priority: Int) {
        MOBILE(0),
        BROADBAND(1),
        ENERGY(2),
        BILLING(3),
        /**
         * UNKNOWN takes 99, apart from the known priorities 0 to 3.
         */
        UNKNOWN(99);
    }
}
