/*
 * Each get() builds a new ApplicationPreferences from a fresh draw on all four providers. Sharing
 * one preferences object therefore needs caching above this factory.
 */
package app.di2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;

import com.squareup.otto.Bus;
import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * Builds ApplicationPreferences through AppModule.provideApplicationPreferences, pulling each of its four
 * inputs from a separate provider.
 */
public final class ApplicationPreferencesFactory implements Factory<ApplicationPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> adapterProvider;

  /**
   * Despite its name, this provider supplies the Otto Bus that ApplicationPreferences is
   * constructed with.
   */
  private final Provider<Bus> settingsProvider;

  private final Provider<ProfileDescriptorSource> profileProvider;

  public ApplicationPreferencesFactory(AppModule module, Provider<Context> contextProvider,
      Provider<BluetoothAdapter> adapterProvider, Provider<Bus> settingsProvider,
      Provider<ProfileDescriptorSource> profileProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.adapterProvider = adapterProvider;
    this.settingsProvider = settingsProvider;
    this.profileProvider = profileProvider;
  }

  @Override
  public ApplicationPreferences get() {
    // The providers are queried in the order context, adapter, bus, profiles, which matches the
    // parameter order of provideApplicationPreferences.
    return provideInstance(module, contextProvider.get(), adapterProvider.get(), settingsProvider.get(), profileProvider.get());
  }

  /**
   * Same result as the constructor; the graph uses this static form to build the factory.
   */
  public static ApplicationPreferencesFactory create(AppModule module,
      Provider<Context> contextProvider, Provider<BluetoothAdapter> adapterProvider,
      Provider<Bus> settingsProvider, Provider<ProfileDescriptorSource> profileProvider) {
    return new ApplicationPreferencesFactory(module, contextProvider, adapterProvider, settingsProvider, profileProvider);
  }

  public static ApplicationPreferences provideInstance(AppModule module, Context context,
      BluetoothAdapter bluetoothAdapter, Bus settings,
      ProfileDescriptorSource integratedProfiles) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null. The
    // bluetoothAdapter argument itself can be null, because BluetoothAdapterFactory does not check
    // it.
    return checkNotNullFromProvides(module.provideApplicationPreferences(context, bluetoothAdapter, settings, integratedProfiles));
  }
}
