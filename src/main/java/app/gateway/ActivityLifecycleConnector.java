/*
 * Ties the Bluetooth converter connection to the app's started activities. After
 * registerLifecycleCallbacks, each activity start attaches the converter library to that activity
 * when Bluetooth is ready, then requests a connection. When the count of started activities drops
 * back to zero, a disconnect is requested. Connecting and disconnecting both act only when power
 * checking is enabled and Bluetooth is ready, and connecting is skipped if already connected to
 * the configured converter. onActivityForeground repeats the start-time work without touching the
 * count.
 */
package app.gateway;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.connection.NfcSettings;

import ch.ergon.android.util.LogManager;

public class ActivityLifecycleConnector {
  private final static LogManager.TagLogger LOG = new LogManager.TagLogger(ActivityLifecycleConnector.class);

  private final NfcSettings converterSettings;
  private final BluetoothPermissionChecker bluetoothState;
  private final ConverterConnectionManager converterController;
  /**
   * Counts activities between start and stop; 0 means none is visible. Only the callbacks below
   * change it.
   */
  private int startedActivityCount = 0;

  public ActivityLifecycleConnector(NfcSettings converterSettings,
                                    BluetoothPermissionChecker bluetoothState,
                                    ConverterConnectionManager converterController)
  {
    this.converterSettings = converterSettings;
    this.bluetoothState = bluetoothState;
    this.converterController = converterController;
  }

  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
      LOG.debug("Activity %s was started", activity.getClass().getSimpleName());
      startedActivityCount++;
      // Attaching happens on every start, so each newly started activity gets the library, not
      // just the first one.
      attachConverterLibrary(activity);
      if (startedActivityCount == 1) {
        LOG.debug("App came to foreground");
      }
      // Requested on every start, not only the first; connectToConverter skips the request when
      // the link to the configured converter already exists.
      connectToConverter();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
      LOG.debug("Activity %s was stopped", activity.getClass().getSimpleName());
      startedActivityCount--;
      // Disconnects only when the last started activity stops. Example: A starts (1), B starts
      // (2), A stops (1) and the link stays; B stops (0) and a disconnect is requested.
      if (startedActivityCount == 0) {
        LOG.debug("App went to background");
        disconnectFromConverter();
      }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  };

  /**
   * When Bluetooth is not ready, the activity is left unattached and only a debug line is written.
   */
  private void attachConverterLibrary(Activity activity) {
    if (!bluetoothState.isReadyForBluetooth()) {
      LOG.debug("Not attaching converter library to activity because bluetooth is disabled or location service is not available");
    } else {
      LOG.debug("Attaching converter library to activity");
      converterController.attachToActivity(activity);
    }
  }

  private void connectToConverter() {
    if (!converterSettings.isPowerCheckEnabled()) {
      LOG.debug("Not connecting to bluetooth converter (not in converter mode)");
    } else if (!bluetoothState.isReadyForBluetooth()) {
      LOG.debug("Not connecting to bluetooth converter because bluetooth is disabled or location service is not available");
    } else {
      // The target is read from settings on every call, so a changed converter choice takes effect
      // on the next start.
      PeripheralInfo converterId = converterSettings.getBluetoothConverter();
      if (!converterController.isConnectedTo(converterId)) {
        LOG.debug("Requesting connection to %s", converterId);
        converterController.connectToConverter(converterId);
      } else {
        LOG.debug("Not connecting to %s because we're already connected", converterId);
      }
    }
  }

  /**
   * Lets callers redo the attach and connect work for an activity without changing
   * startedActivityCount.
   */
  public void onActivityForeground(Activity activity) {
    attachConverterLibrary(activity);
    connectToConverter();
  }

  /**
   * Uses the same two checks as connecting, but has no already-connected check; the manager
   * receives the request whenever both checks pass.
   */
  public void disconnectFromConverter() {
    if (!converterSettings.isPowerCheckEnabled()) {
      LOG.debug("Not disconnecting from bluetooth converter (not in converter mode)");
    } else if (!bluetoothState.isReadyForBluetooth()) {
      LOG.debug("Not disconnecting from bluetooth converter because bluetooth is disabled or location service is not available");
    } else {
      LOG.debug("Requesting disconnection from bluetooth converter");
      converterController.disconnectFromConverter();
    }
  }

  public void registerLifecycleCallbacks(Application application) {
    LOG.debug("Registering activity lifecycle callbacks");
    // Until this runs, none of the callbacks above fire, so the count stays 0 and nothing connects
    // automatically.
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
  }
}
