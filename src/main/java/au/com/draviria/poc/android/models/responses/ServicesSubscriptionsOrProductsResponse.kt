/*
 * One item of the included list: a service, subscription or product, identified by its inherited
 * type string matched against the companion constants. The three typed getters each cast the one
 * shared attributes object, so a caller must use the getter that matches the item's type. dataId
 * reads the product id from relationships.
 */
package au.com.draviria.poc.android.models.responses

import au.com.draviria.poc.android.models.AttributesProducts
import au.com.draviria.poc.android.models.AttributesServices
import au.com.draviria.poc.android.models.AttributesSubscriptions
import au.com.draviria.poc.android.models.ServicesSubscriptionsOrProductsAttributes

import com.google.gson.annotations.SerializedName

data class ServicesSubscriptionsOrProductsResponse(
    @SerializedName("attributes") var attributes: ServicesSubscriptionsOrProductsAttributes
) : BaseResponse() {

    val servicesAttributes: AttributesServices?
        get() = attributes as AttributesServices?

    val subscriptionsAttributes: AttributesSubscriptions?
        get() = attributes as AttributesSubscriptions?

    val productsAttributes: AttributesProducts?
        get() = attributes as AttributesProducts?
    val dataId: String?
        get() = relationships?.product?.data?.id

    companion object {
        const val TYPE_SERVICES = "services"
        const val TYPE_SUBSCRIPTIONS = "subscriptions"
        const val TYPE_PRODUCTS = "products"
    }
}
