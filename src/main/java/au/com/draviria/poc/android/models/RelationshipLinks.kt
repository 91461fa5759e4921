/*
 * Parses the "related" URL with Uri on each read to derive its path and segments.
 */
package au.com.draviria.poc.android.models

import android.net.Uri
import com.google.gson.annotations.SerializedName

class RelationshipLinks {
    @SerializedName("related")
    val related: String? = null

    val path: String?
        get() = Uri.parse(related).path

    val application: String
        get() {
            // Indexing fails if the path is empty.
            return Uri.parse(related).pathSegments[0]
        }

    val id: String?
        get() = Uri.parse(related).lastPathSegment
}
