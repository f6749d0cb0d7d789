/*
 * Fills the preferences and nfcDeviceComManager fields of an existing NfcActivity. injectMembers
 * resolves each provider once, preferences first, and assigns the results through the static
 * inject methods, which write the fields directly. Those fields must therefore be non-private, and
 * injectMembers has to run before the activity uses them.
 */
package app.mp;

import app.connection.NfcDeviceSession;
import app.core.Preferences;
import dagger.MembersInjector;

public final class SessionMembersInjector implements MembersInjector<NfcActivity> {
  private final javax.inject.Provider<Preferences> preferences;

  private final javax.inject.Provider<NfcDeviceSession> nfcDeviceComManager;

  public SessionMembersInjector(javax.inject.Provider<Preferences> preferences,
      javax.inject.Provider<NfcDeviceSession> nfcDeviceComManager) {
    this.preferences = preferences;
    this.nfcDeviceComManager = nfcDeviceComManager;
  }

  @Override
  public void injectMembers(NfcActivity instance) {
    injectPreferences(instance,preferences.get());
    injectNfcDeviceComManager(instance,nfcDeviceComManager.get());
  }

  public static void injectPreferences(NfcActivity instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectNfcDeviceComManager(NfcActivity instance, NfcDeviceSession nfcDeviceComManager) {
    instance.nfcDeviceComManager = nfcDeviceComManager;
  }
}
