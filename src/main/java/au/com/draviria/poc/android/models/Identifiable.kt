/*
 * Marks types exposing a nullable, read-only id string.
 */
package au.com.draviria.poc.android.models

interface Identifiable {
    val id: String?
}
