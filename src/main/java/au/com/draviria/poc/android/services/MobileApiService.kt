/*
 * Fetches the combined account details for the widget and makes sure a usable access token is sent
 * with the request. getAllDetails checks the stored token's creation and expiry times; if the
 * token is still valid, it calls the endpoint straight away. Otherwise it chains through
 * refreshedToken, which exchanges the stored refresh token, saves the new token values and passes
 * the new access token on. StorageService is shared by both paths for tokens and the customer id,
 * and each stage logs a widget analytics event through MonitoringService.
 */
package au.com.draviria.poc.android.services

import android.content.Context
import au.com.draviria.poc.android.exceptions.ConnectivityLostException
import au.com.draviria.poc.android.helpers.Logger
import au.com.draviria.poc.android.helpers.SessionHelper
import au.com.draviria.poc.android.models.Correlation
import au.com.draviria.poc.android.models.requests.RefreshTokenRequest
import au.com.draviria.poc.android.models.responses.AccountAndAllResponse
import au.com.draviria.poc.android.models.responses.auth.OAuthTokenResponse
import au.com.draviria.poc.android.network.DraviriaEndpoints
import au.com.draviria.poc.android.network.RetrofitBuilder
import au.com.draviria.poc.android.services.MonitoringService.WIDGET_ACCOUNT_REQUESTED
import au.com.draviria.poc.android.services.MonitoringService.WIDGET_AUTH_RECEIVED
import au.com.draviria.poc.android.services.MonitoringService.WIDGET_AUTH_REQUESTED
import io.reactivex.rxjava3.core.Observable

/**
 * The endpoints parameter defaults to a Retrofit client built from the context; any
 * DraviriaEndpoints instance can be passed instead.
 */
class MobileApiService constructor(context: Context, private val mDraviriaEndpoints: DraviriaEndpoints = RetrofitBuilder.buildMobileApi(context).create(DraviriaEndpoints::class.java)) {

    /**
     * Holds the IdP token values, their timestamps and the mobile customer id that both request
     * paths read.
     */
    private val storageService: StorageService = StorageService.getInstance(context)
    private val mContext: Context = context


    /**
     * Each read builds a fresh refresh chain. WIDGET_AUTH_REQUESTED is recorded when the
     * Observable is built, not when it is subscribed to.
     */
    private val refreshedToken: Observable<String>
        get() {
            val refreshTokenRequest = RefreshTokenRequest(storageService.getIdpRefreshToken().toString())

            MonitoringService.recordCustomAnalyticsWidgetEvent(mContext, WIDGET_AUTH_REQUESTED)
            return IdpService(mContext).refresh(refreshTokenRequest)
                    .doOnError { error: Throwable? ->
                        when (error) {
                            is ConnectivityLostException -> {
                            }
                            else -> {
                                MonitoringService.recordCustomWarningEvent(MonitoringService.WIDGET_ERROR, "widget failed to refresh token, " + error?.message.toString())
                            }
                        }

                    }
                    .map { oAuthTokenResponse: OAuthTokenResponse ->
                        Logger.d("got refreshed auth token")
                        MonitoringService.recordCustomAnalyticsWidgetEvent(mContext, WIDGET_AUTH_RECEIVED)
                        // New token values are saved before the access token is emitted, so later
                        // calls can read the refreshed timestamps and skip another refresh.
                        storageService.setIdpKeyValues(oAuthTokenResponse)
                        return@map oAuthTokenResponse.accessToken.toString()
                    }
        }

    fun getAllDetails(): Observable<AccountAndAllResponse> {
        // The branch is chosen when getAllDetails is called, not when the returned Observable is
        // subscribed.
        return if (SessionHelper.isNonExpiredSSOAccessToken(storageService.getIdpCreatedAtInSeconds(), storageService.getIdpExpiryInSeconds())) {
            Logger.d("using existing non-expired auth token")
            Logger.d("fetching account details")
            MonitoringService.recordCustomAnalyticsWidgetEvent(mContext, WIDGET_ACCOUNT_REQUESTED)
            // A new Correlation is created for each request. The header is built from the format,
            // so a token of abc is sent as "Bearer abc".
            mDraviriaEndpoints.all(storageService.getIdpMobileCustomerId(), ACCOUNTS_QUERY, ACCOUNTS_FILTER_QUERY, Correlation(mContext).id, String.format(SSO_TOKEN_FORMAT, storageService.getIdpAccessToken()), null, null)
        } else {
            Logger.d("auth token has expired, refreshing")
            // flatMap starts the account request only after a new token arrives. If the refresh
            // fails, the stream ends with that error and no account call is made.
            refreshedToken.flatMap { accessToken: String ->
                Logger.d("fetching account details with new access token")
                MonitoringService.recordCustomAnalyticsWidgetEvent(mContext, WIDGET_ACCOUNT_REQUESTED)
                mDraviriaEndpoints.all(storageService.getIdpMobileCustomerId(), ACCOUNTS_QUERY, ACCOUNTS_FILTER_QUERY, Correlation(mContext).id, String.format(SSO_TOKEN_FORMAT, accessToken), null, null)
            }
        }
    }

    companion object {

        const val ACCOUNTS_QUERY = "services.subscriptions.product"
        /**
         * A comma-separated list of the subscription statuses the account query asks for.
         */
        const val ACCOUNTS_FILTER_QUERY = "active,pending,port-processing,port-rejected"
        const val SSO_TOKEN_FORMAT = "Bearer %s"
    }
}
