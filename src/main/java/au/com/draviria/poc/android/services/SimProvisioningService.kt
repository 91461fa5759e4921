/*
 * Checks whether the device has a usable eUICC and starts an eSIM download from an activation
 * code. The download result comes back through a broadcast PendingIntent built from the intent the
 * caller passes in, whose action defaults to "download_subscription".
 */
package au.com.draviria.poc.android.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.telephony.euicc.DownloadableSubscription
import android.telephony.euicc.EuiccManager
import au.com.draviria.poc.android.helpers.CommonHelper
import au.com.draviria.poc.android.helpers.SimProvisioningHelper

object SimProvisioningService {
    const val action = "download_subscription"
    const val resultAction = "download_subscription_result"

    fun isSupportedDevice(mContext: Context): Boolean {
        // EuiccManager.isEnabled is false when the device has no eUICC or it is unavailable.
        val mgr = mContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager
        return mgr.isEnabled;
    }


    /**
     * Callers that omit the intent get one with the default action, so their broadcast receiver
     * must listen for that action.
     */
    fun downloadSubscription(
        mContext: Context,
        activationCode: String,
        intent: Intent = Intent(SimProvisioningService.action),
    ) {
        val mgr = mContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager

        // The raw activation code is normalised by the helper before the subscription is built.
        val parsedCode = SimProvisioningHelper.parseActivationCode(activationCode)

        // The true argument asks the system to switch to the new profile after download; the
        // result is broadcast using the helper's fixed request code and the flags from
        // CommonHelper.
        mgr.downloadSubscription(
            DownloadableSubscription.forActivationCode(parsedCode),
            true,
            PendingIntent.getBroadcast(
                mContext,
                SimProvisioningHelper.REQUEST_CODE,
                intent,
                CommonHelper().flag()
            )
        )
    }
}
