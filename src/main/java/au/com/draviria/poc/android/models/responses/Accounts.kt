/*
 * Account resource: Gson fills attributes alongside the inherited id, type, relationships and
 * links. The companion constant is a static label, separate from the instance type.
 */
package au.com.draviria.poc.android.models.responses

import au.com.draviria.poc.android.models.AccountAttributes

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Accounts : BaseResponse(), Serializable {

    @SerializedName("attributes")
    protected var attributes: AccountAttributes? = null

    companion object {
        const val type = "accounts"
    }
}
