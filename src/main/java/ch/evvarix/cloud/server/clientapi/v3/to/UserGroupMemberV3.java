package ch.evvarix.cloud.server.clientapi.v3.to;

public class UserGroupMemberV3 {

    private String id;
    private String displayName;
    private String email;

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
}
