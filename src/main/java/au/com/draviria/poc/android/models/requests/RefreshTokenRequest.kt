/*
 * Gson request body for a refresh-token grant, where grant_type defaults to refresh_token.
 */
package au.com.draviria.poc.android.models.requests

import com.google.gson.annotations.SerializedName

class RefreshTokenRequest(
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("grant_type") val grantType: String? = "refresh_token"
)
