/*
 * Keeps the app's session, sign-in, token, enrolment and widget state as key/value pairs in one
 * shared preferences file, reached through StorageService.getInstance. Every instance reads and
 * writes the same companion-held preferences handle, so all wrappers see each other's writes. Most
 * getters return null or 0 for an absent key, and a few fall back to a related key. The enrolment
 * device key, and the check in isSecureStorageSupported, pass through CipherService and are stored
 * as unwrapped Base64 text.
 */
package au.com.draviria.poc.android.services

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.core.content.edit
import au.com.draviria.poc.android.models.responses.auth.OAuthTokenResponse
import au.com.draviria.poc.android.viewModels.ViewModel
import java.util.LinkedHashMap
import java.util.UUID

/**
 * Wraps the single private preferences file "Draviria". Each key below is one stored field, and
 * every write goes through androidx edit {}, which applies asynchronously.
 */
class StorageService private constructor(private val context: Context) {
    companion object {
        private lateinit var instance: StorageService
        private lateinit var sharedPreferences: SharedPreferences

        private const val sharedPreferencesName = "Draviria"

        const val KEY_KEYSTORE_VERIFIER = "keystore_verifier"
        const val KEY_SESSION_ID = "session_id"
        const val KEY_LAST_VIEWED_MSN = "last_viewed_msn"

        const val KEY_IDP_ID = "id"
        const val KEY_IDP_MOBILE_CUSTOMER_ID = "mobile_customer_id"
        const val KEY_IDP_LAST_LOGGED_IN_MSN = "last_logged_in_msn"

        const val KEY_IDP_ACCESS_TOKEN = "sso_access_token"
        const val KEY_IDP_REFRESH_TOKEN = "sso_refresh_token"
        const val KEY_IDP_LOGIN_TOKEN = "sso_login_token"
        const val KEY_IDP_EXPIRY_IN_SECONDS = "sso_expiry_in_seconds"
        const val KEY_IDP_CREATED_AT_IN_SECONDS = "sso_created_at_in_seconds"

        const val KEY_ENROLMENT_ID = "enrolment_id"
        const val KEY_ENROLMENT_DEVICE_KEY = "enrolment_device_key"
        const val KEY_ENROLMENT_DEVICE_TOKEN = "enrolment_device_token"

        const val KEY_WIDGET_VIEW_MODELS = "view_models"
        const val KEY_WIDGET_LAST_REQUEST_TIME = "last_widget_request_time_millis"

        /**
         * Each call builds a new wrapper bound to the given context and replaces the stored
         * instance. The preferences handle is opened only on the first call, using that caller's
         * context, and the lock plus second check keeps concurrent first callers from opening it
         * twice.
         */
        fun getInstance (context: Context): StorageService {
            instance = StorageService(context)
            if (!::sharedPreferences.isInitialized) {
                synchronized (StorageService::class.java) {
                    if (!::sharedPreferences.isInitialized) {
                        sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
                    }
                }
            }

            return instance
        }
    }

    /**
     * Does a full round trip: encrypt a known string, store it as Base64, read it back, decrypt it
     * and compare. Returns false if encryption yields null, the read finds nothing, or the
     * decrypted text differs. The read sees the value just put because apply updates the in-memory
     * copy at once.
     */
    fun isSecureStorageSupported (): Boolean {
        val testValue = "test_value"
        val encryptedData = CipherService(context).encrypt(testValue) ?: return false
        val encodedValue = Base64.encodeToString(encryptedData, Base64.NO_WRAP)

        sharedPreferences.edit {
            putString(KEY_KEYSTORE_VERIFIER, encodedValue)
        }

        val encodedEnrolmentDeviceKey = sharedPreferences.getString(KEY_KEYSTORE_VERIFIER, null) ?: return false
        val enrolmentDeviceKey = CipherService(context).decrypt(Base64.decode(encodedEnrolmentDeviceKey, Base64.NO_WRAP))

        return enrolmentDeviceKey == testValue
    }

    /**
     * A fresh UUID is made on every call but is kept only when nothing is stored yet; equality
     * with the fallback marks that first-run case. Example: the first call stores UUID A, later
     * calls return A, and their own new UUIDs are dropped.
     */
    fun getSessionId (): String {
        val sessionId = UUID.randomUUID().toString()
        val sharedPreferenceSessionId = sharedPreferences.getString(KEY_SESSION_ID, null) ?: sessionId

        if (sessionId == sharedPreferenceSessionId) {
            sharedPreferences.edit {
                putString(KEY_SESSION_ID, sharedPreferenceSessionId)
            }
        }

        return sharedPreferenceSessionId
    }

