package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.ProfileFileLoader;
import ch.evvarix.nfcapp.profile.UnitConverter;

import config.ConfigurationUi;

import reusable.text.ReusableTextComponentProvider;

/**
 * Creates a new ConfigurationUiImpl on every get() call from nine providers.
 */
public final class ConfigurationUiFactory implements c3.c_2<ConfigurationUiImpl> {
  private final d3.a_2<Activity> activityProvider;

  private final d3.a_2<ConfigurationUi> configurationModelProvider;

  /**
   * Field names here are not a guide to the types they hold. Values are passed on by position
   * only.
   */
  private final d3.a_2<UnitConverter> profileProvider;

  private final d3.a_2<ApplicationPreferences> preferencesProvider;

  private final d3.a_2<ButtonActionResolver> connectionProvider;

  private final d3.a_2<TouchAreaManager> sessionProvider;

  private final d3.a_2<ReusableTextComponentProvider> cacheProvider;

  private final d3.a_2<ProfileFileLoader> deviceProvider;

  private final d3.a_2<DeviceProfileFactory> factoryProvider;

  public ConfigurationUiFactory(
      d3.a_2<Activity> activityProvider,
      d3.a_2<ConfigurationUi> configurationModelProvider,
      d3.a_2<UnitConverter> profileProvider,
      d3.a_2<ApplicationPreferences> preferencesProvider,
      d3.a_2<ButtonActionResolver> connectionProvider,
      d3.a_2<TouchAreaManager> sessionProvider,
      d3.a_2<ReusableTextComponentProvider> cacheProvider,
      d3.a_2<ProfileFileLoader> deviceProvider,
      d3.a_2<DeviceProfileFactory> factoryProvider) {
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
   * Only stores the providers. No dependency is obtained until get().
   */
  public static ConfigurationUiFactory create(
      d3.a_2<Activity> activityProvider,
      d3.a_2<ConfigurationUi> configurationModelProvider,
      d3.a_2<UnitConverter> profileProvider,
      d3.a_2<ApplicationPreferences> preferencesProvider,
      d3.a_2<ButtonActionResolver> connectionProvider,
      d3.a_2<TouchAreaManager> sessionProvider,
      d3.a_2<ReusableTextComponentProvider> cacheProvider,
      d3.a_2<ProfileFileLoader> deviceProvider,
      d3.a_2<DeviceProfileFactory> factoryProvider) {
    return new ConfigurationUiFactory(activityProvider, configurationModelProvider, profileProvider, preferencesProvider, connectionProvider, sessionProvider, cacheProvider, deviceProvider, factoryProvider);
  }

  /**
   * The argument order must match the ConfigurationUiImpl constructor. Each type appears once, so
   * a swap between two types fails to compile.
   */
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
    return new ConfigurationUiImpl(activity, configurationModel, profile, preferences, connection, session, cache, device, factory);
  }

  @Override
  public ConfigurationUiImpl get() {
    // Every provider is asked again on each call, so each ConfigurationUiImpl gets whatever its
    // providers hand out at that moment.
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
