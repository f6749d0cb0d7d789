/*
 * Keeps a random secret key on disk, wrapped by an RSA key pair held in the Android keystore, and
 * hands it out as hex text. The constructor makes sure the pair exists under the given alias and
 * sets up the wrapping cipher. getEncodedKey then reads and unwraps the file. If the file is
 * missing or cannot be unwrapped, it deletes the file, generates a new key, wraps it with the
 * public key and writes it. Checked exceptions leave unchanged through sneakyThrow.
 */
package app.cloud.store;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.google.common.io.Files;

import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.LogManager;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCipher {

    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(KeyStoreCipher.class);
    /**
     * The public half wraps the secret key and the private half unwraps it.
     */
    private KeyPair keyPair;
    /**
     * Holds the wrapped key bytes, stored as "dbKey" under the app's files directory.
     */
    private File keyFile;
    /**
     * One cipher is shared by wrap and unwrap. Each of them re-initializes it first, so the mode
     * from an earlier call never carries over.
     */
    private Cipher cipher;

    public KeyStoreCipher(final Context context, final String alias, final String wrapMode) {
        try {
            cipher = Cipher.getInstance(wrapMode);
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded, with null parameters for this provider, before aliases
            // can be queried.
            keyStore.load(null);

            if (!keyStore.containsAlias(alias)) {
                createKeyPair(context, alias);
            }
            // The entry is cast to a private key entry, and its certificate supplies the public
            // key used for wrapping.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
            keyFile = new File(context.getFilesDir(), "dbKey");

        } catch (NoSuchPaddingException | NoSuchAlgorithmException | KeyStoreException | CertificateException |
                IOException | UnrecoverableEntryException e) {
            throw sneakyThrow(e);
        }
    }

    private static void createKeyPair(final Context context, final String alias) {
        try {
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            // The certificate is valid from now until 100 years later, so a key created in year N
            // expires in year N+100. The subject is "CN=" followed by the alias, with serial
            // number 1.
            end.add(Calendar.YEAR, 100);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=" + alias))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            java.security.KeyPairGenerator
                    kpg = java.security.KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(spec);
            // The returned pair is not kept here. Generating it stores it in the keystore under
            // the alias, where the constructor reads it back.
            kpg.generateKeyPair();
        } catch (NoSuchProviderException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    private SecretKey generateSecretKey() {
        try {
            return KeyGenerator.getInstance("HmacSHA512").generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns null when the file is absent or unwrapping fails. With deleteFileOnException set,
     * the unreadable file is removed so that getEncodedKey writes a fresh one.
     */
    private SecretKey readCipherFile(final boolean deleteFileOnException) {
        SecretKey key = null;
        if (keyFile.exists()) {
            try {
                key = unwrapKey(Files.toByteArray(keyFile));
            } catch (Exception e) {
                LOG.warn("could not read cipher file", e);
                if (deleteFileOnException) {
                    if (!keyFile.delete()) {
                        LOG.warn("could not clear cipher file", e);
                    }
                }
            }
        }
        return key;
    }

    private SecretKey unwrapKey(final byte[] wrappedKey) throws InvalidKeyException, NoSuchAlgorithmException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        return (SecretKey) cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }

    private byte[] wrapKey(final SecretKey keyInstance) {
        try {
            cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
            return cipher.wrap(keyInstance);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public String getEncodedKey() {
        // A readable file always wins. A new key is made only when none could be read, and it
        // replaces whatever an unreadable file held.
        SecretKey key = readCipherFile(true);
        if (key == null) {
            try {
                key = generateSecretKey();
                Files.write(wrapKey(key), keyFile);
            } catch (Exception e) {
                LOG.warn("could not create cipher file", e);
                throw sneakyThrow(e);
            }
        }
        // The raw key bytes are returned as hex text.
        return ByteUtils.encodeHex(key.getEncoded());
    }

    // rethrows the given exception unchanged, also when it is a checked one
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
