/*
 * Builds a DELETE resource operation whose data is a new string map holding id and password, with
 * email added in the three-argument form; null arguments are stored as null values, since HashMap
 * accepts them.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashMap;
import java.util.Map;

public class UserDeleteV3 extends ResourceOpV3<Map<String, String>> {

    UserDeleteV3() {
    }

    public UserDeleteV3(String id, String password) {
        super("DELETE", new HashMap<>());
        this.getData().put("id", id);
        this.getData().put("password", password);
    }

    public UserDeleteV3(String id, String password, String email) {
        super("DELETE", new HashMap<>());
        this.getData().put("id", id);
        this.getData().put("password", password);
        this.getData().put("email", email);
    }

}
