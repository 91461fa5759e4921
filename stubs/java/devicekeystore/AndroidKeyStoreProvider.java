/*
 * Stand-in for the device's keystore, which Robolectric does not have: the JCA providers
 * "AndroidKeyStore" (a KeyStore of RSA key pairs kept in memory under their alias, and the RSA
 * KeyPairGenerator that takes the alias and key size from a KeyGenParameterSpec) and
 * "AndroidKeyStoreBCWorkaround" (the "RSA/ECB/PKCS1Padding" cipher). The cryptography is the
 * JDK's. Only what KeyStoreService and CipherService call. Written for this project; the device
 * (the start hosts) installs it when it starts, as the platform does.
 */
package devicekeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class AndroidKeyStoreProvider extends Provider {

	/** The device's key pairs by alias; they outlive the app, as on a device. */
	private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<String, KeyPair>();

	private AndroidKeyStoreProvider(String name) {
		super(name, "1.0", "device keystore stand-in");
	}

	/** Adds both providers, once, as the device does when it starts. */
	public static synchronized void install() {
		if (Security.getProvider("AndroidKeyStore") != null) {
			return;
		}
		AndroidKeyStoreProvider store = new AndroidKeyStoreProvider("AndroidKeyStore");
		store.putService(new Provider.Service(store, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
			@Override
			public Object newInstance(Object parameter) {
				return new Store();
			}
		});
		store.putService(new Provider.Service(store, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
			@Override
			public Object newInstance(Object parameter) {
				return new Generator();
			}
		});
		AndroidKeyStoreProvider cipher = new AndroidKeyStoreProvider("AndroidKeyStoreBCWorkaround");
		cipher.putService(new Provider.Service(cipher, "Cipher", "RSA/ECB/PKCS1Padding", RsaCipher.class.getName(), null, null) {
			@Override
			public Object newInstance(Object parameter) {
				return new RsaCipher();
			}
		});
		Security.addProvider(store);
		Security.addProvider(cipher);
	}

	/** The certificate of an entry: it hands back the pair's public key. */
	static final class KeyCertificate extends Certificate {
		private final PublicKey publicKey;

		KeyCertificate(PublicKey publicKey) {
			super("X.509");
			this.publicKey = publicKey;
		}

		@Override
		public PublicKey getPublicKey() {
			return publicKey;
		}

		@Override
		public byte[] getEncoded() {
			return publicKey.getEncoded();
		}

		@Override
		public void verify(PublicKey key) {
			throw new UnsupportedOperationException("not called by the app");
		}

		@Override
		public void verify(PublicKey key, String sigProvider) {
			throw new UnsupportedOperationException("not called by the app");
		}

		@Override
		public String toString() {
			return "key certificate " + publicKey.getAlgorithm();
		}
	}

	public static final class Store extends KeyStoreSpi {

		/**
		 * Ignores the stream and the password. Android's keystore throws an
		 * IllegalArgumentException when it is given a non-null stream.
		 */
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
			KeyPair pair = KEYS.get(alias);
			return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias));
		}

		/**
		 * Returns the JDK's RSA private key, whose encoded bytes can be read. A private key from
		 * Android's keystore cannot be exported.
		 */
		@Override
		public Key engineGetKey(String alias, char[] password) {
			KeyPair pair = KEYS.get(alias);
			return pair == null ? null : pair.getPrivate();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			Certificate certificate = engineGetCertificate(alias);
			return certificate == null ? null : new Certificate[] { certificate };
		}

		/**
		 * Returns a bare Certificate that only holds the public key. Android gives a self-signed
		 * X.509 certificate for a generated pair, so code here that casts to X509Certificate or
		 * calls verify fails.
		 */
		@Override
		public Certificate engineGetCertificate(String alias) {
			KeyPair pair = KEYS.get(alias);
			return pair == null ? null : new KeyCertificate(pair.getPublic());
		}

		/**
		 * Always null here. Android's keystore returns the date the entry was created.
		 */
		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		/**
		 * Android's keystore accepts imported keys and certificates. Here every set call throws,
		 * so entries come only from the generator.
		 */
		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made by the KeyPairGenerator");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made by the KeyPairGenerator");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("keys are made by the KeyPairGenerator");
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw new UnsupportedOperationException("not called by the app");
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("the keystore is not written out");
		}
	}

	/** Makes an RSA pair with the JDK and keeps it under the spec's alias. */
	public static final class Generator extends KeyPairGeneratorSpi {
		private KeyGenParameterSpec spec;

		@Override
		public void initialize(int keySize, SecureRandom random) {
			throw new UnsupportedOperationException("a KeyGenParameterSpec names the alias");
		}

		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
			}
			spec = (KeyGenParameterSpec) params;
		}

		/**
		 * Only the spec's alias and key size are used. Android also binds the key's purposes,
		 * paddings, digests and validity dates to the key and enforces them, and this pair carries
		 * none of them.
		 */
		@Override
		public KeyPair generateKeyPair() {
			try {
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
				rsa.initialize(spec.getKeySize());
				KeyPair pair = rsa.generateKeyPair();
				KEYS.put(spec.getKeystoreAlias(), pair);
				return pair;
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** "RSA/ECB/PKCS1Padding" through the JDK's cipher. */
	public static final class RsaCipher extends CipherSpi {
		private final Cipher rsa;

		public RsaCipher() {
			try {
				rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
			if (!"ECB".equalsIgnoreCase(mode)) {
				throw new NoSuchAlgorithmException(mode);
			}
		}

		@Override
		protected void engineSetPadding(String padding) throws NoSuchPaddingException {
			if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
				throw new NoSuchPaddingException(padding);
			}
		}

		@Override
		protected int engineGetBlockSize() {
			return rsa.getBlockSize();
		}

		@Override
		protected int engineGetOutputSize(int inputLen) {
			return rsa.getOutputSize(inputLen);
		}

		@Override
		protected byte[] engineGetIV() {
			return rsa.getIV();
		}

		@Override
		protected AlgorithmParameters engineGetParameters() {
			return rsa.getParameters();
		}

		@Override
		protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
			rsa.init(opmode, key, random);
		}

		@Override
		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			rsa.init(opmode, key, params, random);
		}

		@Override
		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
				throws InvalidKeyException, InvalidAlgorithmParameterException {
			rsa.init(opmode, key, params, random);
		}

		@Override
		protected byte[] engineUpdate(byte[] input, int offset, int len) {
			return rsa.update(input, offset, len);
		}

		@Override
		protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset)
				throws ShortBufferException {
			return rsa.update(input, offset, len, output, outputOffset);
		}

		@Override
		protected byte[] engineDoFinal(byte[] input, int offset, int len)
				throws IllegalBlockSizeException, BadPaddingException {
			return rsa.doFinal(input, offset, len);
		}

		@Override
		protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
				throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
			return rsa.doFinal(input, offset, len, output, outputOffset);
		}
	}
}
