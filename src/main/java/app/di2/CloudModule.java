/*
 * Plain factory methods that build a CloudRequestRepository from an event logger and a
 * UserRepository from no inputs. Each call constructs a new instance.
 */
package app.di2;

import app.cloud.store.CloudRequestRepository;
import app.cloud.store.UserRepository;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger;

public class CloudModule {

    CloudRequestRepository createCloudRequestRepository(CloudRequestEventLogger log) {
        return new CloudRequestRepository(log);
    }

    UserRepository createUserRepository() {
        return new UserRepository();
    }

}
