package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.CloudRequestRepository;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import app.connection.CloudEventLoggingSettings;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestPolicyImpl;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import android.content.Context;

import app.device.config.DeviceConfiguration;
import app.display.ChangeSetFlag;
import app.mp.DeviceReadWriteTest;
import app.mp.TagLockState;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfile;

import java.math.BigDecimal;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceReadWriteTest.App.class)
public class CloudUploadTest {

    private CloudStandIn cloud;
    private CloudConnectorFactory connector;
    private CloudRequestRepository queue;
    private CloudRequestPolicyImpl policy;

    @Before
    public void setUp() throws Exception {
        TestDatabase.init(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn();
        cloud.addUser("anna@example.org", "right");
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url());
        Bus bus = new Bus(ThreadEnforcer.ANY);
        AssistantEventLogEventHandler eventLog = new AssistantEventLogEventHandler() { };
        AuthSettings authSettings = new AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid");
        CloudApiProvider<ClientApiV3Client> clientApi = new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class, new LogoutEventListener(bus, eventLog));
        connector = new CloudConnectorFactory();
        connector.setEnvironment(CloudEnvironment.PRODUCTION);
        connector.setCloudApi(new CloudService(clientApi, new CloudInitializer() {
            @Override
            public void initialize(Context context) {
            }

            @Override
            public boolean isReady() {
                return true;
            }
        }, new UserRepository(), bus));
        connector.getCloudApi().login("anna@example.org", "right", null);
        CloudRequestEventLogger requestEventLogger = new CloudRequestEventLogger(eventLog);
        queue = new CloudRequestRepository(requestEventLogger);
        policy = new CloudRequestPolicyImpl(requestEventLogger, new CloudUploader(connector));
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    /**
     * Queues what the request builder makes of a configuration read from the built-in device
     * (serial number and setpoint set) and reads the queue back from the database.
     */
    private CloudRequest queueAndReload() throws Exception {
        DeviceReadWriteTest.App app = (DeviceReadWriteTest.App) RuntimeEnvironment.getApplication();
        DeviceProfile profile = app.getProfiles().getProfile(1, 1);
        ConfigurationFactory configurations = new ConfigurationFactory(app, app.getProfiles());
        DeviceConfiguration configuration = configurations.createConfigurationForProfile(profile);
        configuration.setMetaData(new MetaData.Builder().withPower(TagLockState.OPEN).withCurrentTimestamp().build());
        configuration.setPropertyValue(profile.getPropertyByName("DeviceMpSerialNumber"), SerialNumber.parse("0011223344556677"), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
        configuration.setPropertyValue(profile.getPropertyByName("Setpoint"), new BigDecimal(555), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
        DefaultCloudRequestBuilder builder = new DefaultCloudRequestBuilder(new DeviceDataSampleMapper(config -> null), configurations, connector);
        for (CloudRequest request : builder.createConfigurationRequests(configuration)) {
            queue.save(request);
        }
        List<CloudRequest> queued = queue.findForUser(connector.getService(), CloudRequest.class);
        // the device's data, then its network (the built-in device brokers a MID sensor)
        assertEquals(2, queued.size());
        assertEquals(CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION, queued.get(1).getType());
        return queued.get(0);
    }

    @Test
    public void queuedDeviceDataReachesTheCloudAndLeavesTheQueue() throws Exception {
        CloudRequest request = queueAndReload();
        assertEquals(CloudRequest.RequestType.DEVICE_DATA, request.getType());
        assertEquals("0011223344556677", request.getCloudDevice().getSerialNumber());

        ((CloudHandler) policy.getHandler()).handle(request);
        request.setEventState(CloudRequest.EventState.SENT);
        UploadOutcome outcome = policy.createAction(request);
        assertEquals(UploadOutcome.RequestDisposition.DELETE_REQUEST, outcome.getDisposition());
        queue.saveWithLogging(request, CloudEventLoggingSettings.Companion.enabled());

        CloudStandIn.Received data = cloud.received("device/devices/device-1/data").get(0);
        assertTrue(data.body, data.body.contains("\"4\":55.5"));
        assertEquals(1, queue.findForUser(connector.getService(), CloudRequest.class).size());
    }

    @Test
    public void queuedEventLogEntryIsUploadedToTheClientLog() {
        CloudRequest request = new CloudRequest(connector.getService(), 1700000000000L);
        request.setCloudRequestPayload(new CloudPayload(new AssistantEventLogEntry.Builder()
                .withEventId(AssistantEventLogEntry.EventId.LOGIN_ERROR).withSuccess(false).build()));
        request.setType(CloudRequest.RequestType.EVENT_LOG_MESSAGE);
        queue.save(request);
        List<CloudRequest> queued = queue.findForUser(connector.getService(), CloudRequest.class);

        ((CloudHandler) policy.getHandler()).handle(queued.get(0));

        CloudStandIn.Received log = cloud.received("logs/").get(0);
        assertTrue(log.body, log.body.contains("LOGIN_ERROR"));
    }
}
