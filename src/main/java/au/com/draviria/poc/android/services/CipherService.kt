/*
 * Encrypts and decrypts strings with the app's RSA key pair from KeyStoreService. encrypt uses the
 * public key, which KeyStoreService creates on first use, and decrypt uses the matching private
 * key. Both report failures to MonitoringService and return null rather than throwing.
 */
package au.com.draviria.poc.android.services

import android.content.Context
import android.os.Build

import au.com.draviria.poc.android.helpers.Logger

import javax.crypto.Cipher

class CipherService(private val context: Context) {

  private val cipherTransformation = "RSA/ECB/PKCS1Padding"
  private val cipherProviderForVersionBelow6 = "AndroidOpenSSL"
  private val cipherProviderForVersion6andAbove = "AndroidKeyStoreBCWorkaround"

  /**
   * The value is UTF-8 encoded and encrypted as one RSA block. A 3072-bit key gives a 384-byte
   * modulus and PKCS#1 padding uses 11 bytes, so at most 373 bytes fit. Longer input fails in
   * doFinal and yields null.
   */
  fun encrypt(value: String): ByteArray? {
    try {
      val keyStoreService = KeyStoreService(context)
      val publicKey = keyStoreService.getPublicKey() ?: return null
      val cipher = getRSACipher()

      cipher.init(Cipher.ENCRYPT_MODE, publicKey)
      return cipher.doFinal(value.encodeToByteArray())
    } catch (e: Exception) {
      MonitoringService.recordCustomWarningEvent(
        "keystore_error",
        "encrypt failed - ${e.message}"
      )
      e.printStackTrace()
    }

    Logger.d("failed to encrypt value, returning null")

    return null
  }

  fun decrypt(value: ByteArray): String? {
    try {
      val keyStoreService = KeyStoreService(context)
      // decrypt never creates the key pair; it relies on one already made through encrypt.
      val privateKey = keyStoreService.getPrivateKey() ?: return null
      val cipher = getRSACipher()

      cipher.init(Cipher.DECRYPT_MODE, privateKey)
      val output = cipher.doFinal(value)

      if (output != null) {
        return String(output)
      }
    } catch (e: Exception) {
      MonitoringService.recordCustomWarningEvent(
        "keystore_error",
        "decrypt failed - ${e.message}"
      )
      e.printStackTrace()
    }

    Logger.d("failed to decrypt value, returning null")

    return null
  }

  private fun getRSACipher(): Cipher {
    val cipher = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // use AndroidOpenSSL for below M version
      Cipher.getInstance(cipherTransformation, cipherProviderForVersionBelow6)
    } else {
      // use the keystore workaround provider for M and above
      Cipher.getInstance(cipherTransformation, cipherProviderForVersion6andAbove)
    }
    return cipher
  }
}
