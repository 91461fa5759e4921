/*
 * Receives the "download_subscription_result" callback of an eSIM download and records its codes
 * as an analytics event. It then reports success, or an error mapped through SimErrorType, back
 * over SimProvisioningPlatformChannel. trackEsimProvisioning runs before the branch, so every
 * result is recorded whichever outcome follows.
 */
package au.com.draviria.poc.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.euicc.EuiccManager

import au.com.draviria.poc.android.models.SimErrorType
import au.com.draviria.poc.android.models.SimProvisioningResult
import au.com.draviria.poc.android.platformchannels.SimProvisioningPlatformChannel
import au.com.draviria.poc.android.services.MonitoringService

class SimProvisioningResultBroadcastReceiver(
  private var simProvisioningPlatformChannel: SimProvisioningPlatformChannel
) : BroadcastReceiver() {

  /**
   * Packs the broadcast result code and the EuiccManager extras into a SimProvisioningResult. A
   * missing integer extra becomes 0 and a missing string extra becomes null.
   */
  private fun trackEsimProvisioning(intent: Intent, resultCode: Int): SimProvisioningResult {
    val simProvisioningResult = SimProvisioningResult(
      resultCode,
      intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_ERROR_CODE, 0),
      intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_OPERATION_CODE, 0),
      intent.getIntExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_DETAILED_CODE, 0),
      intent.getStringExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_SUBJECT_CODE),
      intent.getStringExtra(EuiccManager.EXTRA_EMBEDDED_SUBSCRIPTION_SMDX_REASON_CODE)
    )

    // Every value is stored as text. An absent error code is sent as "0", and an absent SMDX code
    // is sent as the string "null".
    val attributes = mutableMapOf<String, String>()
    attributes["esim_provisioning_result_code"] = simProvisioningResult.intentResultCode.toString()
    attributes["esim_provisioning_error_code"] = simProvisioningResult.errorCode.toString()
    attributes["esim_provisioning_operation_code"] = simProvisioningResult.subscriptionOperationCode.toString()
    attributes["esim_provisioning_detail_code"] = simProvisioningResult.subscriptionDetailedCode.toString()
    attributes["esim_provisioning_smdx_subject_code"] = simProvisioningResult.embeddedSubscriptionSMDXSubjectCode.toString()
    attributes["esim_provisioning_smdx_reason_code"] = simProvisioningResult.embeddedSubscriptionSMDXReasonCode.toString()
    MonitoringService.recordCustomAnalyticsEvent("esim_download_response", attributes)

    return simProvisioningResult
  }

  override fun onReceive(context: Context, intent: Intent) {
    if ("download_subscription_result" != intent.action) {
      return
    }

    // resultCode is the BroadcastReceiver result code that comes with the callback broadcast, not
    // an intent extra.
    val simProvisioningResult = trackEsimProvisioning(intent, resultCode)

    // Only EMBEDDED_SUBSCRIPTION_RESULT_OK counts as success. Any other code, including a
    // resolvable one, takes the error path.
    if (resultCode == EuiccManager.EMBEDDED_SUBSCRIPTION_RESULT_OK) {
      simProvisioningPlatformChannel.onEmbedProfileSuccess()
    } else {
      simProvisioningPlatformChannel.onEmbedProfileError(
        SimErrorType.fromSimProvisioningResult(simProvisioningResult)
      )
    }
  }
}
