/*
 * Pairs a key with a UUID string; create draws a random UUID, and the empty constructor leaves
 * both fields for the database adapter to fill.
 */
package ch.evvarix.nfcapp.cloud.impl;

import java.util.UUID;

public class AppUuid {

    String key;

    String uuid;

    public AppUuid() {
    }

    private AppUuid(String key, String uuid) {
        this.key = key;
        this.uuid = uuid;
    }

    public static AppUuid create(String key) {
        return new AppUuid(key, UUID.randomUUID().toString());
    }

    public String getUuid() {
        return uuid;
    }
}
