package app.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import app.device.config.AppInstanceId;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudService;
import ch.evvarix.nfcapp.cloud.HttpCloudException;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;
import ch.evvarix.nfcapp.cloud.impl.ServiceUnavailableException;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi;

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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportDownloadTest {

    private static final byte[] CERTIFICATE = "%PDF-1.4\n% calibration certificate SN-1\n%%EOF\n".getBytes(StandardCharsets.UTF_8);

    private CloudStandIn cloud;
    private CloudConnectorFactory connector;
    private final AppInstanceId appId = new AppInstanceId();

    @Before
    public void setUp() throws Exception {
        TestDatabase.init(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn();
        cloud.addUser("anna@example.org", "right");
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url());
        Bus bus = new Bus(ThreadEnforcer.ANY);
        AuthSettings authSettings = new AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid");
        LogoutEventListener logoutListener = new LogoutEventListener(bus, new AssistantEventLogEventHandler() { });
        connector = new CloudConnectorFactory();
        connector.setEnvironment(CloudEnvironment.PRODUCTION);
        connector.setCloudApi(new CloudService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class, logoutListener), new CloudInitializer() {
            @Override
            public void initialize(Context context) {
            }

            @Override
            public boolean isReady() {
                return true;
            }
        }, new UserRepository(), bus));
        connector.setReportApi(new CloudReportService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ReportsApi.class, logoutListener),
                connector, connector.getCloudApi(), RuntimeEnvironment.getApplication()));
        connector.getCloudApi().login("anna@example.org", "right", null);
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    @Test
    public void reportsOfTheDeviceAreListedAndTheirPdfDownloaded() throws Exception {
        String id = cloud.addReport("CALIBRATION", "sic-1", "nfc-1", null, CERTIFICATE);
        cloud.addReport("PERFORMANCE", "sic-1", "nfc-1", null, CERTIFICATE);
        cloud.addReport("CALIBRATION", "sic-2", "nfc-2", null, CERTIFICATE);

        List<ReportDescriptor> reports = connector.listReports(new GetReportsListRequest("nfc-1", "sic-1", null, appId));

        assertEquals(Collections.singletonList(new ReportDescriptor(AppSupportedReportType.CALIBRATION_REPORT, id)), reports);
        byte[] pdf = Files.readAllBytes(connector.loadReport(new LoadReportRequest(id, "nfc-1", "sic-1", AppSupportedReportType.CALIBRATION_REPORT, appId)).toPath());
        assertArrayEquals(CERTIFICATE, pdf);
    }

    @Test
    public void serverErrorsReachTheCallerAsCloudExceptions() {
        cloud.failWith("report/v1/reports", 503);
        assertThrows(ServiceUnavailableException.class, () -> connector.listReports(new GetReportsListRequest("nfc-1", "sic-1", null, appId)));
        cloud.failWith("report/v1/reports", 500);
        assertThrows(HttpCloudException.class, () -> connector.listReports(new GetReportsListRequest("nfc-1", "sic-1", null, appId)));
    }
}
