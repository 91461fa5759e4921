/*
 * Identifies a linked resource by its "id" and "type" strings.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

class RelationshipData {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("type")
    val type: String? = null
}
