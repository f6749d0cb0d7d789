/*
 * Holds one group member's id, display name, e-mail and role names, readable through getters only.
 * rolesInGroup starts as an empty list, so its getter gives null only if the field is later set to
 * null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;

public class UserGroupMemberV3 {

    private String id;
    private String displayName;
    private String email;
    private List<String> rolesInGroup = new ArrayList<>();

    UserGroupMemberV3() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public List<String> getRolesInGroup() {
        return rolesInGroup;
    }
}
