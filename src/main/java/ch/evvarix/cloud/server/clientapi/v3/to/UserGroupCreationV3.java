package ch.evvarix.cloud.server.clientapi.v3.to;

public class UserGroupCreationV3 extends ResourceOpV3<UserGroupCreateArgsV3> {
    /**
     * Resource operation to perform user group creation
     */
    public UserGroupCreationV3(UserGroupCreateArgsV3 data) {
        // Pairs the given arguments with the operation name CREATE.
        super("CREATE", data);
    }
}
