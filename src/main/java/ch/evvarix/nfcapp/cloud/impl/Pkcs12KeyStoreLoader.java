package ch.evvarix.nfcapp.cloud.impl;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Loads PKCS12 key stores from raw resources.
 */
public class Pkcs12KeyStoreLoader {

    Context context;

    /**
     * Constructor.
     *
     * @param context used to open the raw key store resource.
     */
    public Pkcs12KeyStoreLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null only when the PKCS12 type is unavailable. An unknown resource id throws from
     * openRawResource, and that exception is not caught here.
     */
    public KeyStore loadKeyStore(int pkcsFileResourceId) {
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("PKCS12");
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
        Resources resources = this.context.getResources();
        char[] keyStorePassphrase = "password".toCharArray();
        InputStream keyStoreStream = resources.openRawResource(pkcsFileResourceId);
        try {
            ks.load(keyStoreStream, keyStorePassphrase);
        } catch (Exception e) {
            // a key store that failed to load is still returned
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not load succeeded. A failed close is only logged.
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ks;
    }
}
