/*
 * Dagger factory for ConfigurationUiImpl, built from nine providers. get pulls one value from
 * each, in constructor order, and passes them to newInstance. newInstance hands the
 * ButtonActionResolver on only as a resolveAction method reference, never as the resolver itself.
 * A new ConfigurationUiImpl is built on every get call.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.ProfileFileLoader;
import ch.evvarix.nfcapp.profile.UnitConverter;

import app.device.config.ConfigurationUi;

import reusable.text.ReusableTextComponentProvider;

public final class ConfigurationUiFactory implements dagger.internal.Factory<ConfigurationUiImpl> {
  private final javax.inject.Provider<Activity> activityProvider;

  private final javax.inject.Provider<ConfigurationUi> configurationModelProvider;

  private final javax.inject.Provider<UnitConverter> profileProvider;

  private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;

  /**
   * Its resolver is reduced to the resolveAction callback before it reaches ConfigurationUiImpl.
   */
  private final javax.inject.Provider<ButtonActionResolver> connectionProvider;

  private final javax.inject.Provider<TouchAreaManager> sessionProvider;

  private final javax.inject.Provider<ReusableTextComponentProvider> cacheProvider;

  private final javax.inject.Provider<ProfileFileLoader> deviceProvider;

  private final javax.inject.Provider<DeviceProfileFactory> factoryProvider;

  /**
   * Only stores the providers; nothing is fetched until get runs.
   */
  public ConfigurationUiFactory(
      javax.inject.Provider<Activity> activityProvider,
      javax.inject.Provider<ConfigurationUi> configurationModelProvider,
      javax.inject.Provider<UnitConverter> profileProvider,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider,
      javax.inject.Provider<ButtonActionResolver> connectionProvider,
      javax.inject.Provider<TouchAreaManager> sessionProvider,
      javax.inject.Provider<ReusableTextComponentProvider> cacheProvider,
      javax.inject.Provider<ProfileFileLoader> deviceProvider,
      javax.inject.Provider<DeviceProfileFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.configurationModelProvider = configurationModelProvider;
    this.profileProvider = profileProvider;
    this.preferencesProvider = preferencesProvider;
    this.connectionProvider = connectionProvider;
    this.sessionProvider = sessionProvider;
    this.cacheProvider = cacheProvider;
    this.deviceProvider = deviceProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Static creator matching the constructor, for callers that build the factory without calling
   * new.
   */
  public static ConfigurationUiFactory create(
      javax.inject.Provider<Activity> activityProvider,
      javax.inject.Provider<ConfigurationUi> configurationModelProvider,
      javax.inject.Provider<UnitConverter> profileProvider,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider,
      javax.inject.Provider<ButtonActionResolver> connectionProvider,
      javax.inject.Provider<TouchAreaManager> sessionProvider,
      javax.inject.Provider<ReusableTextComponentProvider> cacheProvider,
      javax.inject.Provider<ProfileFileLoader> deviceProvider,
      javax.inject.Provider<DeviceProfileFactory> factoryProvider) {
    return new ConfigurationUiFactory(activityProvider, configurationModelProvider, profileProvider, preferencesProvider, connectionProvider, sessionProvider, cacheProvider, deviceProvider, factoryProvider);
  }

  public static ConfigurationUiImpl newInstance(
      Activity activity,
      ConfigurationUi configurationModel,
      UnitConverter profile,
      ApplicationPreferences preferences,
      ButtonActionResolver connection,
      TouchAreaManager session,
      ReusableTextComponentProvider cache,
      ProfileFileLoader device,
      DeviceProfileFactory factory) {
    // The bound reference connection::resolveAction evaluates its receiver right here, so a null
    // connection throws NullPointerException at this line, and later calls always go to this same
    // resolver instance.
    return new ConfigurationUiImpl(activity, configurationModel, profile, preferences, connection::resolveAction, session, cache, device, factory);
  }

  @Override
  public ConfigurationUiImpl get() {
    // Each provider is asked once per call; whether it returns a shared or a fresh object depends
    // on its binding.
    return newInstance(
        this.activityProvider.get(),
        this.configurationModelProvider.get(),
        this.profileProvider.get(),
        this.preferencesProvider.get(),
        this.connectionProvider.get(),
        this.sessionProvider.get(),
        this.cacheProvider.get(),
        this.deviceProvider.get(),
        this.factoryProvider.get());
  }
}
