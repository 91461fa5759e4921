/*
 * Registers two receivers for eSIM subscription download broadcasts and unregisters them together.
 * The result receiver is built around the platform channel passed in. Both register methods must
 * run before unregisterBroadcastReceivers, because reading an unset lateinit field throws.
 */
package au.com.draviria.poc.android.helpers

import android.content.Context
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Build
import au.com.draviria.poc.android.platformchannels.SimProvisioningPlatformChannel
import au.com.draviria.poc.android.receivers.SimProvisioningBroadcastReceiver
import au.com.draviria.poc.android.receivers.SimProvisioningResultBroadcastReceiver

class SimProvisioningHelper {

    companion object {
        const val REQUEST_CODE: Int = 123123

        /**
         * Removes every occurrence of "LPA:", not only a leading one. For example, "LPA:abc"
         * becomes "abc".
         */
        fun parseActivationCode(activationCode: String): String = activationCode.replace("LPA:", "")
    }

    private lateinit var simProvisioningBroadcastReceiver: SimProvisioningBroadcastReceiver
    private lateinit var simProvisioningResultBroadcastReceiver: SimProvisioningResultBroadcastReceiver

    fun registerSimProvisioningBroadcastReceiver(mContext: Context) {
        simProvisioningBroadcastReceiver = SimProvisioningBroadcastReceiver()
        // Listens only for the "download_subscription" action.
        registerAppReceiver(
                mContext,
                simProvisioningBroadcastReceiver,
                IntentFilter("download_subscription")
        )
    }

    fun registerSimProvisioningResultBroadcastReceiver(mContext: Context, simProvisioningPlatformChannel: SimProvisioningPlatformChannel) {
        simProvisioningResultBroadcastReceiver = SimProvisioningResultBroadcastReceiver(simProvisioningPlatformChannel)
        // Listens only for the "download_subscription_result" action, whose events reach the
        // receiver holding the platform channel.
        registerAppReceiver(
                mContext,
                simProvisioningResultBroadcastReceiver,
                IntentFilter("download_subscription_result")
        )
    }

    private fun registerAppReceiver(mContext: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Older versions
        // use the overload without flags, with no sender permission and the default main-thread
        // handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext.registerReceiver(receiver, filter, null, null)
        }
    }

    fun unregisterBroadcastReceivers(mContext: Context) {
        // Unregistering a receiver that is not currently registered throws
        // IllegalArgumentException, so this call belongs after a successful registration.
        mContext.unregisterReceiver(simProvisioningBroadcastReceiver)
        mContext.unregisterReceiver(simProvisioningResultBroadcastReceiver)
    }
}
