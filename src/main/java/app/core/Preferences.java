package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DemoModeProfileDescriptor;

/**
 * The app-level view of the settings the screens ask: app name and version, and the switches
 * derived from ApplicationPreferences.
 */
public class Preferences {

    private final Context context;
    private final ApplicationPreferences applicationPreferences;

    public Preferences(Context context, ApplicationPreferences applicationPreferences) {
        this.context = context;
        this.applicationPreferences = applicationPreferences;
    }

    public ApplicationPreferences getApplicationPreferences() {
        return applicationPreferences;
    }

    public ApplicationPreferences getPreferences() {
        return applicationPreferences;
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    /**
     * The version name from the manifest, after the given prefix.
     */
    public String getVersion(String prefix) {
        try {
            return prefix + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAppVersion(String prefix) {
        return getVersion(prefix);
    }

    public boolean isDebugEnabled() {
        return applicationPreferences.isDebugEnabled();
    }

    public boolean isDebugMenuEnabled() {
        return applicationPreferences.isDebugEnabled();
    }

    /**
     * True when a Bluetooth converter is supported and one is chosen: the device is then reached
     * through the converter's NFC, not the phone's.
     */
    public boolean isConverterInUse() {
        return applicationPreferences.isBluetoothConverterSupported()
                && applicationPreferences.getBluetoothConverter() != null;
    }

    public boolean isConverterEnabled() {
        return applicationPreferences.isBluetoothConverterSupported();
    }

    public boolean isConverterDebugEnabled() {
        return isDebugEnabled() && isConverterEnabled();
    }

    /**
     * Profiles can be reloaded only when external profiles are in use.
     */
    public boolean isReloadAllowed() {
        return applicationPreferences.isExternalProfilesEnabled();
    }

    public boolean isDummyLoginEnabled() {
        return applicationPreferences.isCloudLoginEnabled();
    }

    public boolean isCloudLoginEnabled() {
        return applicationPreferences.isCloudLoginEnabled();
    }

    public DemoModeProfileDescriptor getDemoModeProfile() {
        return applicationPreferences.getDemoModeProfile();
    }
}
