/*
 * Gson model of the relationships object, one nullable field per named relationship; subscriptions
 * and services hold lists of resources, while account, service and product each hold one.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

class Relationships {
    @SerializedName("subscriptions")
    val subscriptions: RelationshipDataArray? = null

    @SerializedName("services")
    val services: RelationshipDataArray? = null

    @SerializedName("account")
    val account: Relationship? = null

    @SerializedName("service")
    val service: Relationship? = null

    @SerializedName("downgrade")
    val downgrade: Downgrade? = null

    @SerializedName("product")
    val product: Relationship? = null
}
