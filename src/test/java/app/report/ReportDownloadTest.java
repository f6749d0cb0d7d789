package app.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.CloudRequestRepository;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import app.connection.CloudEventLoggingSettings;
import app.device.config.DeviceConfiguration;
import app.display.ChangeSetFlag;
import app.scripting.JavaScriptExecutorTest;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudReportService;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudResult;
import ch.evvarix.nfcapp.cloud.CloudService;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestBuilder;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.ReportRepository;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;
import ch.evvarix.nfcapp.cloud.impl.CloudFunctionGuard;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestPolicyImpl;
import ch.evvarix.nfcapp.cloud.impl.CloudServiceImpl;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper;
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProfileFactory;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.cloud.CloudStandIn;

/**
 * The reports screen's calls (list the device's reports, download the one of its type) through the report flow's
 * service, the cloud request executor, the connector and the report API client against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportDownloadTest {

    private static final String SENSOR = "0000000000000077";
    private static final byte[] CERTIFICATE = ("%PDF-1.4\n% calibration certificate " + SENSOR + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
    private static final CloudEventLoggingSettings.LoggingContext SCREEN = new CloudEventLoggingSettings.SimpleLoggingContext("showCalibrationReport");

    private CloudStandIn cloud;
    private ExecutorService executor;
    private ReportRepository reports;
    private DeviceConfiguration device;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabase.init(context);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        cloud = new CloudStandIn();
        cloud.addUser("anna@example.org", "right");
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url());
        Bus bus = new Bus(ThreadEnforcer.ANY);
        AssistantEventLogEventHandler eventLog = new AssistantEventLogEventHandler() { };
        CloudInitializer ready = new CloudInitializer() {
            @Override
            public void initialize(Context context) {
            }

            @Override
            public boolean isReady() {
                return true;
            }
        };
        AuthSettings authSettings = new AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid");
        LogoutEventListener logoutListener = new LogoutEventListener(bus, eventLog);
        CloudConnectorFactory connector = new CloudConnectorFactory();
        connector.setEnvironment(CloudEnvironment.PRODUCTION);
        connector.setCloudApi(new CloudService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class, logoutListener),
                ready, new UserRepository(), bus));
        connector.setReportApi(new CloudReportService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ReportsApi.class, logoutListener),
                connector, connector.getCloudApi(), context));
        connector.getCloudApi().login("anna@example.org", "right", null);
        CloudRequestEventLogger requestEventLogger = new CloudRequestEventLogger(eventLog);
        CloudRequestRepository queue = new CloudRequestRepository(requestEventLogger);
        executor = Executors.newSingleThreadExecutor();
        CloudRequestExecutorDelegate<CloudRequest> delegate = new CloudRequestExecutorDelegate<>(bus, ready,
                Collections.singletonList(new CloudRequestPolicyImpl(requestEventLogger, new CloudUploader(connector))),
                queue, connector, executor, new BackgroundUploadScheduler(WorkManager.getInstance(context)), eventLog);
        ApplicationPreferences preferences = new ApplicationPreferences(context, null, bus, IntegratedProfilesImpl.INSTANCE);
        DeviceProfileFactory profiles = JavaScriptExecutorTest.Companion.loadBuiltInProfile();
        DeviceDataSampleMapper mapper = new DeviceDataSampleMapper(configuration -> null);
        reports = new app.report.CloudReportService(connector, queue, new CloudServiceImpl<>(delegate, new CloudFunctionGuard(preferences), bus, new Timer(true)),
                bus, new DefaultCloudRequestBuilder(mapper, new ConfigurationFactory(context, profiles), connector), ready, context, mapper,
                preferences, requestEventLogger, eventLog);

        device = new app.display.DeviceConfiguration(profiles.getProfile(1, 1));
        device.setMetaData(new MetaData.Builder().withTagUUID("04A1B2C3").build());
        device.setProperty("MidSensorSerialNumber", SerialNumber.parse(SENSOR), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    @Test
    public void calibrationCertificateOfTheDevicesSensorIsListedAndDownloaded() throws Exception {
        String id = cloud.addReport("CALIBRATION", null, null, SENSOR, CERTIFICATE);
        cloud.addReport("PERFORMANCE", null, null, SENSOR, CERTIFICATE);
        cloud.addReport("CALIBRATION", null, null, "0000000000000078", CERTIFICATE);

        CloudResult<List<ReportDescriptor>> list = reports.loadReportsList(device, AppSupportedReportType.CALIBRATION_REPORT.getSlaveType(), SCREEN);
        assertEquals(Collections.singletonList(new ReportDescriptor(AppSupportedReportType.CALIBRATION_REPORT, id)), list.getResult());

        CloudResult<File> download = reports.downloadReport(device, id, AppSupportedReportType.CALIBRATION_REPORT, SCREEN);
        assertArrayEquals(CERTIFICATE, Files.readAllBytes(download.getResult().toPath()));
    }

    /** What the reports screen turns into its load error (no result) and its cloud-not-available error (flagged). */
    @Test
    public void serverErrorGivesNoReportAndAnUnavailableCloudIsFlagged() {
        String id = cloud.addReport("CALIBRATION", null, null, SENSOR, CERTIFICATE);
        cloud.failWith("report/v1/reports", 500);
        CloudResult<File> failed = reports.downloadReport(device, id, AppSupportedReportType.CALIBRATION_REPORT, SCREEN);
        assertNull(failed.getResult());
        assertFalse(failed.getCloudUnderMaintenance());

        cloud.failWith("report/v1/reports", 503);
        CloudResult<List<ReportDescriptor>> unavailable = reports.loadReportsList(device, AppSupportedReportType.CALIBRATION_REPORT.getSlaveType(), SCREEN);
        assertNull(unavailable.getResult());
        assertTrue(unavailable.getCloudUnderMaintenance());
    }
}
