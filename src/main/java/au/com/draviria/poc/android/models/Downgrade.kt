/*
 * Wraps nested data holding a subscription id, from JSON key id, and a type.
 */
package au.com.draviria.poc.android.models

import com.google.gson.annotations.SerializedName

class Downgrade {

    @SerializedName("data")
    var data: Data? = null
        private set

    inner class Data {

        @SerializedName("id")
        var subscriptionID: String? = null
            private set

        @SerializedName("type")
        var type: String? = null

        /**
         * setId lets outside code set the id despite its private setter.
         */
        fun setId(id: String?) {
            subscriptionID = id
        }
    }
}
