/*
 * Gson model of the token reply returned by IdpEndpoints.refresh; every field is nullable, so any
 * key missing from the JSON stays null.
 */
package au.com.draviria.poc.android.models.responses.auth

import com.google.gson.annotations.SerializedName

class OAuthTokenResponse {

    /**
     * The three tokens are typed StringBuffer, which Gson builds from the JSON string value.
     */
    @SerializedName("access_token")
    var accessToken: StringBuffer? = null

    @SerializedName("refresh_token")
    var refreshToken: StringBuffer? = null

    @SerializedName("login_token")
    var loginToken: StringBuffer? = null

    @SerializedName("created_at")
    var createdAt: Int? = null

    @SerializedName("resource_owner")
    var mResourceOwnerResponse: OAuthResourceOwnerResponse? = null

    @SerializedName("expires_in")
    var expiryInSeconds: Int? = null
}