    /**
     * Falls back to the last logged-in MSN when no MSN has been viewed yet.
     */
    fun getLastViewedMsn (): String? {
        return sharedPreferences.getString(KEY_LAST_VIEWED_MSN, null) ?: getIdpLastLoggedInMsn()
    }

    fun setLastViewedMsn (msn: String?) {
        sharedPreferences.edit {
            putString(KEY_LAST_VIEWED_MSN, msn)
        }
    }

    fun getIdpId (): String? {
        return sharedPreferences.getString(KEY_IDP_ID, null)
    }

    fun setIdpId (idpId: String?) {
        sharedPreferences.edit {
            putString(KEY_IDP_ID, idpId)
        }
    }

    /**
     * Falls back to the stored IDP id when no mobile customer id is stored.
     */
    fun getIdpMobileCustomerId (): String? {
        return sharedPreferences.getString(KEY_IDP_MOBILE_CUSTOMER_ID, null) ?:
            sharedPreferences.getString(KEY_IDP_ID, null)
    }

    fun setIdpMobileCustomerId (mobileCustomerId: String?) {
        sharedPreferences.edit {
            putString(KEY_IDP_MOBILE_CUSTOMER_ID, mobileCustomerId)
        }
    }

    fun getIdpLastLoggedInMsn (): String? {
        return sharedPreferences.getString(KEY_IDP_LAST_LOGGED_IN_MSN, null)
    }

    fun setIdpLastLoggedInMsn (lastLoggedInMsn: String?) {
        sharedPreferences.edit {
            putString(KEY_IDP_LAST_LOGGED_IN_MSN, lastLoggedInMsn)
        }
    }

    fun getIdpAccessToken (): String? {
        return sharedPreferences.getString(KEY_IDP_ACCESS_TOKEN, null)
    }

    /**
     * The token setters take a StringBuffer and store its text; a null argument puts null, which
     * removes the key.
     */
    fun setIdpAccessToken (accessToken: StringBuffer?) {
        sharedPreferences.edit {
            putString(KEY_IDP_ACCESS_TOKEN, accessToken?.toString())
        }
    }

    fun getIdpRefreshToken (): String? {
        return sharedPreferences.getString(KEY_IDP_REFRESH_TOKEN, null)
    }

    fun setIdpRefreshToken (refreshToken: StringBuffer?) {
        sharedPreferences.edit {
            putString(KEY_IDP_REFRESH_TOKEN, refreshToken?.toString())
        }
    }

    fun getIdpLoginToken (): String? {
        return sharedPreferences.getString(KEY_IDP_LOGIN_TOKEN, null)
    }

    fun setIdpLoginToken (loginToken: StringBuffer?) {
        sharedPreferences.edit {
            putString(KEY_IDP_LOGIN_TOKEN, loginToken?.toString())
        }
    }

    fun getIdpExpiryInSeconds (): Int {
        return sharedPreferences.getInt(KEY_IDP_EXPIRY_IN_SECONDS, 0)
    }

    fun setIdpExpiryInSeconds (expiryInSeconds: Int) {
        sharedPreferences.edit {
            putInt(KEY_IDP_EXPIRY_IN_SECONDS, expiryInSeconds)
        }
    }

    /**
     * Reads the value as a Long first, and on ClassCastException reads it as an Int, which is how
     * setIdpCreatedAtInSeconds stores it. Example: an Int 1000 makes getLong throw, so getInt
     * returns 1000; a Long 1000 is returned directly. Any other exception gives 0, and a 0 result
     * triggers one more Int read. A Long beyond Int range is truncated by toInt.
     */
    fun getIdpCreatedAtInSeconds (): Int {
        // The value may have been stored either as a Long or as an Int
        var createdAt = try {
            sharedPreferences.getLong(KEY_IDP_CREATED_AT_IN_SECONDS, 0).toInt()
        } catch (e: Exception) {
            when (e) {
                is ClassCastException -> {
                    sharedPreferences.getInt(KEY_IDP_CREATED_AT_IN_SECONDS, 0)
                }
                else -> 0
            }
        }
        if (createdAt == 0) createdAt = sharedPreferences.getInt(KEY_IDP_CREATED_AT_IN_SECONDS, 0)

        return createdAt
    }

    fun setIdpCreatedAtInSeconds (createdAtInSeconds: Int) {
        sharedPreferences.edit {
            putInt(KEY_IDP_CREATED_AT_IN_SECONDS, createdAtInSeconds)
        }
    }

