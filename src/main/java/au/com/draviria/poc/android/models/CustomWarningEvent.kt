/*
 * Pairs a warning event's name with its description, both non-null.
 */
package au.com.draviria.poc.android.models

data class CustomWarningEvent(val name: String, val description: String)
