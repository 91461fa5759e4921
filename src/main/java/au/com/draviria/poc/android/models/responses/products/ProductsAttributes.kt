/*
 * Serializable Gson model of a product's attributes; nullable fields stay null when their key is
 * absent, while validityPeriod keeps its default.
 */
package au.com.draviria.poc.android.models.responses.products

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ProductsAttributes:Serializable{
    @SerializedName("name")
    val name: String? = null

    @SerializedName("price")
    val price: Double? = null

    /**
     * A missing key leaves the default 0.
     */
    @SerializedName("validity-period")
    val validityPeriod: Int = 0

    @SerializedName("included-data")
    val includedData: Double? = null

    /**
     * Typed Any, so Gson picks the value by JSON kind: a number becomes a Double, and an object
     * becomes a map.
     */
    @SerializedName("included-credit")
    val includedCredit: Any? = null

    @SerializedName("unlimited-talk")
    val unlimitedTalk: Boolean? = null

    @SerializedName("unlimited-text")
    val unlimitedText: Boolean? = null
}
