/*
 * Static setters for SettingsActivity: each method assigns one dependency to one field. The final
 * three take a BaseActivity, so they write fields declared on BaseActivity. Two methods share the
 * name injectPreferences, and overload resolution on the first argument's static type picks which
 * field receives the preferences. Fields written here cannot be private, and no setter checks for
 * null.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.ClipboardManager;

import com.squareup.otto.Bus;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudLogoutManager;
import ch.evvarix.nfcapp.cloud.ReportRepository;
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;

import app.core.DebugPermissionChecker;
import app.core.Preferences;

import dagger.MembersInjector;

import app.gateway.ConverterConnectionManager;

import app.cloud.store.CloudRequestRepository;

/**
 * Static setters that write dependencies straight into SettingsActivity fields, so those fields
 * cannot be private.
 */
public final class SettingsActivityInjector {
  /**
   * The Preferences value is stored in the field named advisor.
   */
  public static void injectAdvisor(SettingsActivity instance, Preferences advisor) {
    instance.advisor = advisor;
  }

  public static void injectPreferences(SettingsActivity instance,
      ApplicationPreferences preferences) {
    instance.applicationPreferences = preferences;
  }

  /**
   * The connection manager is stored in bluetoothConverterManager.
   */
  public static void injectConnectionManager(SettingsActivity instance,
      ConverterConnectionManager connectionManager) {
    instance.bluetoothConverterManager = connectionManager;
  }

  public static void injectClipboard(SettingsActivity instance, ClipboardManager clipboard) {
    instance.clipboard = clipboard;
  }

  public static void injectCloudConnectorFactory(SettingsActivity instance,
      CloudConnectorFactory cloudConnectorFactory) {
    instance.cloudConnectorFactory = cloudConnectorFactory;
  }

  public static void injectCloudLogoutHandler(SettingsActivity instance,
      CloudLogoutManager cloudLogoutHandler) {
    instance.cloudLogoutHandler = cloudLogoutHandler;
  }

  public static void injectDebugPermissionChecker(SettingsActivity instance,
      DebugPermissionChecker debugPermissionChecker) {
    instance.debugPermissionChecker = debugPermissionChecker;
  }

  public static void injectDeviceProfileFactory(SettingsActivity instance,
      DeviceProfileFactory deviceProfileFactory) {
    instance.deviceProfileFactory = deviceProfileFactory;
  }

  public static void injectAppNameResolver(SettingsActivity instance,
      AppNameResolver appNameResolver) {
    instance.appNameResolver = appNameResolver;
  }

  public static void injectIntegratedProfiles(SettingsActivity instance,
      ProfileDescriptorSource integratedProfiles) {
    instance.integratedProfiles = integratedProfiles;
  }

  /**
   * The CloudRequestRepository is stored in the field named persistenceFacade.
   */
  public static void injectPersistenceFacade(SettingsActivity instance,
      CloudRequestRepository persistenceFacade) {
    instance.persistenceFacade = persistenceFacade;
  }

  public static void injectReportHandler(SettingsActivity instance,
      ReportRepository reportHandler) {
    instance.reportHandler = reportHandler;
  }

  /**
   * The ReleaseCodeButtonState is stored in the field named settingHandler.
   */
  public static void injectSettingHandler(SettingsActivity instance,
      ReleaseCodeButtonState settingHandler) {
    instance.settingHandler = settingHandler;
  }

  public static void injectUnitTranslationProvider(SettingsActivity instance,
      UnitResourceMapper unitTranslationProvider) {
    instance.unitTranslationProvider = unitTranslationProvider;
  }

  // BaseActivity members
  public static void injectActionBarHandler(BaseActivity instance, StatusHandler actionBarHandler) {
    // Takes BaseActivity, so the same setter fills the action bar handler of any activity of that
    // type.
    instance.actionBarHandler = actionBarHandler;
  }
  public static void injectEventBus(BaseActivity instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }
  /**
   * An argument typed SettingsActivity resolves to the more specific overload above and sets
   * applicationPreferences; reaching prefs needs an argument whose static type is BaseActivity.
   */
  public static void injectPreferences(BaseActivity instance, ApplicationPreferences preferences) {
    instance.prefs = preferences;
  }
}