    /**
     * Each setter runs its own edit, so the fields are applied one by one rather than as one
     * batch. Missing owner fields or tokens clear their keys, while expiry and creation time are
     * written only when present, so earlier values survive a response without them.
     */
    fun setIdpKeyValues (oAuthTokenResponse: OAuthTokenResponse) {
        this.setIdpId(oAuthTokenResponse.mResourceOwnerResponse?.id)
        this.setIdpMobileCustomerId(oAuthTokenResponse.mResourceOwnerResponse?.externalIds?.mobileCustomerId)
        this.setIdpLastLoggedInMsn(oAuthTokenResponse.mResourceOwnerResponse?.externalIds?.lastLoggedInMSN)

        this.setIdpAccessToken(oAuthTokenResponse.accessToken)
        this.setIdpLoginToken(oAuthTokenResponse.loginToken)
        this.setIdpRefreshToken(oAuthTokenResponse.refreshToken)

        oAuthTokenResponse.expiryInSeconds?.let {
            this.setIdpExpiryInSeconds(it)
        }

        oAuthTokenResponse.createdAt?.let {
            this.setIdpCreatedAtInSeconds(it)
        }
    }

    /**
     * Returns 0 when no request time has been stored.
     */
    fun getWidgetLastRequestTime (): Long {
        return sharedPreferences.getLong(KEY_WIDGET_LAST_REQUEST_TIME, 0)
    }

    fun setWidgetLastRequestTime (widgetLastRequestTime: Long) {
        sharedPreferences.edit {
            putLong(KEY_WIDGET_LAST_REQUEST_TIME, widgetLastRequestTime)
        }
    }

    fun getWidgetViewModels(): LinkedHashMap<String, ViewModel>? {
        return JsonService().deserializeViewModel(sharedPreferences.getString(KEY_WIDGET_VIEW_MODELS, null))
    }

    /**
     * A null map removes the stored JSON. If serialization returns null, nothing is written and
     * the previously stored models stay in place.
     */
    fun setWidgetViewModels(widgetViewModels: LinkedHashMap<String, ViewModel>?) {
        if (widgetViewModels == null) {
            sharedPreferences.edit {
                putString(KEY_WIDGET_VIEW_MODELS, null)
            }
            return
        }

        val serializedViewModels = JsonService().serializeViewModel(widgetViewModels)
        serializedViewModels?.let {
            sharedPreferences.edit {
                putString(KEY_WIDGET_VIEW_MODELS, it)
            }
        }
    }

    fun getEnrolmentId (): String? {
        return sharedPreferences.getString(KEY_ENROLMENT_ID, null)
    }

    fun setEnrolmentId (enrolmentId: String) {
        sharedPreferences.edit {
            putString(KEY_ENROLMENT_ID, enrolmentId)
        }
    }

    /**
     * Putting null removes the key, so getEnrolmentId returns null afterwards.
     */
    fun removeEnrolmentId () {
        sharedPreferences.edit {
            putString(KEY_ENROLMENT_ID, null)
        }
    }

    /**
     * Reverses setEnrolmentDeviceKey: Base64 text is decoded without line wrapping, then decrypted
     * by CipherService.
     */
    fun getEnrolmentDeviceKey (): String? {
        val encodedEnrolmentDeviceKey = sharedPreferences.getString(KEY_ENROLMENT_DEVICE_KEY, null) ?: return null

        return CipherService(context).decrypt(Base64.decode(encodedEnrolmentDeviceKey, Base64.NO_WRAP))
    }

    /**
     * If encryption returns null the method returns silently and any previously stored key is left
     * unchanged.
     */
    fun setEnrolmentDeviceKey (enrolmentDeviceKey: String) {
        val encryptedData = CipherService(context).encrypt(enrolmentDeviceKey) ?: return
        val encodedValue = Base64.encodeToString(encryptedData, Base64.NO_WRAP)

        sharedPreferences.edit {
            putString(KEY_ENROLMENT_DEVICE_KEY, encodedValue)
        }
    }

    fun removeEnrolmentDeviceKey () {
        sharedPreferences.edit {
            putString(KEY_ENROLMENT_DEVICE_KEY, null)
        }
    }

    fun getEnrolmentDeviceToken (): String? {
        return sharedPreferences.getString(KEY_ENROLMENT_DEVICE_TOKEN, null)
    }

    fun setEnrolmentDeviceToken (enrolmentDeviceToken: String) {
        sharedPreferences.edit {
            putString(KEY_ENROLMENT_DEVICE_TOKEN, enrolmentDeviceToken)
        }
    }

    fun removeEnrolmentDeviceToken () {
        sharedPreferences.edit {
            putString(KEY_ENROLMENT_DEVICE_TOKEN, null)
        }
    }

    /**
     * Removes every key in the file, including the session id and the keystore check value, so the
     * next getSessionId call stores a new UUID.
     */
    fun clear () {
        sharedPreferences.edit {
            clear()
        }
    }
}
