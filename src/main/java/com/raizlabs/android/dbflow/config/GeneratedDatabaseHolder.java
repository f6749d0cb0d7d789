package com.raizlabs.android.dbflow.config;

import app.cloud.store.ApplicationDatabase;
import app.cloud.store.CloudDeviceJsonConverter;
import app.cloud.store.JsonConfigConverter;

import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudPayload;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * The holder DBFlow generates for the app (FlowManager loads it by this name): the type
 * converters the table adapters look up, and the app's database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Boolean.class, new BooleanConverter());
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(CloudDevice.class, new CloudDeviceJsonConverter());
        typeConverters.put(CloudPayload.class, new JsonConfigConverter());
        new ApplicationDatabase(this);
    }
}
