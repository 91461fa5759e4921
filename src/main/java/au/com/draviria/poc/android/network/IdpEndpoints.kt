/*
 * Retrofit interface for the identity token endpoint, emitting the parsed OAuthTokenResponse as an
 * RxJava Observable.
 */
package au.com.draviria.poc.android.network

import au.com.draviria.poc.android.models.requests.RefreshTokenRequest
import au.com.draviria.poc.android.models.responses.auth.OAuthTokenResponse

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface IdpEndpoints {
    /**
     * Uses the Refresh Token to get a new Access Token.
     */
    @POST("/identity/oauth/token")
    fun refresh(
        @Header(DraviriaEndpoints.HEADER_CORRELATION_ID) correlationID: String,
        @Header("X-Client-Id") idpClientID : String?,
        @Body refreshTokenRequest: RefreshTokenRequest
    ): Observable<OAuthTokenResponse>
}
