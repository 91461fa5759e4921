/*
 * Gson model holding the string under the JSON key "self", or null when absent.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

class LinksSelf {
    @SerializedName("self")
    val self: String? = null
}
