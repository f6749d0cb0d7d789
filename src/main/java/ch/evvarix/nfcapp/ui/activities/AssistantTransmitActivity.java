/*
 * Transmit screen for the assistant flow. It redefines the READY state so its message carries the
 * device serial number. After a successful write and read-back, it sends cloud change requests,
 * vibrates to signal completion and returns to the configuration. A write stopped by the
 * close-NFC-connection flag leads to the scan screen instead of the inherited error handling.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.os.Bundle;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder;

import app.device.command.ProgressEvent;

import app.device.config.DeviceConfiguration;

import app.connection.ConfigurationException;

import ch.ergon.android.util.ExceptionMessages;
import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.base.Throwables;

import dagger.android.AndroidInjection;

import java.util.List;

public class AssistantTransmitActivity extends TransmitActivity {

    private static final TagLogger LOG = new TagLogger(AssistantTransmitActivity.class);

    /**
     * Used only in onReadBackResult to build the cloud change requests.
     */
    CloudRequestBuilder cloudService;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Injection comes before super.onCreate, as dagger.android expects for activities, so
        // members are set before the base setup runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStateViews() {
        super.initStateViews();

        // Falls back to "?" when there is no configuration or no serial number, so the format
        // argument is never null.
        String serialNumber = getConfiguration() != null && getConfiguration().getSerialNumber() != null ? getConfiguration().getSerialNumber().getValue() : "?";

        getStateUi().defineState(TransmitState.READY, new MessageStateBuilder()
                .setTitles(R.string.transmit_ok_title, R.string.empty)
                .setMessagesForMode(R.string.transmit_ok_message, R.string.transmit_ok_message_converter)
                .setFormatArgs(new String[]{serialNumber})
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState());

        getStateUi().setStateVisible(getStateUi().getCurrentState(), false);
    }

    @Override
    protected void onReadBackResult(DeviceConfiguration readBackConfiguration) {
        try {
            // The read-back copy takes the written configuration's app id before both are handed
            // to createChangeRequests.
            readBackConfiguration.setAppId(getConfiguration().getAppId());
            final List<CloudRequest> requests = cloudService.createChangeRequests(getConfiguration(), readBackConfiguration, true);
            if (!requests.isEmpty()) {
                sendCloudRequests(requests);
            }
        } catch (final CloudException e) {
            LOG.error("Cloud not available.", e);
        }

        getVibrateCommand().execute(ProgressEvent.finished());

        returnToConfiguration(readBackConfiguration);
    }

    @Override
    protected void handleWriteError(Exception e) {
        LOG.warn("Transmit failed (%s): %s", ExceptionMessages.describeRootCause(e), Throwables.getStackTraceAsString(e));

        // Only this hint is rerouted; every other exception, including other
        // ConfigurationException hints, goes to the inherited handler.
        if (e instanceof ConfigurationException
                && ((ConfigurationException) e).getHint() == ConfigurationException.ErrorRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG) {
            startActivity(ScanActivity.createScanIntent());
        } else {
            super.handleWriteError(e);
        }
    }
}
