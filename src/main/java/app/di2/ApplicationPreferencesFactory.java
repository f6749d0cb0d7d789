package app.di2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;

import events.EventBus;
import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * Builds ApplicationPreferences through AppModule.providePreferences, pulling each of its four
 * inputs from a separate provider.
 */
public final class ApplicationPreferencesFactory implements InstanceSource<ApplicationPreferences> {
  private final AppModule module;

  private final InstanceProvider<Context> contextProvider;

  private final InstanceProvider<BluetoothAdapter> adapterProvider;

  private final InstanceProvider<EventBus> settingsProvider;

  private final InstanceProvider<ProfileDescriptorSource> profileProvider;

  public ApplicationPreferencesFactory(AppModule module, InstanceProvider<Context> contextProvider,
      InstanceProvider<BluetoothAdapter> adapterProvider, InstanceProvider<EventBus> settingsProvider,
      InstanceProvider<ProfileDescriptorSource> profileProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.adapterProvider = adapterProvider;
    this.settingsProvider = settingsProvider;
    this.profileProvider = profileProvider;
  }

  /**
   * All four providers are queried on every call, in this order: context, adapter, event bus,
   * profile source.
   */
  @Override
  public ApplicationPreferences get() {
    return provideInstance(module, contextProvider.get(), adapterProvider.get(), settingsProvider.get(), profileProvider.get());
  }

  public static ApplicationPreferencesFactory create(AppModule module,
      InstanceProvider<Context> contextProvider, InstanceProvider<BluetoothAdapter> adapterProvider,
      InstanceProvider<EventBus> settingsProvider, InstanceProvider<ProfileDescriptorSource> profileProvider) {
    return new ApplicationPreferencesFactory(module, contextProvider, adapterProvider, settingsProvider, profileProvider);
  }

  /**
   * Only the result is null-checked. The Bluetooth adapter may be null and passes through
   * unchecked, while a null preferences object is rejected.
   */
  public static ApplicationPreferences provideInstance(AppModule module, Context context,
      BluetoothAdapter bluetoothAdapter, EventBus settings,
      ProfileDescriptorSource integratedProfiles) {
    return checkNotNull(module.providePreferences(context, bluetoothAdapter, settings, integratedProfiles));
  }
}
