/*
 * Sorts a SIM provisioning result into one of three error types by its codes. Each type carries a
 * string value.
 */
package au.com.draviria.poc.android.models

enum class SimErrorType (val value: String) {
    ProviderError("providerError"),
    ConnectionError("connectionError"),
    UserError("userError");

    companion object {
        var connectionErrorCodes : Array<Int> = arrayOf(10014, 10005)
        var userErrorCodes: Array<Int> = arrayOf(0)
        fun fromSimProvisioningResult(simProvisioningResult: SimProvisioningResult): SimErrorType {
            if (connectionErrorCodes.contains(simProvisioningResult.errorCode)) {
                return ConnectionError
            }
            // Connection codes are checked first. UserError needs both codes to be in
            // userErrorCodes, for example errorCode 0 with operation code 0. A result with
            // errorCode 0 and operation code 5 falls through to ProviderError.
            if (userErrorCodes.contains(simProvisioningResult.errorCode) && userErrorCodes.contains(simProvisioningResult.subscriptionOperationCode)) {
                return UserError
            }
            return ProviderError
        }
    }
}
