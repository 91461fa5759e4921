/*
 * Relationship to many resources; "data" starts as an empty list, so an absent key leaves no null.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class RelationshipDataArray {
    @SerializedName("links")
    val links: RelationshipLinks? = null

    @SerializedName("data")
    val data: List<RelationshipData> = ArrayList()
}
