/*
 * Gson model of a resource owner: an id, plus the "attributes" object read into externalIds, which
 * holds two nullable string fields.
 */
package au.com.draviria.poc.android.models.responses.auth

import com.google.gson.annotations.SerializedName

class OAuthResourceOwnerResponse {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("attributes")
    var externalIds: OAuthResponseExternalIds? = null

    class OAuthResponseExternalIds {
        @SerializedName("mobile_customer_id")
        var mobileCustomerId: String? = null

        @SerializedName("last_logged_in_msn")
        var lastLoggedInMSN: String? = null

    }

}
