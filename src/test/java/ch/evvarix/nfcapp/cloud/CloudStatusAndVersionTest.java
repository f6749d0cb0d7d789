package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.versioncheck.SupportStatus;
import app.versioncheck.VersionCheckApiConnector;
import app.versioncheck.VersionCheckCallParameters;
import app.versioncheck.VersionCheckService;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider2;
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.cloud.CloudStandIn;
import versioncheck.api.VersionCheckApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudStatusAndVersionTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    @Test
    public void statusTheCloudReportsIsTakenAndBadGatewayMeansMaintenance() {
        CloudConnectorFactory connector = new CloudConnectorFactory();
        connector.setStatusSource(new CloudStatusService(new CloudApiProvider2<>(CloudEnvironment.PRODUCTION, "", CloudStatusApi.class)));

        cloud.setCloudStatus("UPCOMING_MAINTENANCE");
        connector.updateCloudStatus();
        assertEquals(CloudStatus.UPCOMING_MAINTENANCE, connector.getCloudStatusInfo().getState());
        assertEquals(cloud.url() + "status-page", connector.getCloudStatusInfo().getUrl());

        cloud.failWith("status", 502);
        connector.updateCloudStatus();
        assertEquals(CloudStatus.UPCOMING_MAINTENANCE, connector.getCloudStatusInfo().getState());

        cloud.stopFailing();
        cloud.setCloudStatus("UP");
        connector.updateCloudStatus();
        cloud.failWith("status", 502);
        connector.updateCloudStatus();
        assertEquals(CloudStatus.CURRENT_MAINTENANCE, connector.getCloudStatusInfo().getState());

        cloud.failWith("status", 500);
        connector.updateCloudStatus();
        assertEquals(CloudStatus.UNKNOWN, connector.getCloudStatusInfo().getState());
    }

    @Test
    public void versionCheckGivesTheSupportStatusAndServerErrorsThrow() {
        VersionCheckService service = new VersionCheckService(new VersionCheckApiConnector<>(CloudEnvironment.PRODUCTION, "versioncheck", VersionCheckApi.class));
        VersionCheckCallParameters parameters = new VersionCheckCallParameters("5.8.18", "assistant", "android");

        cloud.setSupportStatus("OUTDATED");
        assertEquals(SupportStatus.OUTDATED, service.checkSupportStatus(parameters));
        assertEquals("versioncheck/apps/assistant/platforms/android/versions/5.8.18", cloud.received("versioncheck").get(0).path);

        cloud.failWith("versioncheck", 500);
        try {
            service.checkSupportStatus(parameters);
            fail();
        } catch (HttpCloudException e) {
            assertEquals(Integer.valueOf(500), e.getStatusCode());
        }
        CloudConnectorFactory connector = new CloudConnectorFactory();
        connector.setVersionChecker(service);
        assertEquals(SupportStatus.SUPPORTED, connector.checkVersion(parameters));
    }
}
