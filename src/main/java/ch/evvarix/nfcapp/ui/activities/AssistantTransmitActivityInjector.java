/*
 * Gives an AssistantTransmitActivity its CloudRequestBuilder by assigning it to the activity's
 * cloudService field, which must stay visible to this package.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;

import dagger.MembersInjector;

/**
 * MembersInjector for {@link AssistantTransmitActivity}
 */
public final class AssistantTransmitActivityInjector {
  public static void injectCloudService(AssistantTransmitActivity instance,
      CloudRequestBuilder cloudService) {
    instance.cloudService = cloudService;
  }
}
