/*
 * Gson model for a relationship to one resource, with its links.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

class Relationship {
    @SerializedName("data")
    val data: RelationshipData? = null

    @SerializedName("links")
    val links: RelationshipLinks? = null
}
