/*
 * Holds an account's payment type, unbilled charges and next billing date from hyphenated JSON
 * keys; each stays null when its key is absent.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

class AccountAttributes {
    @SerializedName("payment-type")
    var paymentType: String? = null
        private set
    @SerializedName("unbilled-charges")
    var unbilledCharges: Double? = null
        private set
    @SerializedName("next-billing-date")
    var nextBillingDate: String? = null
        private set
}
