package di;

import android.app.Application;

import app.cloud.store.AssistantEventLogDatabase;

import ch.evvarix.nfcapp.application.EvvarixAssistantApplication;
import ch.evvarix.nfcapp.cloud.ReportService;

/**
 * The application's object graph: injects the Application (and through its
 * DispatchingAndroidInjector every activity) and hands the background workers their service.
 */
public interface AppComponent {

    void inject(EvvarixAssistantApplication application);

    void inject(AssistantEventLogDatabase database);

    ReportService getCloudRequestExecutor();

    ConfigurationImplInjectorProvider.ConfigurationImplInjector getConfigurationImplInjector();

    interface Builder {

        Builder application(Application application);

        AppComponent build();
    }
}
