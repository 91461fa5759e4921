/*
 * Reads the app's configuration from string resources. The five instance values are read once,
 * when a ConfigHelper is built from a Context. The companion functions read their resource on
 * every call and need a Context each time.
 */
package au.com.draviria.poc.android.helpers

import android.content.Context
import au.com.draviria.poc.android.R
import au.com.draviria.poc.android.models.IdpConfig

/**
 * The app's settings, kept as string resources.
 */
class ConfigHelper(context: Context) {
    val sfmcAppId: String = context.getString(R.string.sfmc_app_id)
    val sfmcAppMid: String = context.getString(R.string.sfmc_app_mid)
    val sfmcAccessToken: String = context.getString(R.string.sfmc_access_token)
    val firebaseSenderId: String = context.getString(R.string.firebase_sender_id)
    val sfmcAppEndpoint: String = context.getString(R.string.sfmc_app_endpoint)

    companion object {
        fun getDraviriaApiBaseUrl(context: Context): String = context.getString(R.string.draviria_api_base_url)

        // Builds one IdpConfig from two resources, the host URL first and then the client id.
        fun getIdpApiConfig(context: Context): IdpConfig =
            IdpConfig(context.getString(R.string.idp_api_host_url), context.getString(R.string.idp_client_id))

        fun getStripeApiKey(context: Context): String = context.getString(R.string.stripe_api_key)
    }
}
