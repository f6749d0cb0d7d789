package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertTrue;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.CloudRequestRepository;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestPolicyImpl;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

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
