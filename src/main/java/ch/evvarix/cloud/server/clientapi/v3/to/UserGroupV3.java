/*
 * Mutable summary of a user group: its id, display name, counts of administrators and members, and
 * a set of permission strings.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashSet;
import java.util.Set;

public class UserGroupV3 {
    /**
     * The counts are int fields that default to 0 when never set, so a 0 does not distinguish an
     * empty group from an unset count.
     */
    private int administrators;
    private String displayName;
    private String id;
    private int members;
    /**
     * Starts as an empty HashSet, so duplicate permission strings collapse into one;
     * setPermissions replaces it with the caller's set.
     */
    private Set<String> permissions = new HashSet<>();

    public int getAdministrators() {
        return administrators;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public int getMembers() {
        return members;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public void setAdministrators(int administrators) {
        this.administrators = administrators;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public void setPermissions(Set<String> permissions) {
        this.permissions = permissions;
    }
}
