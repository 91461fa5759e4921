/*
 * Base for JSON resources, with id from IdentifiableItem. Gson fills relationships, type and links
 * by reflection even though they are vals initialised to null, so they stay null when keys are
 * missing.
 */
package au.com.draviria.poc.android.models.responses

import au.com.draviria.poc.android.models.IdentifiableItem
import au.com.draviria.poc.android.models.LinksSelf
import au.com.draviria.poc.android.models.Relationships

import com.google.gson.annotations.SerializedName

open class BaseResponse : IdentifiableItem() {
    @SerializedName("relationships")
    val relationships: Relationships? = null

    @SerializedName("type")
    val type: String? = null

    @SerializedName("links")
    private val mLinksSelf: LinksSelf? = null

    val links: LinksSelf?
        get() = mLinksSelf

}
