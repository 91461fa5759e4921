/*
 * Reacts to a "download_subscription" broadcast by passing the eSIM resolution step to
 * EuiccManager. A "download_subscription_result" broadcast is set as the callback, and
 * SimProvisioningResultBroadcastReceiver handles it. Any other action is ignored.
 */
package au.com.draviria.poc.android.receivers

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.euicc.EuiccManager

import au.com.draviria.poc.android.helpers.CommonHelper
import au.com.draviria.poc.android.helpers.SimProvisioningHelper

open class SimProvisioningBroadcastReceiver : BroadcastReceiver() {

  override fun onReceive(mContext: Context, intent: Intent) {
    if ("download_subscription" != intent.action) {
      return
    }

    // The class-typed getParcelableExtra exists only from API 33, so older versions use the
    // deprecated untyped form.
    val resolutionIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      intent.getParcelableExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_INTENT, PendingIntent::class.java)
    } else {
      @Suppress("DEPRECATION") intent.getParcelableExtra<PendingIntent>(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_RESOLUTION_INTENT)
    }

    val mgr = mContext.getSystemService(Context.EUICC_SERVICE) as EuiccManager
    val callbackIntent = PendingIntent.getBroadcast(
      mContext,
      SimProvisioningHelper.REQUEST_CODE,
      Intent("download_subscription_result"),
      CommonHelper().flag()
    )

    // Resolution starts only when the resolution PendingIntent extra is present. Otherwise the
    // broadcast ends without doing anything.
    if (resolutionIntent != null){
      mgr.startResolutionActivity(mContext as Activity, SimProvisioningHelper.REQUEST_CODE, intent, callbackIntent)
    }
  }
}
