package ch.evvarix.nfcapp.cloud.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.auth.AuthSettings;
import app.cloud.store.AssistantEventLogDatabase;
import app.core.ApplicationSetup;
import app.auth.LogoutEventListener;
import app.cloud.store.CloudRequestRepository;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import app.versioncheck.AppVersionChecker;
import app.versioncheck.AssistantCheckerConfig;
import app.versioncheck.VersionCheckApiConnector;
import app.versioncheck.VersionCheckService;
import ch.evvarix.nfcapp.R;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudService;
import ch.evvarix.nfcapp.cloud.CloudStatus;
import ch.evvarix.nfcapp.cloud.CloudStatusService;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import di.AppComponent;
import standin.cloud.CloudStandIn;
import versioncheck.api.VersionCheckApi;

/** The background workers (upload, user sync, status refresh) and the version check through CloudServiceImpl against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudServiceImplTest.App.class)
public class CloudServiceImplTest {

    /** The workers reach the service through the Application's component; here it hands them the test's service. */
    public static class App extends Application implements ApplicationSetup {
        ReportService service;

        @Override
        public void initializeComponent() {
        }

        @Override
        public AppComponent getAppComponent() {
            return new AppComponent() {
                @Override
                public void inject(EvvarixAssistantApplication application) {
                }

                @Override
                public void inject(AssistantEventLogDatabase database) {
                }

                @Override
                public ReportService getCloudRequestExecutor() {
                    return service;
                }

                @Override
                public di.ConfigurationImplInjectorProvider.ConfigurationImplInjector getConfigurationImplInjector() {
                    return null;
                }
            };
        }
    }

    /** Runs the worker as WorkManager does and waits until it has finished. */
    private WorkInfo.State runWorker(Class<? extends ListenableWorker> worker) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).build();
        workManager.enqueue(request).getResult().get();
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        for (int i = 0; i < 200 && !info.getState().isFinished(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            info = workManager.getWorkInfoById(request.getId()).get();
        }
        return info.getState();
    }

    private CloudStandIn cloud;
    private CloudConnectorFactory connector;
    private CloudRequestRepository queue;
    private ExecutorService executor;
    private ReportService service;
    private final Timer timer = new Timer(true);

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabase.init(context);
        Configuration workConfiguration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, workConfiguration, new WorkManagerTaskExecutor(workConfiguration.getTaskExecutor())));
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
        connector = new CloudConnectorFactory();
        connector.setEnvironment(CloudEnvironment.PRODUCTION);
        connector.setCloudApi(new CloudService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class,
                new LogoutEventListener(bus, eventLog)), ready, new UserRepository(), bus));
        connector.setStatusSource(new CloudStatusService(new CloudApiProvider2<>(CloudEnvironment.PRODUCTION, "", CloudStatusApi.class)));
        connector.setVersionChecker(new VersionCheckService(new VersionCheckApiConnector<>(CloudEnvironment.PRODUCTION, "versioncheck", VersionCheckApi.class)));
        connector.getCloudApi().login("anna@example.org", "right", null);
        CloudRequestEventLogger requestEventLogger = new CloudRequestEventLogger(eventLog);
        queue = new CloudRequestRepository(requestEventLogger);
        executor = Executors.newSingleThreadExecutor();
        CloudRequestExecutorDelegate<CloudRequest> delegate = new CloudRequestExecutorDelegate<>(bus, ready,
                Collections.singletonList(new CloudRequestPolicyImpl(requestEventLogger, new CloudUploader(connector))),
                queue, connector, executor, new BackgroundUploadScheduler(WorkManager.getInstance(context)), eventLog);
        ApplicationPreferences preferences = new ApplicationPreferences(context, null, bus, IntegratedProfilesImpl.INSTANCE);
        service = new CloudServiceImpl<>(delegate, new CloudFunctionGuard(preferences), bus, timer);
        ((App) context).service = service;
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        timer.cancel();
        executor.shutdownNow();
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    private void queueDeviceData(String serialNumber) {
        CloudRequest request = new CloudRequest(connector.getService(), 1700000000000L);
        request.setCloudDevice(new CloudDevice("sic-1", "nfc-1", serialNumber, null, null));
        request.setCloudRequestPayload(new CloudPayload(new DeviceDataSample(Collections.singletonMap("7", new DataSample(21, false)))));
        request.setType(CloudRequest.RequestType.DEVICE_DATA);
        request.setCorrelationIdValue("APP:test");
        queue.save(request);
    }

    @Test
    public void backgroundUploadSendsTheQueueAndEmptiesIt() throws Exception {
        queueDeviceData("SN-1");

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(BackgroundUploadScheduler.BackgroundUploadWorker.class));

        CloudStandIn.Received data = cloud.received("device/devices/device-1/data").get(0);
        assertTrue(data.body, data.body.contains("\"7\":21"));
        assertTrue(queue.findForUser(connector.getService(), CloudRequest.class).isEmpty());
    }

    @Test
    public void serverErrorKeepsTheRequestForTheNextRun() {
        queueDeviceData("SN-1");
        cloud.failWith("device/devices/device-1/data", 503);

        service.disconnect();

        assertEquals(1, queue.findForUser(connector.getService(), CloudRequest.class).size());
        cloud.stopFailing();
        service.disconnect();
        assertEquals(2, cloud.received("device/devices/device-1/data").size());
        assertTrue(queue.findForUser(connector.getService(), CloudRequest.class).isEmpty());
    }

    @Test
    public void userSyncAndStatusRefreshRun() throws Exception {
        int userCalls = cloud.received("user").size();
        cloud.setCloudStatus("CURRENT_MAINTENANCE");

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(BackgroundUserSyncScheduler.BackgroundUserSyncWorker.class));
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(BackgroundCloudStatusInfoScheduler.CloudMaintenanceInfoWorker.class));
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));

        assertEquals(userCalls + 1, cloud.received("user").size());
        assertEquals(CloudStatus.CURRENT_MAINTENANCE, connector.getCloudStatusInfo().getState());
        assertFalse(cloud.received("status").isEmpty());
    }

    @Test
    public void outdatedVersionShowsTheBlockingDialog() throws Exception {
        cloud.setSupportStatus("OUTDATED");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        new AppVersionChecker(service, new AssistantCheckerConfig(activity)).checkVersion(activity);
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_app_is_outdated_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
    }
}
