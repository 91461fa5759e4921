/*
 * Retrofit interface for the mobile account API that emits the parsed account response as an
 * RxJava Observable; its header-name constant is shared with IdpEndpoints.
 */
package au.com.draviria.poc.android.network

import au.com.draviria.poc.android.models.responses.AccountAndAllResponse

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface DraviriaEndpoints {

    /**
     * Each argument becomes a path part, query parameter or header, so callers pass the token and
     * correlation id on every call; a null accountID makes Retrofit throw, while a null Device-Id
     * or Signature-Timestamp header is left out.
     */
    @Headers("Content-Type: application/vnd.api+json", "Accept: application/vnd.api+json")
    @GET("/mobile/accounts/{accountID}")
    fun all(
        @Path("accountID") accountID: String?,
        @Query("include") includes: String,
        @Query("filter[services.status]") state: String,
        @Header(HEADER_CORRELATION_ID) correlationId: String,
        @Header("Authorization") accessToken: String,
        @Header("Device-Id") device_id: String?,
        @Header("Signature-Timestamp") timeStamp: String?
        ):
        Observable<AccountAndAllResponse>

    companion object {
        const val HEADER_CORRELATION_ID = "Correlation-Id"
    }
}
