/*
 * Sends an OAuth token refresh to the identity provider API with a correlation id from Correlation
 * and the configured client id. The endpoints default to a Retrofit client from RetrofitBuilder,
 * and a caller may pass its own IdpEndpoints instead.
 */
package au.com.draviria.poc.android.services

import android.content.Context

import au.com.draviria.poc.android.helpers.ConfigHelper
import au.com.draviria.poc.android.models.Correlation
import au.com.draviria.poc.android.models.requests.RefreshTokenRequest
import au.com.draviria.poc.android.models.responses.auth.OAuthTokenResponse
import au.com.draviria.poc.android.network.IdpEndpoints
import au.com.draviria.poc.android.network.RetrofitBuilder

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body

class IdpService(
  context: Context,
  idpEndpoints: IdpEndpoints = RetrofitBuilder.buildIdpApi(context).create(IdpEndpoints::class.java),
) {

  private val mIdpEndpoints: IdpEndpoints = idpEndpoints
  private val mContext: Context = context

  fun refresh(@Body refreshTokenRequest: RefreshTokenRequest): Observable<OAuthTokenResponse> {
    val cId = Correlation(mContext).id
    val clientId = ConfigHelper.getIdpApiConfig(mContext).clientId
    // The Observable is returned as IdpEndpoints gives it; this method neither subscribes to it
    // nor handles its errors.
    return mIdpEndpoints.refresh(cId, clientId, refreshTokenRequest)
  }
}
