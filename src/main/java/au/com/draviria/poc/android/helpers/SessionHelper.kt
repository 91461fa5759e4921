package au.com.draviria.poc.android.helpers

object SessionHelper {
    /**
     * Counts as expired 60 seconds early: created 1000, expires 3600 stays valid through second
     * 4540.
     */
    fun isNonExpiredSSOAccessToken(createdAtInSeconds: Int, expiresInSeconds: Int): Boolean {
        val currentTimeSeconds = System.currentTimeMillis() / 1000

        // Check the current access token expires at "createdAtInSeconds + expiresInSeconds",
        // minus 1 minute
        return currentTimeSeconds <= (createdAtInSeconds + expiresInSeconds - 60)
    }
}
