package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;

import app.auth.AuthSettings;
import app.auth.LogoutEventListener;
import app.cloud.store.TestDatabase;
import app.cloud.store.UserRepository;
import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider2;
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;
import ch.evvarix.nfcapp.ui.activities.CloudStateUiHandler;
import org.robolectric.Robolectric;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudLoginTest {

    private CloudStandIn cloud;
    private CloudConnectorFactory connector;
    private final UserRepository users = new UserRepository();
    private final CloudInitializer ready = new CloudInitializer() {
        @Override
        public void initialize(Context context) {
        }

        @Override
        public boolean isReady() {
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestDatabase.init(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn();
        cloud.addUser("anna@example.org", "right");
        System.setProperty(CloudEnvironment.CLOUD_URL_PROPERTY, cloud.url());
        Bus bus = new Bus(ThreadEnforcer.ANY);
        AuthSettings authSettings = new AuthSettings("assistant", "secret", cloud.url() + "oauth/token", "cloud", "openid");
        LogoutEventListener logoutListener = new LogoutEventListener(bus, new AssistantEventLogEventHandler() { });
        CloudApiProvider<ClientApiV3Client> clientApi = new CloudApiProvider<>(CloudEnvironment.PRODUCTION, authSettings, "", ClientApiV3Client.class, logoutListener);
        connector = new CloudConnectorFactory();
        connector.setCloudApi(new CloudService(clientApi, ready, users, bus));
    }

    @After
    public void tearDown() {
        System.clearProperty(CloudEnvironment.CLOUD_URL_PROPERTY);
        cloud.close();
    }

    @Test
    public void statusReportedByTheCloudShowsInTheMessageArea() {
        connector.getCloudApi().login("anna@example.org", "right", null);
        connector.setStatusSource(new CloudStatusService(new CloudApiProvider2<>(CloudEnvironment.PRODUCTION, "", CloudStatusApi.class)));
        cloud.setCloudStatus("CURRENT_MAINTENANCE");
        connector.updateCloudStatus();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout messageArea = new LinearLayout(activity);
        messageArea.setId(R.id.cloud_status_info);
        messageArea.setVisibility(View.GONE);
        TextView text = new TextView(activity);
        text.setId(R.id.cloud_status_info_text);
        messageArea.addView(text);
        activity.setContentView(messageArea);
        ApplicationPreferences preferences = new ApplicationPreferences(activity, null, new Bus(ThreadEnforcer.ANY), IntegratedProfilesImpl.INSTANCE);

        new CloudStateUiHandler(connector, preferences, ready).updateStatusView(activity, true);

        assertEquals(View.VISIBLE, messageArea.getVisibility());
        assertEquals(activity.getText(R.string.cloud_current_maintenance_warning_html).toString(), text.getText().toString());
    }
}
