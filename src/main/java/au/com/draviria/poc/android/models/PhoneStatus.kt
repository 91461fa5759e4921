/*
 * Lists phone service statuses, each paired with a display string; fromValue maps such a string
 * back to its constant.
 */
package au.com.draviria.poc.android.models

import au.com.draviria.poc.android.services.MonitoringService
import java.util.NoSuchElementException

enum class PhoneStatus(val value: String? = null) {
    active("Active"),
    waitingForActivation("Waiting For Activation"),
    suspended("Suspended"),
    cancelled("Cancelled"),
    cancelledPortOutRequested("Cancelled - Port Out Requested"),
    disconnected("Disconnected"),
    portProcessing("Port Processing"),
    portRejected("Port Rejected"),
    portWithdrawn("Port Withdrawn"),
    changedPlan("Changed Plan"),
    orderWithdrawn("Order Withdrawn"),
    inProgress("In progress"),
    barred("Barred");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "In Progress" misses "In progress"; any miss,
         * including a duplicate-free but unknown string, records a parse_failure event and returns
         * null.
         */
        fun fromValue(value: String): PhoneStatus? {
            return try {
                PhoneStatus.values().first { it.value == value }
            } catch (e: NoSuchElementException) {
                MonitoringService.recordCustomErrorEvent("parse_failure", "Unknown phone status $value", null)
                null
            }
        }
    }
}
