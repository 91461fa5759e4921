/*
 * Joined view of one service: its account, the service item, and the subscriptions and products
 * chosen for it by getDataForService. Each method scans these lists in order and returns the first
 * match or null. Subscriptions are found by id, primary flag or expiry date. Products are matched
 * by the subscription's product relationship id with no type check, so callers of the constructor
 * must pass only products in that list.
 */
package au.com.draviria.poc.android.models.responses

import au.com.draviria.poc.android.models.AttributesSubscriptions

class ServiceWithSubscriptionsAndProducts(
    val accounts: Accounts,
    val services: ServicesSubscriptionsOrProductsResponse,
    private val mIncludedSubscriptions: List<ServicesSubscriptionsOrProductsResponse>,
    private val mIncludedProducts: List<ServicesSubscriptionsOrProductsResponse>
) {

    /**
     * Entries with null attributes are skipped. The first entry flagged primary is the result.
     */
    fun getPrimarySubscription(): ServicesSubscriptionsOrProductsResponse? {
        for (include in mIncludedSubscriptions) {
            val subscriptionsAttributes: AttributesSubscriptions =
                include.subscriptionsAttributes
                    ?: continue

            // primarySubscription is nullable, so both false and null count as not primary.
            if (subscriptionsAttributes.primarySubscription == true) return include
        }
        return null
    }


    fun getSubscription(id: String?): ServicesSubscriptionsOrProductsResponse? {
        for (include in mIncludedSubscriptions) {
            // A null id matches the first subscription whose own id is null.
            if (include.id == id) return include
        }
        return null
    }

    /**
     * Returns the first subscription that has an expiry date, or null if its primary flag is unset.
     */
    fun getDataPackSubscription(): ServicesSubscriptionsOrProductsResponse? {
        for (include in mIncludedSubscriptions) {
            val subscriptionsAttributes = include.subscriptionsAttributes
            if (subscriptionsAttributes?.expiryDate != null) {
                // The search stops at the first dated entry, so a later dated entry flagged
                // primary is never reached.
                return if (subscriptionsAttributes.primarySubscription == null) null else include
            }
        }
        return null
    }

    /**
     * Finds given subscription's subscribed product.
     */
    fun getProductForSubscription(subscription: ServicesSubscriptionsOrProductsResponse?): ServicesSubscriptionsOrProductsResponse? {
        for (product in mIncludedProducts) {
            if (product.id == subscription?.dataId) return product
        }
        return null
    }

}
