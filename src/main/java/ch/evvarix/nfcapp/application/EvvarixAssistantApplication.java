/*
 * Application class that builds the Dagger component graph, injects its own members from it and
 * hands the component to the rest of the app. Until initializeComponent has run the field is null,
 * so getAppComponent returns null and getConfigurationImplInjector throws a NullPointerException.
 */
package ch.evvarix.nfcapp.application;

import app.core.BaseApplication;
import di.AppComponent;
import app.di.DaggerAppComponent;
import di.ConfigurationImplInjectorProvider;

public class EvvarixAssistantApplication extends BaseApplication implements ConfigurationImplInjectorProvider {

    private AppComponent appComponent;

    @Override
    public void initializeComponent() {
        appComponent = DaggerAppComponent.builder().application(this).build();
        appComponent.inject(this);
    }

    @Override
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /** Configurations made outside the graph (ConfigurationFactory, restored ones) get their parts from the component. */
    @Override
    public ConfigurationImplInjector getConfigurationImplInjector() {
        return appComponent.getConfigurationImplInjector();
    }
}
