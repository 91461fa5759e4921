/*
 * Wraps the account response: the account sits in data, and services, subscriptions and products
 * share one flat included list, told apart by type. allServices filters out the services.
 * getDataForService joins a service to its subscriptions by relationship id, and each subscription
 * to its product, then bundles them with the account. Every lookup is a linear scan of included,
 * so the join grows quadratically with its size.
 */
package au.com.draviria.poc.android.models.responses

import com.google.gson.annotations.SerializedName

data class AccountAndAllResponse(
    @SerializedName("data") val data: Accounts? = null,
    @SerializedName("included") val included: List<ServicesSubscriptionsOrProductsResponse> = ArrayList()
) {

    /**
     * Rebuilt on every read. An item with a null type never matches, since the constant is
     * non-null.
     */
    val allServices: ArrayList<ServicesSubscriptionsOrProductsResponse>
        get() {
            val services: ArrayList<ServicesSubscriptionsOrProductsResponse> =
                ArrayList()
            for (include in included) {
                if (include.type.equals(
                        ServicesSubscriptionsOrProductsResponse.TYPE_SERVICES, ignoreCase = false)) {
                    services.add(include)
                }
            }
            return services
        }

    fun getDataForService(service: ServicesSubscriptionsOrProductsResponse): ServiceWithSubscriptionsAndProducts? {
        val includedSubscriptions =
            ArrayList<ServicesSubscriptionsOrProductsResponse>()
        val includedProducts = ArrayList<ServicesSubscriptionsOrProductsResponse>()

        for (include in included) {
            if (include.type.equals(
                    ServicesSubscriptionsOrProductsResponse.TYPE_SUBSCRIPTIONS,
                    ignoreCase = false)) {
                // A subscription is added once per matching id in the service's list, so duplicate
                // ids add it twice. Results follow included order, not relationship order.
                service.relationships?.subscriptions?.data?.forEach {
                    if (it.id.equals(include.id, ignoreCase = false)) {
                        includedSubscriptions.add(include)
                        // A subscription with no matching product adds nothing here, so the two
                        // lists need not line up by index.
                        getProductForSubscription(include)?.let { includedProducts.add(it) }
                    }
                }
            }
        }

        // Returns null whenever data is null, dropping any matches found above.
        return data?.let {
            ServiceWithSubscriptionsAndProducts(
                it,
                service,
                includedSubscriptions,
                includedProducts)
        }
    }

    private fun getProductForSubscription(include: ServicesSubscriptionsOrProductsResponse?): ServicesSubscriptionsOrProductsResponse? {
        for (product in included) {
            if (product.type.equals(
                    ServicesSubscriptionsOrProductsResponse.TYPE_PRODUCTS,
                    ignoreCase = false)) {
                if (product.id.equals(
                        include?.relationships?.product?.data?.id,
                        ignoreCase = false)) return product
            }
        }
        return null
    }
}
