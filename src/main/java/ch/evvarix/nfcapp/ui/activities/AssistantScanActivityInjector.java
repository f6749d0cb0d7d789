/*
 * Hands an AssistantScanActivity its app version checker, cloud request builder, cloud menu
 * handler and logout manager through static setters that an injection graph calls. Every setter
 * stores its argument straight into an activity field. Those fields must therefore stay reachable
 * from this package, and whatever is passed in, null included, is kept as given.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.versioncheck.AppVersionChecker;

import ch.evvarix.nfcapp.cloud.CloudLogoutManager;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link AssistantScanActivity}
 */
public final class AssistantScanActivityInjector {
  /**
   * Each method writes one AssistantScanActivity field directly.
   */
  public static void injectAppVersionChecker(AssistantScanActivity instance,
      AppVersionChecker appVersionChecker) {
    instance.appVersionChecker = appVersionChecker;
  }

  /**
   * The CloudRequestBuilder is stored in the field named cloudRequestFactory.
   */
  public static void injectCloudRequestFactory(AssistantScanActivity instance,
      CloudRequestBuilder cloudRequestFactory) {
    instance.cloudRequestFactory = cloudRequestFactory;
  }

  /**
   * loginHandler is filled with a CloudMenuHandler, while logout goes to a separate
   * CloudLogoutManager below.
   */
  public static void injectLoginHandler(AssistantScanActivity instance,
      CloudMenuHandler loginHandler) {
    instance.loginHandler = loginHandler;
  }

  public static void injectLogoutHandler(AssistantScanActivity instance,
      CloudLogoutManager logoutHandler) {
    instance.logoutHandler = logoutHandler;
  }
}
