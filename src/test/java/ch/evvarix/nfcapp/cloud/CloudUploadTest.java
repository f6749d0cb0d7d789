package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import ch.evvarix.nfcapp.cloud.impl.DataSample;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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

    /** Queues device data of the logged-in user and reads the queue back from the database. */
    private CloudRequest queueAndReload() {
        CloudRequest request = new CloudRequest(connector.getService(), 1700000000000L);
        request.setCloudDevice(new CloudDevice("sic-1", "nfc-1", "SN-1", null, null));
        request.setCloudRequestPayload(new CloudPayload(new DeviceDataSample(Collections.singletonMap("temperature", new DataSample(21, false)))));
        request.setType(CloudRequest.RequestType.DEVICE_DATA);
        request.setCorrelationIdValue("APP:test");
        queue.save(request);
        List<CloudRequest> queued = queue.findForUser(connector.getService(), CloudRequest.class);
        assertEquals(1, queued.size());
        return queued.get(0);
    }

    @Test
    public void queuedDeviceDataReachesTheCloudAndLeavesTheQueue() {
        CloudRequest request = queueAndReload();
        assertEquals("SN-1", request.getCloudDevice().getSerialNumber());

        ((CloudHandler) policy.getHandler()).handle(request);
        request.setEventState(CloudRequest.EventState.SENT);
        UploadOutcome outcome = policy.createAction(request);
        assertEquals(UploadOutcome.RequestDisposition.DELETE_REQUEST, outcome.getDisposition());
        queue.saveWithLogging(request, CloudEventLoggingSettings.Companion.enabled());

        CloudStandIn.Received data = cloud.received("device/devices/device-1/data").get(0);
        assertTrue(data.body, data.body.contains("\"temperature\":21"));
        assertTrue(queue.findForUser(connector.getService(), CloudRequest.class).isEmpty());
    }

    @Test
    public void serverErrorKeepsTheRequestQueued() {
        CloudRequest request = queueAndReload();
        cloud.failWith("device/devices/device-1/data", 503);
        try {
            ((CloudHandler) policy.getHandler()).handle(request);
            fail();
        } catch (HttpCloudException e) {
            request.setEventState(CloudRequest.EventState.HTTP_ERROR);
            request.setHttpErrorCode(e.getStatusCode());
        }
        UploadOutcome outcome = policy.createAction(request);
        assertEquals(UploadOutcome.RequestDisposition.KEEP_REQUEST, outcome.getDisposition());
        assertEquals(1, cloud.received("device/devices/device-1/data").size());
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
