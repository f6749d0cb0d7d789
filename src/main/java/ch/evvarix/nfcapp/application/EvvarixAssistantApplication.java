package ch.evvarix.nfcapp.application;

import app.core.BaseApplication;
import di.AppComponent;
import app.di.DaggerAppComponent;
import di.ConfigurationImplInjectorProvider;

public class EvvarixAssistantApplication extends BaseApplication implements ConfigurationImplInjectorProvider {

    private AppComponent appComponent;

    @Override
    public void initializeComponent() {
        // The component is built with this application before injection, because inject needs a
        // finished component to inject into.
        appComponent = DaggerAppComponent.builder().application(this).build();
        appComponent.inject(this);
    }

    @Override
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /** Injects the configurations that are created or restored from a bundle (DeviceConfiguration.inject). */
    @Override
    public ConfigurationImplInjector getConfigurationImplInjector() {
        return ((DaggerAppComponent) appComponent).configurationImplInjector();
    }
}
