package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

/**
 * A JSON:API resource with its "id".
 */
open class IdentifiableItem : Identifiable {
    @SerializedName("id")
    override val id: String? = null
}
