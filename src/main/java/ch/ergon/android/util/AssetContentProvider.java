/*
 * Serves files from the app's asset folder through a content provider, so other code can hand out
 * content URIs that resolve to bundled assets. On creation the provider keeps the AssetManager and
 * looks up its own authority through the package manager, then stores a content-scheme base URI in
 * a static field. buildAssetUri appends an asset path to that base, and openAssetFile turns an
 * incoming URI back into an asset name and opens it. The base URI is shared by every caller, so
 * buildAssetUri works only after onCreate or setContentUri has run; the query and change methods
 * return null or 0.
 */
package ch.ergon.android.util;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.google.common.base.Preconditions;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AssetContentProvider extends ContentProvider {

    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(AssetContentProvider.class);

    /**
     * Null until setContentUri runs; buildAssetUri fails fast on null instead of building a broken
     * URI.
     */
    private static Uri contentUri;
    private AssetManager assetManager;

    public static void setContentUri(String authority) {
        contentUri = Uri.parse(authority);
    }

    public static Uri buildAssetUri(String assetPath) {
        Preconditions.checkNotNull(contentUri, AssetContentProvider.class.getSimpleName() +
                ".contentUri has not been initialized yet");
        return Uri.withAppendedPath(contentUri, assetPath);
    }

    /**
     * Looks up the authority the manifest declares for this provider class. API 33 and later use
     * the ComponentInfoFlags overload, older releases the int-flag one. If the component is not
     * found, the error is only logged and contentUri keeps its previous value, possibly null.
     */
    public void initContentUri() {
        Context appContext = getContext().getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();
        try {
            ProviderInfo providerInfo;
            ComponentName providerName = new ComponentName(appContext, getClass().getName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                providerInfo = packageManager.getProviderInfo(providerName, PackageManager.ComponentInfoFlags.of(0L));
            } else {
                providerInfo = packageManager.getProviderInfo(providerName, 0);
            }
            setContentUri(ContentResolver.SCHEME_CONTENT + "://" + providerInfo.authority);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.exception(e, "failed to initialize static field contentUri");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        initContentUri();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetName = uri.getPath().substring(1); // skip leading /
        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            // openAssetFile may only throw FileNotFoundException, so every IOException from
            // openFd, including one for an asset stored compressed, is reported as a missing
            // asset.
            throw new FileNotFoundException("No asset found: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
