package au.com.draviria.poc.android.exceptions

import java.io.IOException

/**
 * No network, or the connectivity check host cannot be reached.
 */
class ConnectivityLostException : IOException("No internet connection")
