package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import app.device.config.AppInstanceId;
import app.mp.DeviceReadWriteTest;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cloud.CloudStandIn;

/** The cloud calls the ownership workflow rests on: claiming a device and transferring it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceReadWriteTest.App.class)
public class DeviceOwnershipCloudTest {

    private final AppInstanceId appId = new AppInstanceId();
    private final CloudDevice device = new CloudDevice("1234", "04A1B2C3", "0011223344556677", null, null);
    private CloudStandIn cloud;
    private CloudConnectorFactory connector;

    @Before
    public void setUp() throws Exception {
        TestDatabase.init(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn();
        cloud.addUser("anna@example.org", "right");
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url());
        Bus bus = new Bus(ThreadEnforcer.ANY);
        AuthSettings authSettings = new AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid");
        connector = new CloudConnectorFactory();
        connector.setEnvironment(CloudEnvironment.PRODUCTION);
        connector.setCloudApi(new CloudService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class,
                new LogoutEventListener(bus, new AssistantEventLogEventHandler() { })), new CloudInitializer() {
            @Override
            public void initialize(Context context) {
            }

            @Override
            public boolean isReady() {
                return true;
            }
        }, new UserRepository(), bus));
        connector.getCloudApi().login("anna@example.org", "right", null);
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    /**
     * Registering a device one owns already gives its id; a transfer to a group in which the user
     * owns devices is accepted at once, and one to the owner it already has counts as done.
     */
    @Test
    public void registeringAnOwnDeviceAndAcceptedOrAlreadyDoneTransfers() throws Exception {
        assertEquals("device-1", connector.registerDevice(device, appId));
        assertEquals("device-1", connector.registerDevice(device, appId));
        assertEquals("user-anna@example.org", cloud.device("device-1").owner);

        cloud.addGroup("group-7", Collections.singletonMap("anna@example.org", Collections.singletonList("CLOUD_DEVICE_OWNER")));
        assertTrue(connector.transferDevice("device-1", "group-7", false, true, appId));
        assertEquals("group-7", cloud.device("device-1").owner);

        assertTrue(connector.transferDevice("device-1", "group-7", false, true, appId));
    }
}
