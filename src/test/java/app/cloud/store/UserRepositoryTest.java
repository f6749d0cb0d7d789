/*
 * Tests UserRepository against a real DBFlow database that TestDatabase opens under Robolectric.
 * setUp re-initialises FlowManager for each test. Each test then stores users built by the user
 * helper and reads them back through getAllUsers and getFirstUser. They check that only the latest
 * current user keeps its tokens and passes UserRepository.Companion.isValid.
 */
package app.cloud.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserRepositoryTest {

    private final UserRepository repository = new UserRepository();

    @Before
    public void setUp() {
        TestDatabase.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fully populated user whose email and tokens come from id, so "first" gets access
     * token "access-first". lastLogin is milliseconds since the epoch and comes back from
     * getLastLogin().getTime() unchanged.
     */
    private static CloudUser user(String id, long lastLogin) {
        CloudUser user = new CloudUser();
        user.setId(id);
        user.setEmail(id + "@example.org");
        user.setAccessToken("access-" + id);
        user.setRefreshToken("refresh-" + id);
        user.setLastLogin(new Date(lastLogin));
        user.setRoleList(Arrays.asList("USER", "ADMIN"));
        user.setAccountActivated(true);
        return user;
    }

    @Test
    public void currentUserIsStoredAndOthersLoseTheirSession() {
        repository.setCurrentUser(user("first", 1000));
        repository.setCurrentUser(user("second", 2000));

        List<CloudUser> users = repository.getAllUsers();
        assertEquals(2, users.size());
        // The test expects getFirstUser to give the most recently set current user, "second" with
        // lastLogin 2000, not the row stored first.
        CloudUser current = repository.getFirstUser();
        assertEquals("second", current.getId());
        assertEquals("access-second", current.getAccessToken());
        assertEquals(Arrays.asList("USER", "ADMIN"), current.getRoleList());
        assertEquals(Boolean.TRUE, current.isAccountActivated());
        assertEquals(2000, current.getLastLogin().getTime());
        assertTrue(UserRepository.Companion.isValid(current));
        // The test does not rely on the order of getAllUsers, so it picks the earlier user by id
        // from either position.
        CloudUser first = users.get(0).getId().equals("first") ? users.get(0) : users.get(1);
        assertNull(first.getAccessToken());
        assertNull(first.getRefreshToken());
        assertFalse(UserRepository.Companion.isValid(first));
    }

    @Test
    public void removeStaleUsersLogsEverybodyOut() {
        repository.setCurrentUser(user("only", 1000));

        // Even the only stored user, the current one, loses its access token here, so afterwards
        // no stored user passes isValid.
        repository.removeStaleUsers();

        CloudUser stored = repository.getFirstUser();
        assertEquals("only", stored.getId());
        assertNull(stored.getAccessToken());
        assertFalse(UserRepository.Companion.isValid(stored));
    }
}
