/*
 * Bundles a SIM provisioning attempt's integer result codes with two nullable string codes that
 * callers must null-check.
 */
package au.com.draviria.poc.android.models

data class SimProvisioningResult (
    val intentResultCode: Int,
    val errorCode: Int,
    val subscriptionOperationCode: Int,
    val subscriptionDetailedCode: Int,
    val embeddedSubscriptionSMDXSubjectCode: String?,
    val embeddedSubscriptionSMDXReasonCode: String?
)
