/*
 * Serializable Gson model of a product with a "type" string and an "attributes" block, extending
 * IdentifiableItem; the companion holds two fixed id strings.
 */
package au.com.draviria.poc.android.models.responses.products

import au.com.draviria.poc.android.models.IdentifiableItem

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Products : IdentifiableItem(), Serializable{
    @SerializedName("type")
    val type: String? = null
    @SerializedName("attributes")
    val attributes: ProductsAttributes? = null

    companion object {
        const val ID_AYG = "0"
        const val ID_TALK_AND_TEXT_ONLY = "1234"
    }
}
