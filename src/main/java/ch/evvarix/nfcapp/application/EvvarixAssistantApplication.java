package ch.evvarix.nfcapp.application;

import app.core.BaseApplication;
import di.AppComponent;
import app.di.DaggerAppComponent;

public class EvvarixAssistantApplication extends BaseApplication {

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
}
