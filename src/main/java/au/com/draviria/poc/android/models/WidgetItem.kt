/*
 * Mutable holder for widget display values; every property has a default, so an empty instance can
 * be built and then filled in field by field.
 */
package au.com.draviria.poc.android.models

data class WidgetItem (
    var text: String? = null,
    var isTB: Boolean = false,
    var isRoamingTB: Boolean = false,
    var currentData: String? = null,
    var roamingData: String? = null,
    var roamingTalk: String? = null,
    var roamingText: String? = null,
    var roamingExpiryDays: String? = null,
    var totalDataAllowance: String? = null,
    var maxProgress: Int = 0,
    var currentProgress: Int = 0,
    var credit: String? = null
)
