/*
 * Holds a host URL and an optional client id, null by default.
 */
package au.com.draviria.poc.android.models

data class IdpConfig(
  val hostUrl: String,
  val clientId: String? = null,
)
