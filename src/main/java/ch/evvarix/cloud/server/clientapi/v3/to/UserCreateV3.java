/*
 * Builds a CREATE resource operation whose data is a map keyed by field name. The constructors
 * chain: the five-argument one calls the four-argument one, which calls the three-argument one.
 * That last one creates the map and puts user, captchaId and captchaSolution, and each longer form
 * then adds one more key, first clientId and then state.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashMap;
import java.util.Map;

public class UserCreateV3 extends ResourceOpV3<Map<String,Object>> {

    UserCreateV3() {
    }

    public UserCreateV3(UserV3 user, String captchaId, String captchaSolution, String clientId, String state) {
        this(user, captchaId, captchaSolution, clientId);
        this.getData().put("state", state);
    }

    public UserCreateV3(UserV3 user, String captchaId, String captchaSolution, String clientId){
        this(user, captchaId, captchaSolution);
        this.getData().put("clientId", clientId);
    }

    public UserCreateV3(UserV3 user, String captchaId, String captchaSolution) {
        super("CREATE", new HashMap<>());
        this.getData().put("user", user);
        this.getData().put("captchaId", captchaId);
        this.getData().put("captchaSolution", captchaSolution);
    }
}
