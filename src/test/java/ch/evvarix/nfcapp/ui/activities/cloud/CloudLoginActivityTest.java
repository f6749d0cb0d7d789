package ch.evvarix.nfcapp.ui.activities.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.cloud.CloudInitializer;
import ch.evvarix.nfcapp.cloud.CloudLoginCallbacks;
import ch.evvarix.nfcapp.cloud.CloudService;
import ch.evvarix.nfcapp.cloud.impl.BackgroundUserSyncScheduler;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;
import login.LoginHandler;
import standin.cloud.CloudStandIn;

/** The login screen against the stand-in cloud, its fields given as the component would inject them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudLoginActivityTest.App.class)
public class CloudLoginActivityTest {

    public static class App extends Application implements HasAndroidInjector {
        AndroidInjector<Object> injector;

        @Override
        public AndroidInjector<Object> androidInjector() {
            return injector;
        }
    }

    private CloudStandIn cloud;
    private final UserRepository users = new UserRepository();
    private CloudLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        TestDatabase.init(app);
        Configuration workConfiguration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, workConfiguration, new WorkManagerTaskExecutor(workConfiguration.getTaskExecutor())));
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
        CloudConnectorFactory connector = new CloudConnectorFactory();
        connector.setEnvironment(CloudEnvironment.PRODUCTION);
        connector.setCloudApi(new CloudService(new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class,
                new LogoutEventListener(bus, eventLog)), ready, users, bus));
        app.injector = instance -> {
            CloudLoginActivity login = (CloudLoginActivity) instance;
            login.cloudConnector = connector;
            login.networkStateListener = ready;
            login.loginHandler = new LoginHandler(new CloudLoginCallbacks());
            login.eventBus = bus;
            login.backgroundUserSyncScheduler = new BackgroundUserSyncScheduler(WorkManager.getInstance(app));
            login.logEventHandler = eventLog;
        };
        activity = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        WorkManagerImpl.setDelegate(null);
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    /** Types the credentials, taps sign in and waits until the screen finishes or shows an error. */
    private void signIn(String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        TextInputLayout passwordLayout = activity.findViewById(R.id.passwordTextInputLayout);
        TextInputLayout emailLayout = activity.findViewById(R.id.emailTextInputLayout);
        for (int i = 0; i < 200 && !activity.isFinishing() && passwordLayout.getError() == null && emailLayout.getError() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void rightCredentialsSignInAndStoreTheUser() throws Exception {
        signIn("anna@example.org", "right");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertEquals("anna@example.org", users.getFirstUser().getEmail());
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        signIn("anna@example.org", "wrong");

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_incorrect_password),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.passwordTextInputLayout)).getError()));
        assertNull(users.getFirstUser());
    }

    @Test
    public void emptyEmailIsRefusedWithoutAskingTheCloud() throws Exception {
        signIn("", "right");

        assertEquals(activity.getString(R.string.error_field_required),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.emailTextInputLayout)).getError()));
        assertTrue(cloud.received("oauth/token").isEmpty());
    }
}
