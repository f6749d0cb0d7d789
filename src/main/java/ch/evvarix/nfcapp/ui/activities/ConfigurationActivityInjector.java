/*
 * Supplies a ConfigurationActivity with preferences, a cloud connector factory, menu handlers, an
 * input method manager, a configuration exporter and a lazily created ConfigurationUi. Each static
 * method assigns one of these directly to its field.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.inputmethod.InputMethodManager;

import app.ui.ConfigurationExporter;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link ConfigurationActivity}
 */
public final class ConfigurationActivityInjector {
  public static void injectPreferences(ConfigurationActivity instance,
      ApplicationPreferences applicationPrefs) {
    instance.applicationPrefs = applicationPrefs;
  }

  public static void injectCloudConnectorFactory(ConfigurationActivity instance,
      CloudConnectorFactory cloudConnectorFactory) {
    // The factory is stored in the field named cloudConnector.
    instance.cloudConnector = cloudConnectorFactory;
  }

  public static void injectConfigurableMenuOptionDelegate(ConfigurationActivity instance,
      ConfigurableMenuHandler configurableMenuOptionDelegate) {
    instance.configurableMenuOptionDelegate = configurableMenuOptionDelegate;
  }

  public static void injectInputMethodManager(ConfigurationActivity instance,
      InputMethodManager inputMethodManager) {
    instance.inputMethodManager = inputMethodManager;
  }

  public static void injectLoginHandler(ConfigurationActivity instance,
      CloudMenuHandler loginHandler) {
    instance.loginHandler = loginHandler;
  }

  public static void injectTextExtractor(ConfigurationActivity instance,
      ConfigurationExporter textExtractor) {
    // The ConfigurationExporter goes into the field textExtractor.
    instance.textExtractor = textExtractor;
  }

  public static void injectUi(ConfigurationActivity instance,
      dagger.Lazy<ConfigurationUi> ui) {
    // Stores the dagger.Lazy wrapper itself, so the ConfigurationUi is obtained only when the
    // activity calls get(), and Dagger's Lazy returns that same instance on later calls.
    instance.ui = ui;
  }
}
