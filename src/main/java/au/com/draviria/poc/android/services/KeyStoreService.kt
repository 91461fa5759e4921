/*
 * Manages one RSA key pair under a fixed alias in the Android Keystore. getPublicKey creates the
 * pair on first use and then reads its certificate, while getPrivateKey only reads an existing
 * entry. Both return null when the keystore cannot be loaded. The 3072-bit key with PKCS#1
 * encryption padding matches the "RSA/ECB/PKCS1Padding" transformation that CipherService uses.
 */
package au.com.draviria.poc.android.services

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import au.com.draviria.poc.android.helpers.Logger

import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar

import javax.security.auth.x500.X500Principal

class KeyStoreService(private val context: Context) {

  private val keyAlias = "draviria_flutter_alias"
  private val providerName = "AndroidKeyStore"

  fun getPublicKey(): PublicKey? {
    val keyStore = getKeyStore() ?: return null
    // The result of generateKeyPair is discarded, so the newly stored entry is fetched again on
    // the next line.
    if (keyStore.getEntry(keyAlias, null) == null) {
      createKeys()
    }
    val privateKeyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
    return privateKeyEntry.certificate.publicKey
  }

  fun getPrivateKey(): PrivateKey? {
    val keyStore = getKeyStore() ?: return null
    val privateKeyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.PrivateKeyEntry
    return privateKeyEntry.privateKey
  }

  /**
   * Each call loads a fresh handle on AndroidKeyStore. A failure is reported to MonitoringService
   * as an error and turned into null.
   */
  private fun getKeyStore(): KeyStore? {
    try {
      val keyStore = KeyStore.getInstance(providerName)
      keyStore.load(null)

      Logger.d("loaded keystore with aliases")

      for (alias in keyStore.aliases()) {
        Logger.d(alias)
      }

      return keyStore
    } catch (e: Exception) {
      MonitoringService.recordCustomErrorEvent(
        "keystore_error",
        "failed to load keystore",
        e.message
      )
      e.printStackTrace()
    }

    Logger.d("failed to load keystore, returning null")

    return null
  }

  @Synchronized
  private fun createKeys() {
    val startDate = Calendar.getInstance()
    val endDate = Calendar.getInstance()
    // The certificate is valid from now until 25 years later.
    endDate.add(Calendar.YEAR, 25)
    val keyPairGenerator = KeyPairGenerator.getInstance(
      KeyProperties.KEY_ALGORITHM_RSA, providerName
    )
    // Before API 23 the key is described with KeyPairGeneratorSpec. From API 23
    // KeyGenParameterSpec lists the allowed purposes, digest and padding, and using the key needs
    // no user authentication.
    val spec: AlgorithmParameterSpec = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      KeyPairGeneratorSpec.Builder(context)
        .setAlias(keyAlias)
        .setSubject(X500Principal("CN=$keyAlias"))
        .setSerialNumber(BigInteger.valueOf(1))
        .setStartDate(startDate.time)
        .setEndDate(endDate.time)
        .setKeySize(3072)
        .build()
    } else {
      KeyGenParameterSpec.Builder(
        keyAlias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
      )
        .setCertificateSubject(X500Principal("CN=$keyAlias"))
        .setDigests(KeyProperties.DIGEST_SHA256)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
        .setUserAuthenticationRequired(false)
        .setCertificateSerialNumber(BigInteger.valueOf(1))
        .setCertificateNotBefore(startDate.time)
        .setCertificateNotAfter(endDate.time)
        .setKeySize(3072)
        .build()
    }

    keyPairGenerator.initialize(spec)
    keyPairGenerator.generateKeyPair()

    Logger.d("generated new key pair")
  }
}
