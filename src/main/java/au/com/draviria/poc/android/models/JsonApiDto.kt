package au.com.draviria.poc.android.models

import java.io.Serializable

/**
 * A model read from a JSON:API document, whose "data" and "attributes" nodes
 * JsonApiTypeAdapterFactory flattens into it.
 */
abstract class JsonApiDto : Serializable
