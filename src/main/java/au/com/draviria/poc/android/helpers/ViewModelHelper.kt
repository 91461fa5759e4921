/*
 * Statuses active, suspended and barred count as active. A string that fromValue cannot match
 * gives null, which gives false.
 */
package au.com.draviria.poc.android.helpers

import au.com.draviria.poc.android.models.PhoneStatus

object ViewModelHelper {
    fun isActive(phoneStatusParam: String): Boolean {
        val phoneStatus = PhoneStatus.fromValue(phoneStatusParam)
        return phoneStatus != null &&
                (phoneStatus == PhoneStatus.active
                        || phoneStatus == PhoneStatus.suspended
                        || phoneStatus == PhoneStatus.barred)
    }
}
