/*
 * Each static method assigns one dependency to the matching CalibrationActivity field. The cloud
 * request builder lands in cloudRequestFactory and the profile factory in profileFactory. No
 * method checks for null or call order, so the caller decides when the activity is fully
 * populated.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;

import dagger.MembersInjector;

/**
 * Static setters that write dependencies straight into CalibrationActivity fields, so those fields
 * cannot be private.
 */
public final class CalibrationActivityInjector {
  public static void injectEventLogHandler(CalibrationActivity instance,
      AssistantEventLogEventHandler eventLogHandler) {
    instance.assistantEventLogEventHandler = eventLogHandler;
  }

  public static void injectCalibration(CalibrationActivity instance,
      CalibrationController calibration) {
    instance.calibration = calibration;
  }

  public static void injectCloudRequestFactory(CalibrationActivity instance,
      CloudRequestBuilder cloudRequestFactory) {
    instance.cloudRequestFactory = cloudRequestFactory;
  }

  public static void injectDeviceProfileFactory(CalibrationActivity instance,
      DeviceProfileFactory deviceProfileFactory) {
    instance.profileFactory = deviceProfileFactory;
  }
}
